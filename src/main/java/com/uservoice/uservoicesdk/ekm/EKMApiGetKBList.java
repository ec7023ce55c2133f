/*
 * Parses an article-list response. Each object in the DATA array becomes an Article through
 * KBFields.extractArticleFields, and the articles are wrapped in a ListArticles. The constructor
 * only forwards its arguments to BaseEKMApi; all parsing happens in the handleResponseJSONData
 * override.
 */
package com.uservoice.uservoicesdk.ekm;

import android.content.Context;

import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EKMApiGetKBList extends BaseEKMApi<ListArticles> {
    private static final String TAG = "EKMApiGetKBList";

    public EKMApiGetKBList(Context context, String URL, QueryParameters queryParameters,
                           EKMApiCallback<ListArticles> callback) {
        super(context, URL, queryParameters, callback);
    }

    @Override
    ListArticles handleResponseJSONData(JSONObject responseJSON) {
        // The result stays null when the response is null, or when DATA is missing, is not an
        // array, or holds a non-object element; one bad element discards the whole list.
        ListArticles listArticles = null;

        if (responseJSON != null) {
            try {
                JSONArray articlesArray = responseJSON.getJSONArray(KBFields.DATA);
                List<Article> articles = new ArrayList<>();

                for (int index = 0; index < articlesArray.length(); ++index) {
                    JSONObject articleJSON = articlesArray.getJSONObject(index);
                    // Passing null makes extractArticleFields build a fresh Article, and a missing
                    // or malformed field inside one article is skipped there rather than failing
                    // the list.
                    Article article = KBFields.extractArticleFields(articleJSON, null);
                    articles.add(article);
                }

                listArticles = new ListArticles();
                listArticles.setArticles(articles);
            } catch (JSONException e) {
                LogUtils.e(EKMApiGetKBList.TAG, "JSONException", e);
            }
        }

        return listArticles;
    }
}
