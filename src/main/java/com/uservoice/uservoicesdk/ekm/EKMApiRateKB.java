/*
 * Interprets the reply to a rating request as a three-state Boolean in the handleResponseJSONData
 * override; the constructor only forwards its arguments to BaseEKMApi.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiRateKB extends BaseEKMApi<Boolean> {
    private static final String TAG = "EKMApiRateKB";

    private static final String RATE_RESULT_SUCCESS = "Success";

    public EKMApiRateKB(Context context, String URL, QueryParameters queryParameters,
                        EKMApiCallback<Boolean> callback) {
        super(context, URL, queryParameters, callback);
    }

    @Override
    Boolean handleResponseJSONData(JSONObject responseJSON) {
        // Stays null when the response is null or DATA is absent, so null means no answer was
        // read, not that the rating was rejected.
        Boolean result = null;

        if (responseJSON != null) {
            try {
                String resultStr = responseJSON.getString(KBFields.DATA);

                // The match ignores case: "success" or "SUCCESS" gives true, and any other DATA
                // text, such as "Failed", gives false.
                if (EKMApiRateKB.RATE_RESULT_SUCCESS.equalsIgnoreCase(resultStr)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                LogUtils.e(EKMApiRateKB.TAG, "JSONException", e);
            }
        }

        return result;
    }
}
