/*
 * Tests the SDK's portal activity: the FAQ and push-message tabs, the article pager, cross search,
 * instant-answer search, knowledge-base paging and the connection error, all against the
 * replacement server. SearchableShadow replaces SearchManager.getSearchableInfo so the search view
 * gets a SearchableInfo built from the activity's searchable meta-data XML. Before each test the
 * SDK is initialised with the app's config. start builds the portal from an intent and runs the
 * main looper so posted fragment work is done. Rows come from the inherited row helper, the shown
 * fragment from the container, and article bodies from the WebView's last loadDataWithBaseURL.
 */
package com.uservoice.uservoicesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.teltario.push.messagemgr.database.MessageLoader;
import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.gcm.UserFeedbackBroadcastReceiver;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.R;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.ArticleFragment;
import com.uservoice.uservoicesdk.fragment.MoreArticlePagerFragment;
import com.uservoice.uservoicesdk.fragment.PushNotificationFragment;
import com.uservoice.uservoicesdk.util.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = PortalActivityTest.SearchableShadow.class)
public class PortalActivityTest extends ReplacementServerTest {

    /** The host's part: the system answers the searchable info of the activity's meta-data. */
    @Implements(SearchManager.class)
    public static class SearchableShadow extends ShadowSearchManager {
        /**
         * The overridden method declares no checked exceptions, so any failure while reading the
         * XML is rethrown wrapped in IllegalStateException.
         */
        @org.robolectric.annotation.Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            try {
                return searchable(component);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static SearchableInfo searchable(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The meta-data holds the searchable XML's resource id; the activity info must be
            // fetched with GET_META_DATA or metaData would be missing.
            int xml = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA)
                    .metaData.getInt("android.app.searchable");
            XmlResourceParser parser = context.getResources().getXml(xml);
            // Advances to the first start tag, the searchable root element, so the attribute set
            // reads that element's attributes.
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            // The constructor taking a context, attributes and component is not public, so it is
            // reached by reflection and made accessible.
            Constructor<SearchableInfo> info = SearchableInfo.class.getDeclaredConstructor(Context.class,
                    android.util.AttributeSet.class, ComponentName.class);
            info.setAccessible(true);
            return info.newInstance(context, Xml.asAttributeSet(parser), component);
        }
    }

    @Before
    public void appsOwnConfig() {
        // Each test starts from the app's config; the instant-search test later initialises again
        // with null.
        UserVoice.init(UserFeedbackUtil.getNewConfigInterface(context), context);
    }

    private PortalActivity start(Intent intent) {
        PortalActivity portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return portal;
    }

    private Intent portalIntent(String type) {
        return new Intent(context, PortalActivity.class).setType(type);
    }

    private static Fragment shown(PortalActivity portal) {
        return portal.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String articleText(ArticleFragment article) {
        // The article is loaded with loadDataWithBaseURL, and the shadow keeps the last call's
        // data, which is the article's HTML.
        return shadowOf((WebView) article.getView().findViewById(R.id.uv_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void portalShowsTheTopicsArticlesAndThePushMessages() throws Exception {
        // A tip push is received and stored first, so the portal's messages tab has a card to
        // show.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // a browser opens the push's link
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://feedback.example/news")), browser);
        JSONObject action = new JSONObject().put("action", Intent.ACTION_VIEW).put("data", "https://feedback.example/news")
                .put("class_name", "").put("package_name", "").put("extras", new JSONObject());
        new UserFeedbackBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("data", new JSONObject().put("message_id", "p1").put("notification_type", "tip")
                        .put("title", "Camera tips").put("message", "Try the new filters")
                        .put("action_intent_json", action.toString()).put("push_hash", "hash-p1").toString()));
        awaitUntil(() -> MessageLoader.loadMessage("p1") != null);

        // launchPortal only records the start intent, and the portal is built from that intent. It
        // has two pages, the first titled with the FAQ string.
        UserFeedbackUtil.launchPortal(context, context.getPackageName(), true, "", "");
        PortalActivity portal = start(shadowOf(context).getNextStartedActivity());
        ViewPager pager = portal.findViewById(R.id.uf_sdk_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(portal.getString(R.string.uf_sdk_faq), pager.getAdapter().getPageTitle(0));
        // readable on the white bar: a dark title, an opaque tab colour
        ViewGroup bar = portal.getWindow().getDecorView().findViewById(
                portal.getResources().getIdentifier("action_bar", "id", "android"));
        // The platform's action_bar id is looked up by name, and the title view is found inside it
        // by its text.
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        bar.findViewsWithText(title, portal.getActionBar().getTitle(), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(Utils.isSimilarToWhite(((TextView) title.get(0)).getCurrentTextColor()));
        // An alpha of 255 means the tab indicator colour is fully opaque.
        assertEquals(255, Color.alpha(((PagerTabStrip) portal.findViewById(R.id.uf_sdk_pager_tab)).getTabIndicatorColor()));

        RecyclerView faq = portal.findViewById(R.id.uv_portal_list);
        TextView first = row(faq, 0).findViewById(R.id.articleTitle);
        assertEquals("How to back up your phone", first.getText().toString());
        assertEquals(2, faq.getAdapter().getItemCount());

        // Switching to the second page and idling lets its fragment build the message list. The
        // card shows the push title and the tip type label, and tapping it opens the push's link.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView messages = portal.findViewById(R.id.push_notification_list);
        View card = row(messages, 0);
        assertEquals("Camera tips", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(portal.getString(R.string.tip), ((TextView) card.findViewById(R.id.type)).getText().toString());
        card.performClick();
        assertEquals("https://feedback.example/news", shadowOf(portal).getNextStartedActivity().getDataString());

        // the SDK's message list, as a host shows it: taller than its place, it can scroll
        PushNotificationFragment list = PushNotificationFragment.getInstance();
        // commitNow replaces the fragment at once, so its recycler view can be looked up on the
        // next line.
        portal.getSupportFragmentManager().beginTransaction().replace(R.id.container, list).commitNow();
        RecyclerView sdkMessages = portal.findViewById(R.id.recycler_view);
        // row lays the list out at full size to create its rows. The relayout at 10 px tall then
        // leaves the content taller than the list, so it can scroll down.
        row(sdkMessages, 0);
        sdkMessages.layout(0, 0, 1080, 10);
        assertTrue(list.canScrollVertically(1));
    }

    @Test
    public void tappedArticleOpensThePagerOnItAndIsMarkedRead() {
        PortalActivity portal = start(portalIntent(PortalActivity.ARTICLE_LIST).putExtra("backend_id", 0));
        RecyclerView faq = portal.findViewById(R.id.uv_portal_list);
        // Tapping the second FAQ row opens the article pager on index 1, and article 302 is marked
        // read under its topic.
        row(faq, 1).findViewById(R.id.layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ViewPager pager = portal.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        awaitUntil(() -> UserVoice.isArticleRead(context, "Getting started", "302"));
        // The pager's article fragments are children of the first fragment, and the one for
        // article 302 is picked by id.
        ArticleFragment article = (ArticleFragment) portal.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> "302".equals(((ArticleFragment) f).getArticle().getId())).findFirst().get();
        assertEquals("<p>Open the camera app and follow the tips.</p>", articleText(article));
    }

    @Test
    public void crossSearchWithAQueryListsTheMatchesAndOpensOne() {
        UserVoice.launchCrossSearch(UserVoice.getConfig(), "camera");
        // launchCrossSearch records the start intent, and the portal is built from it. The FAQ
        // tab's title shows the match count in parentheses.
        PortalActivity portal = start(shadowOf(context).getNextStartedActivity());

        ListView results = portal.findViewById(R.id.uv_searchListView);
        awaitUntil(() -> results.getAdapter().getCount() == 2);
        assertEquals(portal.getString(R.string.uf_sdk_faq) + " (2)", portal.getActionBar().getTabAt(0).getText().toString());
        shadowOf(results).performItemClick(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the first result replaces the container with that article's fragment.
        ArticleFragment article = (ArticleFragment) shown(portal);
        assertEquals("Set up the camera", article.getArticle().getTitle());

        PortalActivity nothing = start(portalIntent(PortalActivity.CROSS_SEARCH)
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zebra"));
        View empty = nothing.findViewById(android.R.id.empty);
        // the empty hint shows before the query is run: wait for the query's own answer
        SearchView query = (SearchView) shadowOf(nothing).getOptionsMenu().findItem(R.id.uv_action_search).getActionView();
        awaitUntil(() -> "zebra".contentEquals(query.getQuery()) && empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) nothing.findViewById(R.id.uv_searchListView)).getAdapter().getCount());
    }

    @Test
    public void searchMenuListsTheInstantAnswers() {
        PortalActivity portal = start(portalIntent(PortalActivity.PORTAL));
        shadowOf(portal).clickMenuItem(R.id.uv_action_search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SearchView search = (SearchView) shadowOf(portal).getOptionsMenu().findItem(R.id.uv_action_search).getActionView();
        // Passing true submits the query, which runs the instant-answer search.
        search.setQuery("camera", true);

        // the portal's topic only: not the news article of the same word
        ListView results = portal.findViewById(R.id.uv_searchListView);
        awaitUntil(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals("Set up the camera",
                ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.uv_title)).getText().toString());

        // without a config the search still runs
        UserVoice.init(null, context);
        search.setQuery("camera", true);
        // Two results means the search now also lists the news article that the portal's topic
        // filter left out.
        awaitUntil(() -> results.getAdapter().getCount() == 2);
    }

    @Test
    public void moreArticlePagerPagesThroughTheKnowledgeBaseList() {
        PortalActivity portal = start(portalIntent(""));
        // An empty type still opens the portal, and the pager fragment is placed in its container
        // at position 0, showing the four knowledge-base articles.
        MoreArticlePagerFragment.startArticlePagerFragment(portal, R.id.container, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = portal.findViewById(R.id.pager);
        awaitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("Move files to a computer", pager.getAdapter().getPageTitle(0));

        // Paging to the last article reports reads to the server; the second recorded read carries
        // that article's KB_NO, 2001, and it is marked read under the category asserted below.
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Take a selfie with the timer", pager.getAdapter().getPageTitle(3));
        JsonObject knowledgeBase = server.data.getAsJsonObject("knowledgebase");
        awaitUntil(() -> knowledgeBase.has("reads") && knowledgeBase.getAsJsonArray("reads").size() == 2);
        assertEquals("2001", knowledgeBase.getAsJsonArray("reads").get(1).getAsJsonObject().get("KB_NO").getAsString());
        assertTrue(UserVoice.isArticleRead(context, "ZenUI-Camera", "2001"));
    }

    @Test
    public void unreachableServerShowsTheConnectionErrorWithWifiSettings() {
        // With the server stopped, loading the portal fails and shows the connection-error dialog,
        // whose positive button opens the Wi-Fi settings.
        server.stop();
        PortalActivity portal = start(portalIntent(PortalActivity.PORTAL));
        awaitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(portal.getString(R.string.uf_sdk_connection_error_title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(portal).getNextStartedActivity().getAction());

        // a search without the client config fails the same way
        shadowOf(portal).clickMenuItem(R.id.uv_action_search);
        idle();
        ((SearchView) shadowOf(portal).getOptionsMenu().findItem(R.id.uv_action_search).getActionView()).setQuery("camera", true);
        // The progress view is hidden once the failed search has finished.
        awaitUntil(() -> portal.findViewById(android.R.id.progress).getVisibility() == View.GONE);
    }
}
