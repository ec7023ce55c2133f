/*
 * Runs the UserVoice service classes against the replacement server from ReplacementServerTest.
 * Each test starts a call with a Result callback, then waits with await() or awaitUntil. It then
 * checks the parsed beans, the RetrofitError the callback received, or the answer served from the
 * cache. The tests read and change static state: UserVoiceApiConfig.KEY and SECRET, the client
 * config held by UserVoice, its update callbacks and its default ErrorHandler.
 */
package com.uservoice.uservoicesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.UserVoiceApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.BaseModel;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListArticles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class UserVoiceServicesTest extends ReplacementServerTest {

    /**
     * Blocks until the config request has answered and returns what the callback received. A
     * failed call makes await() return null, as the refused idea below shows.
     */
    private ClientConfig loadClientConfig() {
        Result<ClientConfig> result = new Result<>();
        new ClientConfigService(context).getClientConfig(result);
        return result.await();
    }

    @Test
    public void defaultClientConfigHandsOutTheTokenAndReachesTheListeners() {
        final List<ClientConfig> updates = new ArrayList<>();
        // Each config update is appended to the list, so the test can compare the last one with
        // the config UserVoice holds.
        UserVoice.ClientConfigUpdateCallback listener = updates::add;
        UserVoice.registerClientConfigUpdateCallback(listener);

        ClientConfig config = loadClientConfig();

        // The loaded config's key and secret must match the OAuth token pair in
        // UserVoiceApiConfig.TOKEN.
        assertEquals(config.getKey(), UserVoiceApiConfig.TOKEN.getOauthToken());
        assertEquals(config.getSecret(), UserVoiceApiConfig.TOKEN.getOauthTokenSecret());
        // network and cache answers both land: the last one is held and was handed to the listeners
        assertSame(UserVoice.getClientConfig(), updates.get(updates.size() - 1));
        assertEquals(1, config.getForum().getId());
        assertEquals("newest", config.getSubdomain().getSuggestionSort());
        assertEquals(117562, config.getCustomFields().get(0).getId());
        assertTrue(config.getCustomFields().get(0).isPredefined());
        // The listener is static registration on UserVoice, so removing it stops later config
        // loads in other tests from appending to this list.
        UserVoice.unregisterClientConfigUpdateCallback(listener);
    }

    @Test
    public void siteConfigIsSignedWithTheConsumerKey() {
        // With these values the config loads. After KEY is replaced below, the same request is
        // answered with 401.
        UserVoiceApiConfig.KEY = "uv-consumer-key";
        UserVoiceApiConfig.SECRET = "uv-consumer-secret";
        assertNotNull(loadClientConfig());

        UserVoiceApiConfig.KEY = "someone-else";
        Result<ClientConfig> refused = new Result<>();
        new ClientConfigService(context).getClientConfig(refused);
        // await() returns only after the callback has run, so the error field is set when it is
        // read next.
        refused.await();
        assertEquals(401, refused.error.getResponse().getStatus());
    }

    @Test
    public void ideaWithoutAnEmailIsRefusedWithItsStatus() {
        loadClientConfig();
        // the server refuses the idea without a body: the callback gets its status
        Result<JsonElement> refused = new Result<>();
        // A refused call gives await() null, so the failure shows only through the error field.
        new ForumService(context).createSuggestion("", "Me", 1, null, "Light theme", "", refused);
        assertNull(refused.await());
        assertEquals(RetrofitError.Kind.HTTP, refused.error.getKind());
        assertEquals(401, refused.error.getResponse().getStatus());
    }

    @Test
    public void articlesOfATopicThenFromTheCache() throws Exception {
        Result<ListArticles> result = new Result<>();
        new ArticleService(context).getArticlesListByTopicId(10, result);
        List<Article> articles = result.await().getArticles();
        assertEquals("301", articles.get(0).getId());
        assertEquals("302", articles.get(1).getId());
        assertEquals(2, articles.size());
        // read as UTC on a device in another zone too
        SimpleDateFormat format = new SimpleDateFormat(BaseModel.DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        // getTime() compares epoch milliseconds. The check holds only if the parsed createdAt and
        // the expected text name the same instant, whatever zone the formatter uses.
        assertEquals(articles.get(0).getCreatedAt().getTime(), format.parse("2026/01/01 00:00:00 +0000").getTime());

        // the network answer was kept: the cache client answers with it, without a reason
        Result<ListArticles> again = new Result<>();
        new ArticleService(context).getArticlesListByTopicId(10, again);
        // Waits for at least one cached answer, so the get(0) below cannot fail on an empty list.
        awaitUntil(() -> !again.cache.isEmpty());
        assertEquals("How to back up your phone", again.cache.get(0).getArticles().get(0).getTitle());
    }

    @Test
    public void errorAnswerReachesTheFailurePathThroughTheDefaultHandler() {
        final List<RetrofitError> handled = new ArrayList<>();
        // The handler returns the same RetrofitError it was given, so the callback's error is that
        // very object, which assertSame checks below.
        UserVoice.setDefaultErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                handled.add(cause);
                return cause;
            }
        });
        Result<Forum> result = new Result<>();
        // The replacement server answers forum 99 with 404. The error passes through the default
        // handler before it reaches the callback's failure path.
        new ForumService(context).getForum(99, result);

        assertNull(result.await());
        assertEquals(404, result.error.getResponse().getStatus());
        assertSame(result.error, handled.get(0));
    }
}
