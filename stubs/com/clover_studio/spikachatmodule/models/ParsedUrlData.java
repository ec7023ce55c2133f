/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. The link a card shows:
 * title, description, web URL and an optional deep link.
 */
package com.clover_studio.spikachatmodule.models;

public class ParsedUrlData {

    public String title;
    public String desc;
    public String url;
    public String deepLink;
}
