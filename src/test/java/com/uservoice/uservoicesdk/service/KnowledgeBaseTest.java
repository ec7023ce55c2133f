/*
 * Calls ArticleService against a stub server to check knowledge-base article lists, supported
 * languages, device-language selection and cached answers. Each request gets a fresh EKMResult
 * callback. The callback records every answer together with whether it came from the cache, and
 * await blocks until a fresh answer or a failure arrives. page builds a request for one page of
 * two articles from a fixed catalog and field list, and ids reduces the reply to article ids for
 * comparison.
 */
package com.uservoice.uservoicesdk.service;

import static org.junit.Assert.assertEquals;

import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiCallbackInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest extends ReplacementServerTest {

    private static final String CATALOG = "CSC-Pairing&USB";
    private static final String FIELDS = "2,3,4,5,7,9,10,17";

    /** Collects the answers in order; a cached copy is marked as such. */
    static class EKMResult<T> extends EKMApiCallback<T> {
        final List<T> answers = new ArrayList<>();
        final List<Boolean> fromCache = new ArrayList<>();
        EKMApiCallback<T>.Response failure;

        @Override
        public void onSuccess(T result) {
            answers.add(result);
            fromCache.add(false);
        }

        @Override
        public void onSuccess(T result, boolean isCache) {
            answers.add(result);
            fromCache.add(isCache);
        }

        @Override
        public void onFail(EKMApiCallback<T>.Response response) {
            failure = response;
        }

        /**
         * Returns the first answer not marked as cached, skipping any cached copy delivered before
         * it. If only a failure arrived, indexOf gives -1 and get throws, which fails the test.
         */
        T await() {
            awaitUntil(() -> fromCache.contains(false) || failure != null);
            return answers.get(fromCache.indexOf(false));
        }
    }

    private EKMResult<ListArticles> page(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("Page", page);
        // Two articles per page, so page 1 returns ids 1003 and 1002.
        params.put("Per_Page", 2);
        EKMResult<ListArticles> result = new EKMResult<>();
        new ArticleService(context).getArticlesList(CATALOG, FIELDS, "en-us", params, result);
        return result;
    }

    private static List<String> ids(ListArticles list) {
        List<String> ids = new ArrayList<>();
        for (Article article : list.getArticles()) {
            ids.add(article.getId());
        }
        return ids;
    }

    @Test
    public void catalogArticlesAreReadWithTheirFields() {
        ListArticles first = page(1).await();
        assertEquals(List.of("1003", "1002"), ids(first));
        Article article = first.getArticles().get(0);
        assertEquals(CATALOG, article.getTopic().getName());
        assertEquals("Move files to a computer", article.getTitle());
        assertEquals("<p>Choose File transfer.</p>", article.getAnswerHTML());
        assertEquals("2026-05-01", article.getCreatedAt().toString());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void supportedLanguagesAndTheDeviceLanguage() {
        EKMResult<String> languages = new EKMResult<>();
        new ArticleService(context).getSupportedLanguages(languages);
        // The supported list is returned as one comma-joined string.
        assertEquals("en-us,fr-fr,zh-tw", languages.await());

        // With no language given, the fr-FR device maps to fr-fr. An explicit zh-tw is returned
        // unchanged.
        assertEquals("fr-fr", ArticleService.assertLanguage(context, null));
        assertEquals("zh-tw", ArticleService.assertLanguage(context, "zh-tw"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void unsupportedDeviceLanguageFallsBackToEnglish() {
        // German is not among en-us, fr-fr and zh-tw, so the result is en-us.
        assertEquals("en-us", ArticleService.assertLanguage(context, null));
    }

    @Test
    public void repeatedRequestHandsOverTheCachedCopyFirst() {
        page(1).await();
        // The request is repeated until a reply arrives as a cached copy followed by a fresh one,
        // both with the same ids. A single retry could come before the cache holds page 1.
        awaitUntil(() -> {
            EKMResult<ListArticles> again = page(1);
            again.await();
            return again.fromCache.equals(List.of(true, false))
                    && ids(again.answers.get(0)).equals(ids(again.answers.get(1)));
        });

        // an interceptor hands the cached copy on as such
        EKMResult<ListArticles> wrapped = new EKMResult<>();
        // An empty anonymous subclass is enough to forward onSuccess with isCache true, so the
        // wrapped callback records exactly one cached answer.
        new EKMApiCallbackInterceptor<ListArticles>(wrapped) { }.onSuccess(null, true);
        assertEquals(List.of(true), wrapped.fromCache);
    }
}
