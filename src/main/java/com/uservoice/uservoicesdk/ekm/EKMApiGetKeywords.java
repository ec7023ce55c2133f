/*
 * Parses a keyword response by copying each entry of the DATA array, in order, into a String array
 * returned from the handleResponseJSONData override; the constructor only forwards its arguments
 * to BaseEKMApi.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiGetKeywords extends BaseEKMApi<String[]> {
    private static final String TAG = EKMApiGetKeywords.class.getSimpleName();

    public EKMApiGetKeywords(Context context, String URL, QueryParameters queryParameters,
                             EKMApiCallback<String[]> callback) {
        super(context, URL, queryParameters, callback);
    }

    @Override
    String[] handleResponseJSONData(JSONObject responseJSON) {
        // There are three outcomes: null for a null response or any JSON failure, an empty array
        // when DATA is an empty array, and otherwise one string per element.
        String[] keywords = null;

        if (responseJSON != null) {
            try {
                JSONArray keywordsArray = responseJSON.getJSONArray(KBFields.DATA);
                int arrayLen = keywordsArray.length();

                if(arrayLen > 0) {
                    keywords = new String[keywordsArray.length()];
                    for(int i=0; i<arrayLen; ++i) {
                        // getString coerces non-string values, so a numeric entry such as 42 is
                        // stored as "42".
                        keywords[i] = keywordsArray.getString(i);
                    }
                } else {
                    keywords = new String[0];
                }
            } catch (JSONException e) {
                LogUtils.e(EKMApiGetKeywords.TAG, "JSONException", e);
                keywords = null;
            }
        }

        return keywords;
    }
}
