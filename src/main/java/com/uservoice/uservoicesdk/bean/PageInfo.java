/*
 * Paging figures of a list response. The field names match the JSON keys exactly, so they need no
 * SerializedName.
 */
package com.uservoice.uservoicesdk.bean;

public class PageInfo extends BaseModel {

    public static final Creator<PageInfo> CREATOR = creator(PageInfo.class);

    private int page;
    private int per_page;
    private int total_records;

    public int getPage() {
        return page;
    }

    public int getPer_page() {
        return per_page;
    }

    public int getTotal_records() {
        return total_records;
    }
}
