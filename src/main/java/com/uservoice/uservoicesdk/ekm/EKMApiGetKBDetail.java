/*
 * Fetches one article: the base class posts the request, and handleResponseJSONData turns the
 * reply into an Article.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiGetKBDetail extends BaseEKMApi<Article> {

    private static final String TAG = "EKMApiGetKBDetail";

    public EKMApiGetKBDetail(Context context, String url, QueryParameters queryParameters, EKMApiCallback<Article> originalCallback) {
        super(context, url, queryParameters, originalCallback);
    }

    @Override
    Article handleResponseJSONData(JSONObject json) {
        Article article = null;
        if (json != null) {
            try {
                // A reply without a "DATA" object throws, gets logged and returns null, which the
                // base class reports as INVALID_JSON_DATA without caching.
                JSONObject dataObj = json.getJSONObject("DATA");
                article = KBFields.extractArticleFields(dataObj, null);
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException", e);
            }
        }

        return article;
    }
}
