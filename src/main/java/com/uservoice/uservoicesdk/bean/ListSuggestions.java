/*
 * One page of suggestions from JSON, with the paging figures read from response_data; each field
 * stays null when its key is missing.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListSuggestions extends BaseModel {

    public static final Creator<ListSuggestions> CREATOR = creator(ListSuggestions.class);

    @SerializedName("response_data")
    private PageInfo pageInfo;
    private List<Suggestion> suggestions;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
