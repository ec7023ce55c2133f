/*
 * Stand-in for the Spika chat module (com.clover_studio.spikachatmodule): not served. What an AI answer replies
 * to: the matched intent name and the user's message (read for the like/dislike analytics and feedback).
 */
package com.clover_studio.spikachatmodule.models;

public class AiExtras {

    private String intentName;
    private String replyToMessage;

    public AiExtras() {
    }

    public AiExtras(String intentName, String replyToMessage) {
        this.intentName = intentName;
        this.replyToMessage = replyToMessage;
    }

    public String getIntentName() {
        return intentName;
    }

    public String getReplyToMessage() {
        return replyToMessage;
    }
}
