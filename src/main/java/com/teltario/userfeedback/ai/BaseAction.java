/*
 * Abstract contract for reading one chat action's parameters: a presence check and a getter for
 * each of the two FAQ parameters, a lookup by any key, and string getters for app name, settings,
 * deeplink and mobile manager command.
 */
package com.teltario.userfeedback.ai;

import com.google.gson.JsonElement;

public abstract class BaseAction {
    /* faq */
    public abstract boolean isParameterFaqId();

    public abstract JsonElement getParameterFaqId();

    public abstract boolean isParameterFaq();

    public abstract JsonElement getParameterFaq();

    public abstract String getSpecificParameter(String key);

    /* launch app */
    public abstract String getAppNameParamter();

    public abstract String getAppNameAnyParamter();

    /* open settings */
    public abstract String getSettingsParamter();

    /* open deeplink */
    public abstract String getDeeplinkParamter();

    /* run mobile manager */
    public abstract String getRunMobileManagerCommand();
}
