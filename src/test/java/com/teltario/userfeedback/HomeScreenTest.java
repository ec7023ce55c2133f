package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.mainpage.GridViewPagerAdapter;
import com.teltario.userfeedback.mainpage.MainPageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen tiles, menu and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ReplacementServerTest {

    /**
     * The enum constants keep their state for the whole test run, so badges and flags set by one
     * test would reach the next.
     */
    @Before
    public void tilesStartAnew() {
        for (MainPageItem item : Arrays.asList(MainPageItem.Assistance, MainPageItem.ZenUiFAQ, MainPageItem.News,
                MainPageItem.MobileMgr, MainPageItem.LiveChat, MainPageItem.DeviceExamine, MainPageItem.ContactAsus,
                MainPageItem.ZenUiUpdate)) {
            item.setBadgeCount(0);
            item.setIsSupported(true);
            item.setIsEnabledByGTM(true);
        }
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The tiles of every page: name and badge ("" when none), in page order. */
    private static Map<String, String> tiles(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.view_pager);
        Map<String, String> tiles = new LinkedHashMap<>();
        // A ViewPager holds only the pages it has built, and its child order need not match page
        // order, so each page is looked up by position.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (pager.getAdapter().getItemPosition(child) == page) {
                    // Each page keeps its grid adapter in its tag.
                    ListAdapter grid = (ListAdapter) child.getTag();
                    for (int j = 0; j < grid.getCount(); j++) {
                        View tile = grid.getView(j, null, (ViewGroup) ((ViewGroup) child).getChildAt(0));
                        if (tile.getVisibility() == View.VISIBLE) {
                            TextView badge = tile.findViewById(R.id.grid_item_badge);
                            // Keyed by name: tiles with the same name fold into one entry.
                            tiles.put(((TextView) tile.findViewById(R.id.grid_item_text)).getText().toString(),
                                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
                        }
                    }
                }
            }
        }
        return tiles;
    }

    @Test
    public void homeShowsItsTilesWithTheUnreadCounts() {
        MainActivity home = home();
        Map<String, String> expected = new LinkedHashMap<>();
        // Only these tiles show while the Mobile Manager, SMMI and chat apps are absent.
        expected.put("Assistance", "2");
        expected.put("ZenUI FAQ", "1");
        expected.put("News", "2");
        expected.put("Contact us", "");
        expected.put("ZenUI updates", "");
        awaitUntil(() -> tiles(home).equals(expected));
    }

    /**
     * Searches only built pages, and fails with an AssertionError when no visible tile has the
     * name.
     */
    private static void clickTile(MainActivity home, String name) {
        ViewPager pager = home.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            ListAdapter grid = (ListAdapter) page.getTag();
            for (int j = 0; j < grid.getCount(); j++) {
                View tile = grid.getView(j, null, (ViewGroup) page.getChildAt(0));
                if (tile.getVisibility() == View.VISIBLE
                        && name.equals(((TextView) tile.findViewById(R.id.grid_item_text)).getText().toString())) {
                    tile.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /**
     * The class name for an explicit intent, otherwise its data URI.
     */
    private String opened(MainActivity home) {
        Intent started = shadowOf(home).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
    }

    /**
     * Installs, then broadcasts PACKAGE_ADDED so the home screen rebuilds its tiles.
     */
    private void installed(String pkg, int versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionName;
        shadowOf(context.getPackageManager()).installPackage(info);
        added(pkg);
    }

    private void added(String pkg) {
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "en-rGB")
    public void eachTileOpensItsScreenAndTheAppTilesComeWithTheirApps() {
        MainActivity home = home();
        clickTile(home, "Assistance");
        assertEquals(AssistanceActivity.class.getName(), opened(home));
        clickTile(home, "ZenUI FAQ");
        assertEquals(AppListActivity.class.getName(), opened(home));
        clickTile(home, "News");
        assertEquals(NoAnimNewsActivity.class.getName(), opened(home));
        clickTile(home, "Contact us");
        assertEquals(ContactActivity.class.getName(), opened(home));
        // No Device examine tile until the SMMI app is installed.
        assertFalse(tiles(home).containsKey("Device examine"));

        shadowOf(context.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.teltario.mobilemanager", "com.teltario.mobilemanager.entry.FunctionActivity"));
        added("com.teltario.mobilemanager");
        installed("com.teltario.atd.smmitest", 5, "5.1.27");
        // Live chat shows only when this link resolves inside the chat app's package.
        Intent chat = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "myasus://asus.livechat/none?utm_source=asus-helper&utm_medium=cross-app&utm_campaign=online-chat"))
                .setPackage("com.teltario.ia.asusapp");
        ResolveInfo chatApp = new ResolveInfo();
        chatApp.activityInfo = new ActivityInfo();
        chatApp.activityInfo.packageName = "com.teltario.ia.asusapp";
        chatApp.activityInfo.name = "com.teltario.ia.asusapp.Chat";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(chat, chatApp);
        installed("com.teltario.ia.asusapp", 3100, "3.1");
        // New tiles take their fixed slots rather than going to the end.
        assertEquals(Arrays.asList("Assistance", "ZenUI FAQ", "News", "Mobile Manager", "Live chat", "Device examine",
                "Contact us", "ZenUI updates"), new ArrayList<>(tiles(home).keySet()));
        clickTile(home, "Device examine");
        assertEquals(DeviceExamineActivity.class.getName(), opened(home));
        clickTile(home, "Mobile Manager");
        // Mobile Manager opens by URI, not by component.
        assertEquals("mobilemanager://function/entry/main", opened(home));
    }

    @Test
    public void zenUiFaqBadgeIsGoneOnceItsScreenWasOpened() {
        // The controller is kept so the same home can be paused and restarted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        awaitUntil(() -> "1".equals(tiles(home).get("ZenUI FAQ")));
        clickTile(home, "ZenUI FAQ");
        controller.pause().stop();
        Robolectric.buildActivity(AppListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Opening the ZenUI FAQ list stores one entry in these preferences.
        awaitUntil(() -> context.getSharedPreferences("asus.preference.faq_zenui", 0).getAll().size() == 1);

        // Restart and resume make home read the preferences again, which clears the badge.
        controller.restart().resume();
        awaitUntil(() -> "".equals(tiles(home).get("ZenUI FAQ")));
    }

    /**
     * A new item's title is a styled Spanned; a cleared one is plain text.
     */
    private static boolean markedNew(Menu menu, int id) {
        return menu.findItem(id).getTitle() instanceof Spanned;
    }

    @Test
    public void eachMenuItemOpensItsScreenAndClearsItsNewMark() {
        MainActivity home = home();
        Menu menu = shadowOf(home).getOptionsMenu();
        // These items are not in the menu at all.
        assertNull(menu.findItem(R.id.action_contact));
        assertNull(menu.findItem(R.id.action_launch_zenui_library));
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(R.id.action_settings, SettingsActivity.class.getName());
        screens.put(R.id.action_forum, com.uservoice.uservoicesdk.activity.PortalActivity.class.getName());
        screens.put(R.id.action_help_us, HelpUsActivity.class.getName());
        screens.put(R.id.action_about, AboutActivity.class.getName());
        screens.put(R.id.action_search, com.uservoice.uservoicesdk.activity.PortalActivity.class.getName());
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            boolean wasNew = markedNew(menu, screen.getKey());
            shadowOf(home).clickMenuItem(screen.getKey());
            assertEquals(screen.getValue(), opened(home));
            // The menu is rebuilt so each click's cleared mark shows.
            home.invalidateOptionsMenu();
            idle();
            menu = shadowOf(home).getOptionsMenu();
            assertFalse(markedNew(menu, screen.getKey()));
            // each item of a version of its own starts new; about is new only with an update, search never
            assertEquals(screen.getKey() != R.id.action_about && screen.getKey() != R.id.action_search, wasNew);
        }
    }

    @Test
    public void rateUsOpensTheStorePageOnlyWhenAStoreIsThere() {
        // Without a store that resolves the details link there is no rate item.
        assertNull(shadowOf(home()).getOptionsMenu().findItem(R.id.action_enjoy));

        Intent storePage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(storePage, store);
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_enjoy);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button opens the store page.
        idle();
        assertEquals(storePage.getDataString(), opened(home));
    }

    @Test
    public void chinaBuildAsksFirstDenyForGoodFinishesAllowLoads() {
        // Marks the build as a China SKU, which asks for network consent first.
        ShadowSystemProperties.override("ro.build.asus.sku", "CN");
        MainActivity home = home();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.cta_msg_use_network), shadowOf(consent).getMessage().toString());
        // No ZenUI updates tile on this build.
        assertFalse(tiles(home).containsKey("ZenUI updates"));
        idle();
        // Nothing is loaded before consent, so News has no badge yet.
        assertEquals("", tiles(home).get("News"));
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitUntil(() -> "2".equals(tiles(home).get("News")));

        MainActivity denied = home();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) shadowOf(again).getView()).setChecked(true);
        // With the box ticked, the denial is kept: the next launch finishes in onCreate.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(denied.isFinishing());
        // the system starts no activity that finished in onCreate
        assertTrue(Robolectric.buildActivity(MainActivity.class).create().get().isFinishing());
    }

    @Test
    public void sevenQuickBannerTapsOpenThePrivacyDialogOnlyWithABugReporter() {
        MainActivity home = home();
        // Seven taps without a bug report receiver open nothing.
        for (int i = 0; i < 7; i++) {
            home.findViewById(R.id.header_layout).performClick();
        }
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        ResolveInfo reporter = new ResolveInfo();
        reporter.activityInfo = new ActivityInfo();
        reporter.activityInfo.packageName = "com.example.bugreport";
        reporter.activityInfo.name = "com.example.bugreport.Receiver";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.teltario.userfeedback.settings.BUG_REPORT"), reporter);
        MainActivity reported = home();
        for (int i = 0; i < 7; i++) {
            reported.findViewById(R.id.header_layout).performClick();
        }
        idle();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirm stays disabled until the checkbox is ticked.
        assertFalse(privacy.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) privacy.findViewById(R.id.i_know_checkbox)).setChecked(true);
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming sends the bug report broadcast.
        assertTrue(shadowOf(context).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.teltario.userfeedback.settings.BUG_REPORT".equals(sent.getAction())));
    }

    @Test
    public void pagingThroughThreeTilePagesKeepsTheRightPages() {
        MainActivity home = home();
        List<MainPageItem> items = new ArrayList<>();
        // Fourteen tiles fill three pages.
        for (int i = 0; i < 14; i++) {
            items.add(MainPageItem.News);
        }
        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setAdapter(new GridViewPagerAdapter(home, items));
        idle();
        // With ViewPager's default of one page kept on each side, page 2 keeps pages 1 and 2, and
        // page 0 keeps pages 0 and 1.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(Arrays.asList(1, 2), pagesIn(pager));
        pager.setCurrentItem(0, false);
        idle();
        assertEquals(Arrays.asList(0, 1), pagesIn(pager));
    }

    private static List<Integer> pagesIn(ViewPager pager) {
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getAdapter().getItemPosition(pager.getChildAt(i)));
        }
        // Sorted because child order does not follow page order.
        pages.sort(null);
        return pages;
    }
}
