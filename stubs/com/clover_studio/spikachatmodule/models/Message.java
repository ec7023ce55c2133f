/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. One chat message: text,
 * type (1 text, 2 file, 3 location card, 10 article card), sender, card attributes, AI extras and the
 * like/dislike state. toJsonString()/fromJsonString() (Gson) keep all of it for the chat history database.
 */
package com.clover_studio.spikachatmodule.models;

import com.google.gson.Gson;

import java.util.UUID;

public class Message {

    public static final int LIKE_NONE = 0;
    public static final int LIKE_UP = 1;
    public static final int LIKE_DOWN = -1;

    private static final Gson GSON = new Gson();

    public String _id;
    public String localID;
    public User user;
    public String message;
    public int type;
    public int status;
    public long deleted;
    public Attributes attributes;
    public FileModel file;

    private AiExtras aiExtras;
    private boolean likeDislikeEnabled;
    private int likeState = LIKE_NONE;

    public void fillMessageForSend(User user, String text, int type, FileModel file, Object location) {
        fillMessageForSend(user, text, type, file, location, false);
    }

    public void fillMessageForSend(User user, String text, int type, FileModel file, Object location,
                                   boolean likeDislike) {
        this.user = user;
        this.message = text;
        this.type = type;
        this.file = file;
        this.localID = UUID.randomUUID().toString();
        this.likeDislikeEnabled = likeDislike;
        this.likeState = LIKE_NONE;
    }

    public AiExtras getAiExtras() {
        return aiExtras;
    }

    public void setAiExtras(AiExtras aiExtras) {
        this.aiExtras = aiExtras;
    }

    public boolean isLikeDislikeEnabled() {
        return likeDislikeEnabled;
    }

    public void setLikeDislikeEnabled(boolean enabled) {
        this.likeDislikeEnabled = enabled;
    }

    /** LIKE_NONE (no choice yet), LIKE_UP or LIKE_DOWN. */
    public int getLikeState() {
        return likeState;
    }

    public void setLikeState(int likeState) {
        this.likeState = likeState;
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    public static Message fromJsonString(String json) {
        return GSON.fromJson(json, Message.class);
    }
}
