package com.teltario.userfeedback;

import static com.teltario.userfeedback.AssistanceTest.shownArticle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.teltario.userfeedback.util.CheckNewsTask;
import com.teltario.userfeedback.util.NoticesCallback;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * News and app-list screens against the replacement server's articles and a set of fake installed
 * packages.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndAppListTest extends ReplacementServerTest {

    /**
     * The first-time-read badge of one article row.
     */
    private static View badge(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.article_first_time_read_badge);
    }

    private NoAnimNewsActivity news() {
        NoAnimNewsActivity news = Robolectric.buildActivity(NoAnimNewsActivity.class).setup().get();
        RecyclerView list = news.findViewById(R.id.recycler_view);
        // Articles load asynchronously. The server data holds two.
        awaitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("New camera filters", text(row(list, 0), R.id.article_title));
        return news;
    }

    @Test
    public void newsShowsUnreadBadgesThatReadingOrSetAllReadClears() {
        NoAnimNewsActivity news = news();
        RecyclerView list = news.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, badge(list, 0).getVisibility());

        row(list, 0).performClick();
        assertEquals("New camera filters", shownArticle(news));
        news.onBackPressed();
        // Lets the back press finish before the list is looked up again.
        idle();
        RecyclerView shown = news.findViewById(R.id.recycler_view);
        assertEquals(View.INVISIBLE, badge(shown, 0).getVisibility());
        assertEquals(View.VISIBLE, badge(shown, 1).getVisibility());

        // Set-all-read clears the remaining badge on the list already shown.
        shadowOf(news).clickMenuItem(R.id.menu_set_to_read);
        assertEquals(View.INVISIBLE, badge(shown, 1).getVisibility());
    }

    @Test
    @Config(qualifiers = "fr")
    public void emptyLocalisedNewsTopicFallsBackToTheEnglishOne() {
        // the home's count takes the list's fallback: two new before the list was shown, none after
        int[] unread = {-1};
        NoticesCallback count = new NoticesCallback() {
            @Override
            public void onNewArticlesCalcComplete(int no) {
                unread[0] = no;
            }
        };
        AsyncTaskUtil.executeInParallel(new CheckNewsTask(context, count, true));
        // Before the list has been shown, both articles count as new.
        awaitUntil(() -> unread[0] == 2);
        news();
        // booked under the French topic, shown from the English one
        assertTrue(context.getSharedPreferences("asus.preference.faq_31", 0)
                .getBoolean("read_article_for_badge_count_401", false));
        AsyncTaskUtil.executeInParallel(new CheckNewsTask(context, count, true));
        // After the list has been shown once, the count drops to 0.
        awaitUntil(() -> unread[0] == 0);
    }

    /**
     * versionName is derived, for example "1.3" for code 3.
     */
    private void install(String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Category titles and app names, as the list shows them. */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes every row fresh. Category rows carry a title, and the
            // others hold a group of app entries.
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.category_title) != null) {
                texts.add(text(row, R.id.category_title));
            } else {
                ViewGroup apps = row.findViewById(R.id.app_lists);
                for (int j = 0; j < apps.getChildCount(); j++) {
                    texts.add(text(apps.getChildAt(j), R.id.title));
                }
            }
        }
        return texts;
    }

    private AppListActivity appList() {
        install("com.teltario.camera", "ASUS Camera", 3);
        install("com.teltario.gallery", "Gallery", 3);
        install("com.teltario.music", "Music", 3);
        // Calculator (version 1) and the com.example package are installed but absent from every
        // expected list.
        install("com.teltario.calculator", "Calculator", 1);
        install("com.example.notes", "Notes", 3);
        AppListActivity appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
        ListView list = appList.findViewById(R.id.list);
        awaitUntil(() -> list.getAdapter() != null);
        return appList;
    }

    @Test
    public void appListGroupsTheInstalledWhitelistedAppsAndSearchNarrowsIt() {
        AppListActivity appList = appList();
        ListView list = appList.findViewById(R.id.list);
        // Category titles each followed by their apps.
        assertEquals(Arrays.asList("Multimedia", "Music", "Photography", "Camera", "Gallery", "Others", "ZenUI"),
                shown(list));

        SearchView search = (SearchView) shadowOf(appList).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Categories with no matching app drop out with their apps.
        search.setQuery("gal", false);
        awaitUntil(() -> shown(list).equals(Arrays.asList("Photography", "Gallery")));
        search.setQuery("zebra", false);
        awaitUntil(() -> shown(list).isEmpty());
    }

    @Test
    public void tappedAppOpensItsPortalAndMovesUpAsMostUsed() {
        AppListActivity appList = appList();
        ListView list = appList.findViewById(R.id.list);
        // Position 3 is the app group under "Photography". Its child 1 is Gallery.
        ViewGroup photography = list.getAdapter().getView(3, null, list).findViewById(R.id.app_lists);
        photography.getChildAt(1).performClick();

        Intent portal = shadowOf(appList).getNextStartedActivity();
        assertEquals(PortalActivity.PORTAL, portal.getType());
        // The portal is configured with the tapped app's package and that package's topic id
        // resource.
        assertEquals("com.teltario.gallery", UserVoice.getConfig().getAppId());
        assertEquals(context.getResources().getInteger(R.integer.topic_id_com_teltario_gallery), UserVoice.getConfig().getTopicId());
        ListView shownList = appList.findViewById(R.id.list);
        // A "Most used" section with Gallery comes first. The rest of the list is unchanged.
        assertEquals(Arrays.asList("Most used", "Gallery", "Multimedia", "Music", "Photography", "Camera", "Gallery",
                "Others", "ZenUI"), shown(shownList));
    }
}
