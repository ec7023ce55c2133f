/*
 * Abstract contract for reading the parts of a response's rich payload as JSON: service points,
 * FAQs, apps, settings, success or fail messages, and the fallback's title, description and
 * whether its action is a search.
 */
package com.teltario.userfeedback.ai;

import com.google.gson.JsonElement;

public abstract class BaseRichMessages {
    /**
     * Return the ServicePointInfo
     */
    public abstract JsonElement getServicePointInfo();

    /**
     * Return the Faqs
     */
    public abstract JsonElement getFaqs();

    public abstract JsonElement getApps();

    public abstract JsonElement getMessageSuccess();

    public abstract JsonElement getMessageFail();

    public abstract JsonElement getMessage(String messageType);

    public abstract JsonElement getSettings();

    public abstract boolean isFallbackActionSearch();

    public abstract JsonElement getFallbackTitle();

    public abstract JsonElement getFallbackDescription();
}
