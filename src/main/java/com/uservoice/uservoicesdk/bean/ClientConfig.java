/*
 * Holds the client configuration the API returns: the consumer key and secret, the default forum,
 * whether feedback is enabled, the subdomain's suggestion sort and the custom ticket fields.
 */
package com.uservoice.uservoicesdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig extends BaseModel {

    public static final Creator<ClientConfig> CREATOR = creator(ClientConfig.class);

    private String key;
    private String secret;
    private Forum forum;
    /**
     * Mapped from feedback_enabled; it stays false when the key is absent.
     */
    @SerializedName("feedback_enabled")
    private boolean feedbackEnabled;
    private Subdomain subdomain;
    /**
     * Starts empty, so when the JSON has no custom_fields key, the getter gives an empty list
     * rather than null.
     */
    @SerializedName("custom_fields")
    private List<CustomField> customFields = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public Forum getForum() {
        return forum;
    }

    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public Subdomain getSubdomain() {
        return subdomain;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public static class Subdomain {

        @SerializedName("default_sort")
        private String suggestionSort;

        public String getSuggestionSort() {
            return suggestionSort;
        }
    }
}
