package com.uservoice.uservoicesdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.UserVoiceApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.Comment;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.bean.ListComments;
import com.uservoice.uservoicesdk.bean.ListInstantAnswers;
import com.uservoice.uservoicesdk.bean.ListSuggestions;
import com.uservoice.uservoicesdk.bean.LocalAttachment;
import com.uservoice.uservoicesdk.bean.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class UserVoiceServicesTest extends ReplacementServerTest {

    private static final String EMAIL = "me@mail.example";

    private ClientConfig loadClientConfig() {
        Result<ClientConfig> result = new Result<>();
        new ClientConfigService(context).getClientConfig(result);
        return result.await();
    }

    private ListSuggestions suggestions(int page, int perPage) {
        Result<ListSuggestions> result = new Result<>();
        new ForumService(context).getForumSuggestions(page, perPage, "newest", 1, result);
        return result.await();
    }

    private static List<Integer> ids(List<Suggestion> suggestions) {
        List<Integer> ids = new ArrayList<>();
        for (Suggestion suggestion : suggestions) {
            ids.add(suggestion.getId());
        }
        return ids;
    }

    @Test
    public void defaultClientConfigHandsOutTheTokenAndReachesTheListeners() {
        final List<ClientConfig> updates = new ArrayList<>();
        UserVoice.registerClientConfigUpdateCallback(updates::add);

        ClientConfig config = loadClientConfig();

        assertEquals(config.getKey(), UserVoiceApiConfig.TOKEN.getOauthToken());
        assertEquals(config.getSecret(), UserVoiceApiConfig.TOKEN.getOauthTokenSecret());
        // network and cache answers both land: the last one is held and was handed to the listeners
        assertSame(UserVoice.getClientConfig(), updates.get(updates.size() - 1));
        assertEquals(1, config.getForum().getId());
        assertEquals("newest", config.getSubdomain().getSuggestionSort());
        assertEquals(117562, config.getCustomFields().get(0).getId());
        assertTrue(config.getCustomFields().get(0).isPredefined());
    }

    @Test
    public void siteConfigIsSignedWithTheConsumerKey() {
        UserVoiceApiConfig.KEY = "uv-consumer-key";
        UserVoiceApiConfig.SECRET = "uv-consumer-secret";
        assertNotNull(loadClientConfig());

        UserVoiceApiConfig.KEY = "someone-else";
        Result<ClientConfig> refused = new Result<>();
        new ClientConfigService(context).getClientConfig(refused);
        refused.await();
        assertEquals(401, refused.error.getResponse().getStatus());
    }

    @Test
    public void forumSuggestionsComePageByPage() {
        ListSuggestions first = suggestions(1, 2);
        assertEquals(List.of(103, 102), ids(first.getSuggestions()));
        assertEquals(3, first.getPageInfo().getTotal_records());

        ListSuggestions second = suggestions(2, 2);
        assertEquals(List.of(101), ids(second.getSuggestions()));
        assertEquals("planned", second.getSuggestions().get(0).getStatus().getName());
        assertEquals(2, second.getSuggestions().get(0).getCommentsCount());
    }

    @Test
    public void postedIdeaLeadsTheForum() {
        loadClientConfig();
        Result<JsonElement> posted = new Result<>();
        new ForumService(context).createSuggestion(EMAIL, "Me", 1, null, "Dark theme", "For the settings too", posted);
        int id = posted.await().getAsJsonObject().getAsJsonObject("suggestion").get("id").getAsInt();

        Suggestion first = suggestions(1, 2).getSuggestions().get(0);
        assertEquals(id, first.getId());
        assertEquals("Dark theme", first.getTitle());
        assertEquals("Me", first.getCreater().getName());

        // without an e-mail the server refuses the idea: the callback gets its status
        Result<JsonElement> refused = new Result<>();
        new ForumService(context).createSuggestion("", "Me", 1, null, "Light theme", "", refused);
        assertNull(refused.await());
        assertEquals(RetrofitError.Kind.HTTP, refused.error.getKind());
        assertEquals(401, refused.error.getResponse().getStatus());
    }

    @Test
    public void commentsOfASuggestionAndANewComment() {
        loadClientConfig();
        Result<ListComments> comments = new Result<>();
        new ForumService(context).getSuggestionComments(1, 101, 1, 10, comments);
        assertEquals(2, comments.await().getComments().size());

        Result<Comment> created = new Result<>();
        new ForumService(context).createComment(EMAIL, "Me", 1, 101, "Count me in", created);
        assertEquals("Count me in", created.await().getText());
        assertEquals("Me", created.network.get(0).getCreater().getName());

        Result<ListComments> again = new Result<>();
        new ForumService(context).getSuggestionComments(1, 101, null, 1, 10, again);
        List<Comment> all = again.await().getComments();
        assertEquals(3, all.size());
        assertEquals("Count me in", all.get(2).getText());
    }

    @Test
    public void subscribeAndCancel() {
        loadClientConfig();
        Result<JsonElement> subscribed = new Result<>();
        new ForumService(context).subscribeSuggestion(EMAIL, "Me", 1, 102, true, subscribed);
        JsonObject suggestion = subscribed.await().getAsJsonObject().getAsJsonObject("suggestion");
        assertTrue(suggestion.get("subscribed").getAsBoolean());
        assertEquals(1, suggestion.get("subscriber_count").getAsInt());

        new ForumService(context).CancelSubscribeSuggestion(EMAIL, "Me", 1, 102);
        awaitUntil(() -> suggestions(1, 3).getSuggestions().get(1).getSubscriberCount() == 0);
        assertFalse(suggestions(1, 3).getSuggestions().get(1).isSubscribed());
    }

    @Test
    public void ticketWithCustomFieldAndAttachmentIsHeld() {
        UserVoice.getConfig().getCustomFields().put("Device model", "Z1");
        Result<JsonElement> result = new Result<>();
        new TicketService(context).createTicket(EMAIL, "Me", "The app stops", Collections.singletonList(
                new LocalAttachment("log.txt", "text/plain", "bG9nIGxpbmU=")),
                Collections.singletonMap("Feedback type", "Bug report"), result);

        JsonObject ticket = result.await().getAsJsonObject().getAsJsonObject("ticket");
        assertEquals("The app stops", ticket.get("message").getAsString());
        assertEquals("Bug report", ticket.getAsJsonObject("custom_field_values").get("Feedback type").getAsString());
        assertEquals("Z1", ticket.getAsJsonObject("custom_field_values").get("Device model").getAsString());
        JsonObject attachment = ticket.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("log.txt", attachment.get("name").getAsString());
        assertEquals("bG9nIGxpbmU=", attachment.get("data").getAsString());
        assertEquals("text/plain", attachment.get("content_type").getAsString());
    }

    @Test
    public void searchFindsArticlesAndSuggestions() {
        Result<ListInstantAnswers> answers = new Result<>();
        new SearchService(context).searchInstantAnswers("camera", 1, 10, answers);
        ListInstantAnswers found = answers.await();
        assertEquals("camera", found.getQuery());
        assertEquals("302", found.getArticles().get(0).getId());
        assertEquals(List.of(101, 103), ids(found.getSuggestions()));

        Result<ListSuggestions> suggestions = new Result<>();
        new SearchService(context).searchSuggestions("battery", 1, 50, suggestions);
        assertEquals(List.of(102), ids(suggestions.await().getSuggestions()));
    }

    @Test
    public void articlesOfATopicThenFromTheCache() {
        Result<ListArticles> result = new Result<>();
        new ArticleService(context).getArticlesListByTopicId(10, result);
        List<Article> articles = result.await().getArticles();
        assertEquals("301", articles.get(0).getId());
        assertEquals("302", articles.get(1).getId());
        assertEquals(2, articles.size());

        // the network answer was kept: the cache client answers with it, without a reason
        Result<ListArticles> again = new Result<>();
        new ArticleService(context).getArticlesListByTopicId(10, again);
        awaitUntil(() -> !again.cache.isEmpty());
        assertEquals("How to back up your phone", again.cache.get(0).getArticles().get(0).getTitle());
    }

    @Test
    public void errorAnswerReachesTheFailurePathThroughTheDefaultHandler() {
        final List<RetrofitError> handled = new ArrayList<>();
        UserVoice.setDefaultErrorHandler(new ErrorHandler() {
            @Override
            public Throwable handleError(RetrofitError cause) {
                handled.add(cause);
                return cause;
            }
        });
        Result<Forum> result = new Result<>();
        new ForumService(context).getForum(99, result);

        assertNull(result.await());
        assertEquals(404, result.error.getResponse().getStatus());
        assertSame(result.error, handled.get(0));
    }
}
