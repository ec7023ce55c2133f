/*
 * Holds one suggestion comment from the API: its id, text, creation time and the user who wrote
 * it.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Comment extends BaseModel {

    public static final Creator<Comment> CREATOR = creator(Comment.class);

    private int id;
    private String text;
    @SerializedName("created_at")
    private Date createdAt;
    private User creator;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public User getCreater() {
        return creator;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use only the int id, so two comments loaded separately with the
        // same id match.
        return o instanceof Comment && ((Comment) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
