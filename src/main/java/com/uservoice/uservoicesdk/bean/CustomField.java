/*
 * A custom field of a feedback form as Gson reads it from JSON, with optional predefined choices.
 * The resource methods pass the name, and each choice, through translate with the uf_sdk_ prefix.
 */
package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CustomField extends BaseModel {

    public static final Creator<CustomField> CREATOR = creator(CustomField.class);

    private int id;
    private String name;
    @SerializedName("allow_blank")
    private boolean allowBlank;
    @SerializedName("predefined_values")
    private List<String> predefinedValues;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    /**
     * True only for a non-null, non-empty list, so an empty list counts the same as none.
     */
    public boolean isPredefined() {
        return predefinedValues != null && !predefinedValues.isEmpty();
    }

    public List<String> getPredefinedValues() {
        return predefinedValues;
    }

    /**
     * The name as the app translates it: the string resource named after it, else the name itself.
     */
    public String getResourceName(Context context) {
        return translate(context, "uf_sdk_", name);
    }

    /**
     * Builds a new list in the same order. Call it only when isPredefined is true, since a null
     * list throws here.
     */
    public List<String> getResourcePredefinedValues(Context context) {
        List<String> values = new ArrayList<>();
        for (String value : predefinedValues) {
            values.add(translate(context, "uf_sdk_", value));
        }
        return values;
    }
}
