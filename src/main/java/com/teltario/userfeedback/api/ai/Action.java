/*
 * Wraps one api.ai Result and answers which action it names and what parameters it carries. The is
 * methods compare the result's action name, ignoring case, with a fixed name such as faq_query or
 * launch_app. The parameter getters read the result's parameter map. Every method returns false or
 * null when the wrapped result is null or has no parameters.
 */
package com.teltario.userfeedback.api.ai;

import ai.api.model.Result;

import com.teltario.userfeedback.ai.BaseAction;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

public class Action extends BaseAction {
    /**
     * May be null; every method checks it before use.
     */
    private Result mResult;

    public Action(Result result) {
        mResult = result;
    }

    /**
     * Null when no result is wrapped. The is methods pass that null to equalsIgnoreCase on a
     * constant, which gives false.
     */
    public String getAction() {
        return mResult == null ? null : mResult.getAction();
    }

    /* faq */
    public boolean isFaqQuery() {
        boolean bRet = false;
        String action = getAction();
        if ("faq_query".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public boolean isParameterFaqId() {
        boolean bRet = false;
        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            // An empty map is treated the same as a missing one.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    // Keys match here without regard to case, but getParameterFaqId looks up the
                    // exact key faq-id. So a key such as FAQ-ID makes this true while the getter
                    // returns null.
                    if ("faq-id".equalsIgnoreCase(entry.getKey())) {
                        bRet = true;
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    @Override
    public JsonElement getParameterFaqId() {
        JsonElement faqId = null;
        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                faqId = params.get("faq-id");
            }
        }
        return faqId;
    }

    @Override
    public boolean isParameterFaq() {
        boolean bRet = false;
        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    // The same case mismatch applies to this pair: this check ignores case, while
                    // getParameterFaq uses the exact key faq.
                    if ("faq".equalsIgnoreCase(entry.getKey())) {
                        bRet = true;
                        break;
                    }
                }
            }
        }
        return bRet;
    }

    @Override
    public JsonElement getParameterFaq() {
        JsonElement faq = null;
        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                faq = params.get("faq");
            }
        }
        return faq;
    }

    @Override
    public String getSpecificParameter(String key) {
        String value = null;
        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    // The first key equal to key, ignoring case, wins; a null value is skipped and
                    // the search goes on, and a null key matches nothing. getAsString turns a
                    // primitive into text, so the number 5 gives 5. An object value throws
                    // UnsupportedOperationException, and an array of other than one element throws
                    // IllegalStateException.
                    if (entry.getKey().equalsIgnoreCase(key) && entry.getValue() != null) {
                        value = entry.getValue().getAsString();
                        break;
                    }
                }
            }
        }
        return value;
    }

    /* launch app */
    public boolean isLaunchApp() {
        boolean bRet = false;
        String action = getAction();
        if ("launch_app".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    /* query service point */
    public boolean isQueryServicePoint() {
        boolean bRet = false;
        String action = getAction();
        if ("query_service_point".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public String getAppNameParamter() {
        String appName = null;

        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    if ("app_name".equalsIgnoreCase(entry.getKey())) {
                        // A matching key mapped to null throws NullPointerException here. A
                        // non-primitive value throws as in getSpecificParameter.
                        appName = entry.getValue().getAsString();
                        break;
                    }
                }
            }
        }
        return appName;
    }

    @Override
    public String getAppNameAnyParamter() {
        String appName = null;

        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    if ("app_name_any".equalsIgnoreCase(entry.getKey())) {
                        // Same lookup and exceptions as getAppNameParamter, on the app_name_any
                        // key.
                        appName = entry.getValue().getAsString();
                        break;
                    }
                }
            }
        }
        return appName;
    }

    /* open settings */
    public boolean isOpenSettings() {
        boolean bRet = false;
        String action = getAction();
        if ("open_settings".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public String getSettingsParamter() {
        String settings = null;

        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    if ("settings".equalsIgnoreCase(entry.getKey())) {
                        // Same case-insensitive lookup and exceptions as getAppNameParamter, for
                        // the settings key.
                        settings = entry.getValue().getAsString();
                        break;
                    }
                }
            }
        }
        return settings;
    }

    /* input unknown */
    public boolean isInputUnknown() {
        boolean bRet = false;
        String action = getAction();
        if ("input.unknown".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    /* keyword search */
    public boolean isKeywordSearch() {
        boolean bRet = false;
        String action = getAction();
        if ("keyword_search".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    /* open deeplink */
    public boolean isOpenDeeplink() {
        boolean bRet = false;
        String action = getAction();
        if ("open_deeplink".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public String getDeeplinkParamter() {
        String deeplink = null;

        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                // Looks up the exact-case key deeplink, unlike the loops above. A key that is
                // absent or mapped to null gives null.
                JsonElement element = params.get("deeplink");
                if (element != null) {
                    deeplink = element.getAsString();
                }
            }
        }
        return deeplink;
    }

    /* run mobile manager */
    public boolean isRunMobileManager() {
        boolean bRet = false;
        String action = getAction();
        if ("run_mobile_manager".equalsIgnoreCase(action)) {
            bRet = true;
        }
        return bRet;
    }

    @Override
    public String getRunMobileManagerCommand() {
        String command = null;

        if (mResult != null) {
            HashMap<String, JsonElement> params = mResult.getParameters();
            if (params != null && !params.isEmpty()) {
                // Same exact-case lookup as getDeeplinkParamter, on mobile_manager_command.
                JsonElement element = params.get("mobile_manager_command");
                if (element != null) {
                    command = element.getAsString();
                }
            }
        }
        return command;
    }
}
