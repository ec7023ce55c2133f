package com.uservoice.uservoicesdk;

import android.graphics.Color;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Config implements Serializable {

    private String appId;
    private String appTitle;
    private String appCatalogName;
    private String attachmentPath;
    // the colour PortalActivity takes when there is no config
    private int actionBarColor = Color.parseColor("#ff8400");
    private int forumId = -1;
    private int topicId = -1;
    private int secondaryTopicId = -1;
    private boolean showKnowledgeBase = true;
    private boolean showMessageCenter = true;
    private boolean showContactUs = true;
    private Map<String, String> customFields = new HashMap<String, String>();

    public String getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppCatalogName() {
        return appCatalogName;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public int getActionBarColor() {
        return actionBarColor;
    }

    public int getForumId() {
        return forumId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSecondaryTopicId() {
        return secondaryTopicId;
    }

    public boolean shouldShowKnowledgeBase() {
        return showKnowledgeBase;
    }

    public boolean shouldShowMessageCenter() {
        return showMessageCenter;
    }

    public boolean shouldShowContactUs() {
        return showContactUs;
    }

    public Map<String, String> getCustomFields() {
        return customFields;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppCatalogName(String appCatalogName) {
        this.appCatalogName = appCatalogName;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setShowContactUs(boolean showContactUs) {
        this.showContactUs = showContactUs;
    }
}
