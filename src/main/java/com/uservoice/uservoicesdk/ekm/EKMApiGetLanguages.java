/*
 * Parses a supported-language response. The DATA object's language-code array is read through
 * KBFields.extractSupportedLanguages and joined into one comma-separated string such as
 * "en-US,zh-TW".
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiGetLanguages extends BaseEKMApi<String> {
    private static final String TAG = EKMApiGetLanguages.class.getSimpleName();

    public EKMApiGetLanguages(Context context, String URL, QueryParameters queryParameters,
                              EKMApiCallback<String> callback) {
        super(context, URL, queryParameters, callback);
    }

    @Override
    String handleResponseJSONData(JSONObject responseJSON) {
        // Only the success branch replaces this starting value. A null response, a DATA value that
        // is missing or not an object, and an empty code list therefore all return the same
        // result, and callers cannot tell them apart.
        String languages = "";

        if(responseJSON != null) {
            try {
                JSONObject dataJSON = responseJSON.getJSONObject(KBFields.DATA);
                String[] langcodes = KBFields.extractSupportedLanguages(dataJSON);
                if(langcodes == null) {
                    LogUtils.w(EKMApiGetLanguages.TAG, "Invalide languages data!");
                } else {
                    LogUtils.d(EKMApiGetLanguages.TAG, "Language codes:", Arrays.toString(langcodes));

                    // TextUtils.join puts a bare comma between codes, so ["en-US","zh-TW"] becomes
                    // "en-US,zh-TW", and a single code is returned unchanged.
                    languages = TextUtils.join(",", langcodes);
                }
            } catch (JSONException e) {
                LogUtils.e(EKMApiGetLanguages.TAG, "JSONException", e);
            }
        }

        return languages;
    }
}
