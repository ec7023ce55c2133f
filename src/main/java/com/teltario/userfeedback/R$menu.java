/*
 * Maps each menu name to a fixed int identifier for code that looks menus up by number.
 */
package com.teltario.userfeedback;

public final class R$menu {
    /**
     * Values rise by one per field in declaration order, ending nine higher at uv_menu_search.
     */
    public static final int diagnosis_menu = 2131820544;
    public static final int menu = 2131820545;
    public static final int menu_in_faq_list = 2131820546;
    public static final int menu_main_page = 2131820547;
    public static final int news_menu = 2131820548;
    public static final int uf_sdk_news_menu = 2131820549;
    public static final int uv_menu_contact = 2131820550;
    public static final int uv_menu_forum = 2131820551;
    public static final int uv_menu_portal = 2131820552;
    public static final int uv_menu_search = 2131820553;
}
