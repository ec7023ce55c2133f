/*
 * Checks where support links lead. follow opens IntentActivity with an ACTION_VIEW intent for the
 * link, asserts that it finishes at once, and returns the intent it started, or null. articleTitle
 * then opens that intent in PortalActivity and waits for the title loaded from the replacement
 * server. installApp is shared with AiChatTest to register a launchable app.
 */
package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltario.stubserver.ReplacementServerTest;
import com.uservoice.uservoicesdk.activity.PortalActivity;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;
import com.uservoice.uservoicesdk.activity.PortalActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalActivityTest.SearchableShadow.class)
public class DeepLinkTest extends ReplacementServerTest {

    /** Follows a link; the activity shows nothing and is done at once. Gives what it started, or null. */
    private Intent follow(String link) {
        // create() alone is enough, since the assertion below expects the activity to be finishing
        // already.
        IntentActivity activity = Robolectric.buildActivity(IntentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).create().get();
        assertTrue(activity.isFinishing());
        // null when the link started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String articleTitle(String link) {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, follow(link)).setup().get();
        TextView title = portal.findViewById(com.uservoice.uservoicesdk.R.id.uv_article_title);
        // The title fills in once the article request is answered; empty text means it is still
        // loading.
        awaitUntil(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    /** An installed app with a launcher entry. */
    static void installApp(Context context, ComponentName app) {
        // Registers the component and then a MAIN/LAUNCHER filter for it, so launcher queries for
        // the package find it.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, launcher);
    }

    @Test
    public void zenUiAndZenCareArticleLinksOpenThatArticle() {
        assertEquals("How to back up your phone", articleTitle("asussupport://article/zenui/301"));
        // only the ZenCare backend answers now
        UserVoiceZenUIApiConfig.API_URL = "http://127.0.0.1:1";
        assertEquals("Make the battery last longer", articleTitle("asussupport://article/zencare/303"));
    }

    @Test
    public void knowledgeBaseLinkOpensTheKnowledgeBaseArticle() {
        assertEquals("Pair a Bluetooth headset", articleTitle("asussupport://article/ekm/1001"));
        // The server records each article read under knowledgebase.reads; the first must name
        // article 1001 and this device's model.
        JsonObject read = server.data.getAsJsonObject("knowledgebase").getAsJsonArray("reads").get(0).getAsJsonObject();
        assertEquals("1001", read.get("KB_NO").getAsString());
        assertEquals(Build.MODEL, read.get("Device_Model").getAsString());
    }

    @Test
    public void newsLinkWithoutAnIdOpensTheNewsList() {
        // With no id after news, the intent opens the news list activity instead of an article.
        assertEquals(NoAnimNewsActivity.class.getName(), follow("asussupport://article/news").getComponent().getClassName());
    }

    @Test
    public void launchLinkStartsAnInstalledAppOnly() {
        ComponentName app = new ComponentName("com.example.notes", "com.example.notes.Main");
        installApp(context, app);
        assertEquals(app, follow("asussupport://launch/com.example.notes").getComponent());
        // A package unknown to the package manager starts nothing.
        assertNull(follow("asussupport://launch/com.example.missing"));
    }

    @Test
    public void unknownLinkOpensNothing() {
        // An unsupported article type and an unknown host both start nothing.
        assertNull(follow("asussupport://article/forum/12"));
        assertNull(follow("asussupport://elsewhere/12"));
    }
}
