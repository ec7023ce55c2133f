/*
 * A suggestion's status: its name and a colour string read from the hex_color key.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

public class Status {

    private String name;
    @SerializedName("hex_color")
    private String hexColor;

    public String getName() {
        return name;
    }

    public String getHexColor() {
        return hexColor;
    }
}
