/*
 * Drives AiChatActivity through its real views against the replacement server. ask types into the
 * input and clicks send, shown lays out the message list and reads each row's text or card title,
 * and awaitUntil polls until the expected rows appear. The tests cover an answer staying in the
 * stored history, a knowledge-base card, launching an installed app, an empty question, the
 * fallback search card, thumbs-down feedback and a location-based query. Some tests edit
 * server.data mid-test to change what the server answers next.
 */
package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.chat.MessagesDBHelper;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiChatTest extends ReplacementServerTest {

    @Before
    public void newHistory() throws Exception {
        // the chat's database helper is a singleton: each test starts with its own, empty database
        reset(MessagesDBHelper.class, "mInstance", null);
    }

    private AiChatActivity chat() {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist before the test touches them.
        return Robolectric.buildActivity(AiChatActivity.class).setup().get();
    }

    private static void ask(AiChatActivity chat, String question) {
        ((EditText) chat.findViewById(R.id.et_message_input)).setText(question);
        // idle runs the main-thread work the click posted, but the answer can arrive later, so
        // callers still wait for it.
        chat.findViewById(R.id.ib_message_send_or_voice).performClick();
        idle();
    }

    /** What the chat shows: each message's text, or a card's title. */
    private static List<String> shown(AiChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chat_messages);
        List<String> texts = new ArrayList<>();
        // Each call to row re-measures and lays out the list until that position has a holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView text = row.findViewById(R.id.spika_tv_message);
            // Plain messages carry spika_tv_message; a row without it is read as a card through
            // its title view.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.spika_tv_card_title)).getText().toString());
        }
        return texts;
    }

    private static void awaitShown(AiChatActivity chat, String... texts) {
        // An exact, ordered match against the whole list, recomputed on each poll, so an extra or
        // missing row keeps it waiting.
        awaitUntil(() -> shown(chat).equals(Arrays.asList(texts)));
    }

    @Test
    public void typedQuestionIsAnsweredAndBothStayInTheHistory() {
        AiChatActivity chat = chat();
        ask(chat, "Hello there");
        awaitShown(chat, "Hello there", "Hello! What can I do for you?");

        // A second activity on the same database, which is not reset within the test, must reload
        // both messages from the history.
        awaitShown(chat(), "Hello there", "Hello! What can I do for you?");
    }

    private static String last(AiChatActivity chat) {
        List<String> texts = shown(chat);
        return texts.get(texts.size() - 1);
    }

    @Test
    public void faqAnswerShowsTheKnowledgeBaseArticleAsACardThatOpensIt() {
        AiChatActivity chat = chat();
        ask(chat, "My bluetooth headset won't pair");
        awaitUntil(() -> shown(chat).contains("Pair a Bluetooth headset"));
        // The card is clicked at whatever position its title has; the started intent carries the
        // same article link that DeepLinkTest follows.
        row(chat.findViewById(R.id.rv_chat_messages), shown(chat).indexOf("Pair a Bluetooth headset")).performClick();
        assertEquals("asussupport://article/ekm/1001", shadowOf(chat).getNextStartedActivity().getDataString());
    }

    @Test
    public void launchAppStartsTheNamedInstalledAppOrSaysItFailed() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registers the notes app and its launcher entry with the package manager; zebra is never
        // registered, so the second request gets the failure reply.
        DeepLinkTest.installApp(context, notes);
        AiChatActivity chat = chat();
        ask(chat, "open notes");
        awaitUntil(() -> last(chat).equals("Opening notes."));
        assertEquals(notes, shadowOf(chat).getNextStartedActivity().getComponent());

        ask(chat, "open zebra");
        awaitUntil(() -> last(chat).equals("I could not find zebra."));
    }

    @Test
    public void emptyQuestionIsAnsweredWithAnErrorThatTheChatHandles() {
        AiChatActivity chat = chat();
        ask(chat, "");
        // An empty question gets no answer row: the test waits for the chat's log of the
        // unexpected response and then expects only the empty question on screen.
        awaitUntil(() -> ShadowLog.getLogsForTag("AiChatActivity").stream()
                .anyMatch(log -> log.msg.startsWith("handleUnexceptedRequest")));
        assertEquals(Arrays.asList(""), shown(chat));
    }

    @Test
    public void questionNoIntentMatchesGetsTheFallbackSearchCard() {
        AiChatActivity chat = chat();
        ask(chat, "What is the meaning of life");
        // With the intents as loaded from the data file, an unmatched question ends in a search
        // card titled with the question.
        awaitUntil(() -> last(chat).equals("Search for What is the meaning of life"));

        // a fallback without its search action, or no fallback at all, offers no search
        JsonObject payload = fallbackIntent().getAsJsonObject("payload");
        // fallbackIntent returns the live object inside server.data, so removing members here
        // changes what the server sends for later questions without restarting it.
        payload.getAsJsonObject("Fallback").remove("Action");
        AiChatActivity withoutAction = chat();
        // Asked after the first edit, with the fallback present but without its action.
        ask(withoutAction, "Why is the sky blue");
        // The second edit removes the whole fallback, before the next question is asked.
        payload.remove("Fallback");
        ask(withoutAction, "Why is the grass green");
        // Three unknown-input logs in all: the first chat's question plus the two asked here,
        // since both activities log under the same tag.
        awaitUntil(() -> ShadowLog.getLogsForTag("AiChatActivity").stream()
                .filter(log -> log.msg.startsWith("handleInputUnknown")).count() == 3);
        // Lets rows posted after the last log reach the list before checking that none offers a
        // search.
        idle();
        assertTrue(shown(withoutAction).stream().noneMatch(text -> text.startsWith("Search for Why")));
    }

    private JsonObject fallbackIntent() {
        // Relies on the data file listing the fallback intent last in apiai.intents.
        JsonArray intents = server.data.getAsJsonObject("apiai").getAsJsonArray("intents");
        return intents.get(intents.size() - 1).getAsJsonObject();
    }

    @Test
    public void thumbsDownWithSendFeedbackOpensTheContactFormWithTheAnswer() {
        AiChatActivity chat = chat();
        ask(chat, "hello");
        // Question and answer; the answer is row 1.
        awaitUntil(() -> shown(chat).size() == 2);
        row(chat.findViewById(R.id.rv_chat_messages), 1).findViewById(R.id.spika_tv_thumb_down).performClick();
        // The thumb-down click opens a dialog, and its positive button sends the feedback.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Started through the application context, so it is read from the application's shadow
        // rather than the activity's.
        Intent contact = shadowOf(context).getNextStartedActivity();
        assertEquals(PortalActivity.CONTACTS_US, contact.getType());
        // The form's text is the string resource filled in with the question the answer belonged
        // to.
        assertEquals(chat.getString(R.string.txt_ai_user_given_dislike_to, "hello"), contact.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void servicePointQueryWithALocationFixListsTheNearestServicePoint() {
        // Both location permissions are granted and GPS is enabled, so the chat can register for
        // fixes.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a chat left before the first fix stops listening
        ActivityController<AiChatActivity> left = Robolectric.buildActivity(AiChatActivity.class).setup();
        ask(left.get(), "Where is the nearest service center?");
        awaitUntil(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // pause, stop and destroy take the first chat down before any fix arrives.
        left.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        AiChatActivity chat = chat();
        ask(chat, "Where is the nearest service center?");
        // The chat shows the location tip while it waits for a fix.
        awaitUntil(() -> shown(chat).contains(chat.getString(R.string.ai_location_tips)));
        Location taichung = new Location(LocationManager.GPS_PROVIDER);
        taichung.setLatitude(24.16);
        taichung.setLongitude(120.66);
        // Delivered to the listener the second chat registered; the row after the heading names
        // the nearest point.
        shadowOf(locations).simulateLocation(taichung);
        awaitUntil(() -> shown(chat).contains("Here is the service point nearest to you."));
        List<String> texts = shown(chat);
        assertTrue(texts.get(texts.indexOf("Here is the service point nearest to you.") + 1).startsWith("Taichung Service Center"));
    }
}
