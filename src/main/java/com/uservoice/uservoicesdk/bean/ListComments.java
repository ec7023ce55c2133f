/*
 * One page of comments from JSON: the paging figures come from the response_data object and the
 * comments from the comments array.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListComments extends BaseModel {

    public static final Creator<ListComments> CREATOR = creator(ListComments.class);

    @SerializedName("response_data")
    private PageInfo pageInfo;
    private List<Comment> comments;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
