/*
 * Exercises the forum screens of PortalActivity against a stub server: the suggestion list with
 * paging, refresh failures, posting ideas, comments and subscriptions. openForum places
 * LoadingFragment in the portal's container and waits until the list has more than one row.
 * openPostIdea and openComments build on it, reaching the later screens by clicking. The portal
 * field holds the activity that these helpers set and that the tests then query. data returns the
 * server's live JSON arrays: tests change them to shape what is served and read them to check what
 * was posted.
 */
package com.uservoice.uservoicesdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.activity.PortalActivityTest;
import com.uservoice.uservoicesdk.api.UserVoiceApiConfig;
import com.uservoice.uservoicesdk.bean.Suggestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalActivityTest.SearchableShadow.class)
public class ForumScreensTest extends ReplacementServerTest {

    private PortalActivity portal;

    /** The host's way in: the SDK's loading screen in the portal's container. */
    private ListView openForum() {
        // The activity is created first, and then the loading fragment replaces the container
        // content, which is the way a host enters the forum.
        portal = Robolectric.buildActivity(PortalActivity.class,
                new Intent(context, PortalActivity.class).setType("")).setup().get();
        portal.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, LoadingFragment.getInstance()).commitNow();
        // A count above one means suggestion rows have loaded, not only the list's first row.
        awaitUntil(() -> portal.findViewById(android.R.id.list) != null
                && ((ListView) portal.findViewById(android.R.id.list)).getAdapter().getCount() > 1);
        return portal.findViewById(android.R.id.list);
    }

    private JsonArray data(String name) {
        // Returns the server's own array, not a copy, so adding to it changes later responses.
        return server.data.getAsJsonObject("uservoice").getAsJsonArray(name);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The floating action button on the forum list opens the post-idea form, and its view is
     * returned from the container fragment.
     */
    private View openPostIdea() {
        openForum();
        portal.findViewById(R.id.button_floating_action).performClick();
        idle();
        return portal.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private TextView openComments(ListView forum) {
        // Clicks the last row of the forum list. The comments screen is ready when its list holds
        // three rows: the suggestion as row 0, followed by its two comments.
        shadowOf(forum).performItemClick(forum.getAdapter().getCount() - 1);
        idle();
        ListView comments = portal.findViewById(R.id.commentListview);
        awaitUntil(() -> comments.getAdapter().getCount() == 3);
        // Returns the subscribe status text so that tests can watch its label change.
        return portal.findViewById(R.id.uv_subscriber_status);
    }

    /**
     * Dialogs are found by a tag equal to the fragment class's full name.
     */
    private DialogFragment dialog(Class<?> type) {
        return (DialogFragment) portal.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void forumListsTheSuggestionsAndLoadsTheNextPageAtItsEnd() {
        for (int i = 1; i <= 22; i++) {
            // The copy is taken with deepCopy so that setting id and title does not also change
            // the first suggestion, which the loop keeps copying.
            JsonObject idea = data("suggestions").get(0).getAsJsonObject().deepCopy();
            idea.addProperty("id", 1000 + i);
            idea.addProperty("title", "Idea " + i);
            // Each copy gets a distinct creation time, with i as a zero-padded day of the month,
            // so the 22 ideas have a defined order.
            idea.addProperty("created_at", String.format("2026/02/%02d 09:00:00 +0000", i));
            data("suggestions").add(idea);
        }
        ListView list = openForum();
        // With 25 suggestions on the server, the first page shows 21 rows, and "Idea 22" sits at
        // row 2.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals("Idea 22", ((Suggestion) list.getAdapter().getItem(2)).getTitle());

        // Selecting row 20 reaches the end of the loaded rows, which fetches the next page. The
        // count then grows to 26, and the last row is an original suggestion.
        list.setSelection(20);
        idle();
        awaitUntil(() -> list.getAdapter().getCount() == 26);
        assertEquals("Night mode for the camera", ((Suggestion) list.getAdapter().getItem(25)).getTitle());
    }

    /** Opens the forum screen without a client config: its refresh indicator turns while it loads. */
    private SwipeRefreshLayout openForumScreen() {
        // Null arguments start the forum screen with no client config, so it has to load that
        // itself while showing the refresh indicator.
        ForumFragment.startForumFragment(null, null, portal, R.id.container);
        idle();
        return portal.findViewById(R.id.swipeContainer);
    }

    @Test
    public void refreshIndicatorStopsWhenTheConfigOrTheForumFailsToLoad() {
        portal = Robolectric.buildActivity(PortalActivity.class,
                new Intent(context, PortalActivity.class).setType("")).setup().get();
        // An unknown key makes loading the config fail, and the indicator must stop instead of
        // turning forever.
        UserVoiceApiConfig.KEY = "unknown-key";
        SwipeRefreshLayout refresh = openForumScreen();
        awaitUntil(() -> !refresh.isRefreshing());

        // With the key set back, the config loads. Removing the first forum from the server data
        // then makes loading the forum fail, and the indicator must stop again.
        UserVoiceApiConfig.KEY = "";
        data("forums").remove(0);
        SwipeRefreshLayout again = openForumScreen();
        awaitUntil(() -> UserVoice.getClientConfig() != null && !again.isRefreshing());
    }

    @Test
    public void postedIdeaIsCreatedAndListedAfterPostComplete() {
        View form = openPostIdea();
        type(form, R.id.email_address, "me@example.com");
        type(form, R.id.name, "Me");
        type(form, R.id.topic_text, "Dark theme");
        type(form, R.id.topic_description, "Easier on the eyes at night.");
        form.findViewById(R.id.submit_button).performClick();

        // Three suggestions exist at the start, so a fourth in the data is the posted idea. It is
        // stored with category 11.
        awaitUntil(() -> data("suggestions").size() == 4);
        JsonObject idea = data("suggestions").get(3).getAsJsonObject();
        assertEquals("Dark theme", idea.get("title").getAsString());
        assertEquals(11, idea.get("category_id").getAsInt());
        awaitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(portal.getString(R.string.uf_sdk_msg_topic_created), ShadowToast.getTextOfLatestToast());
        ListView list = portal.findViewById(android.R.id.list);
        // After the success toast, the form returns to the forum list, which now has five rows
        // with the new idea at row 1.
        awaitUntil(() -> list.getAdapter().getCount() == 5);
        assertTrue(list.isShown());
        assertEquals("Dark theme", ((Suggestion) list.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void reservedNamesOrAnEmptyTitleAreRefusedAndNothingSent() {
        View form = openPostIdea();
        type(form, R.id.email_address, "ExampleCorp@mail.example");
        type(form, R.id.name, "Me");
        type(form, R.id.topic_text, "Dark theme");
        // The email is refused with an error set on its field, and no alert is shown.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals(portal.getString(R.string.uf_sdk_email_illigal),
                ((EditText) form.findViewById(R.id.email_address)).getError().toString());

        type(form, R.id.email_address, "me@example.com");
        type(form, R.id.name, "Asus ZenUI");
        // With a valid email, the name is refused next, also with a field error.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals(portal.getString(R.string.uf_sdk_name_illigal),
                ((EditText) form.findViewById(R.id.name)).getError().toString());

        type(form, R.id.name, "Me");
        // An empty title is refused with an alert instead of a field error.
        type(form, R.id.topic_text, "");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals(portal.getString(R.string.uv_msg_custom_fields_validation),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        idle();
        // idle() first lets any queued request run, so the count of 3 shows that nothing was
        // posted.
        assertEquals(3, data("suggestions").size());
    }

    @Test
    public void suggestionShowsItsComments() {
        ListView forum = openForum();
        openComments(forum);
        ListView comments = portal.findViewById(R.id.commentListview);
        assertEquals("Night mode for the camera", ((Suggestion) comments.getAdapter().getItem(0)).getTitle());
        // Rows after the suggestion are Comment objects that carry the posted text.
        assertEquals("Yes please.", ((com.uservoice.uservoicesdk.bean.Comment) comments.getAdapter().getItem(1)).getText());
    }

    @Test
    public void commentFromAUserWithoutASavedEmailAsksForItPostsAndKeepsIt() {
        openComments(openForum());
        portal.findViewById(R.id.comment).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) dialog(com.uservoice.uservoicesdk.dialog.CommentDialogFragment.class).getDialog();
        ((EditText) dialog.findViewById(R.id.uv_comment_edit_text)).setText("Me too.");
        // No email is saved yet, so the first press marks the email field with a format error and
        // posts nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(portal.getString(R.string.uv_msg_bad_email_format),
                ((EditText) dialog.findViewById(R.id.uv_email)).getError().toString());
        ((EditText) dialog.findViewById(R.id.uv_email)).setText("me@example.com");
        ((EditText) dialog.findViewById(R.id.uv_name)).setText("Me");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server held two comments, so a third is the new one. The list then grows to four
        // rows, and the suggestion's comment count becomes 3.
        awaitUntil(() -> data("comments").size() == 3);
        assertEquals("Me too.", data("comments").get(2).getAsJsonObject().get("text").getAsString());
        ListView comments = portal.findViewById(R.id.commentListview);
        awaitUntil(() -> comments.getAdapter().getCount() == 4);
        assertEquals(3, ((Suggestion) comments.getAdapter().getItem(0)).getCommentsCount());
        assertEquals(portal.getString(R.string.uv_msg_comment_posted), ShadowToast.getTextOfLatestToast());

        // the e-mail given is kept: the subscribe dialog starts with it
        portal.findViewById(R.id.uv_subscriber).performClick();
        idle();
        assertEquals("me@example.com", ((EditText) dialog(com.uservoice.uservoicesdk.dialog.SubscribeDialogFragment.class)
                .getDialog().findViewById(R.id.uv_email)).getText().toString());
    }

    /**
     * The first click asks for email and name and subscribes. The second click unsubscribes
     * without any dialog. The third click opens the dialog again, and cancelling it resets the
     * status label.
     */
    @Test
    public void subscribeWithEmailAndNameSubscribesAndCancelTurnsTheSwitchBack() {
        TextView status = openComments(openForum());
        portal.findViewById(R.id.uv_subscriber).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) dialog(com.uservoice.uservoicesdk.dialog.SubscribeDialogFragment.class).getDialog();
        ((EditText) dialog.findViewById(R.id.uv_email)).setText("me@example.com");
        ((EditText) dialog.findViewById(R.id.uv_name)).setText("Me");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Subscribers are read from the first suggestion, which is the one this screen shows.
        JsonArray subscribers = data("suggestions").get(0).getAsJsonObject().getAsJsonArray("subscribers");
        awaitUntil(() -> subscribers.toString().contains("me@example.com"));
        // While subscribed, the status reads the cancel text followed by the subscribe text.
        assertEquals(portal.getString(R.string.uv_cancel) + portal.getString(R.string.uv_subscribe), status.getText().toString());

        portal.findViewById(R.id.uv_subscriber).performClick();
        awaitUntil(() -> !subscribers.toString().contains("me@example.com"));
        portal.findViewById(R.id.uv_subscriber).performClick();
        idle();
        dialog(com.uservoice.uservoicesdk.dialog.SubscribeDialogFragment.class).getDialog()
                .findViewById(android.R.id.button2).performClick();
        idle();
        assertEquals(portal.getString(R.string.uv_subscribe), status.getText().toString());
    }
}
