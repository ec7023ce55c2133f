/*
 * A feedback suggestion parsed from JSON and parcelled between screens. It holds its author,
 * status, response, topic, counts and the user's subscription flag, and its identity is its id
 * alone.
 */
package com.uservoice.uservoicesdk.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Suggestion extends BaseModel {

    public static final Creator<Suggestion> CREATOR = creator(Suggestion.class);

    private int id;
    private String title;
    private String text;
    @SerializedName("created_at")
    private Date createdAt;
    private User creator;
    @SerializedName("comments_count")
    private int commentsCount;
    @SerializedName("subscriber_count")
    private int subscriberCount;
    private Status status;
    private Response response;
    private Topic topic;
    private boolean subscribed;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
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

    public int getCommentsCount() {
        return commentsCount;
    }

    /**
     * The only mutable count, so callers can change it locally without a new request.
     */
    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getSubscriberCount() {
        return subscriberCount;
    }

    public Status getStatus() {
        return status;
    }

    public Response getResponse() {
        return response;
    }

    public Topic getTopic() {
        return topic;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * The status name as shown: its string "uf_sdk_suggestion_status_<name>" when there is one, else the name itself.
     */
    public static String getTranslationStatus(Context context, String status) {
        if (status == null)
            return "";
        // Leading and trailing spaces are dropped first, so " Planned " and "Planned" look up the
        // same string.
        return translate(context, "uf_sdk_suggestion_status_", status.trim());
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores every field but id, so a reloaded copy with new counts still equals the
        // old one; hashCode returns the id to match.
        return o instanceof Suggestion && ((Suggestion) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
