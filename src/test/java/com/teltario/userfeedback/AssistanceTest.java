package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.teltario.atd.smmitest.provider.TestItemProvider;
import com.teltario.push.util.ContainerHolderSingleton;
import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.diagnosis.SmmiTestItem;
import com.teltario.userfeedback.fragment.AssistanceFragment;
import com.teltario.userfeedback.fragment.AssistancePagerFragment;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.FixedArticlePagerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Assistance screens, with the SMMI test-item provider registered and empty at the start of each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceTest extends ReplacementServerTest {

    /**
     * The SMMI component every test start must target; smmiStarted checks it.
     */
    private static final String SMMI = "com.teltario.atd.smmitest.main.StartByOthers";

    @Before
    public void smmiApp() {
        Robolectric.setupContentProvider(TestItemProvider.class, TestItemProvider.AUTHORITY);
    }

    /** What the SMMI app does once it has found its tests. */
    private void offer(String... names) {
        for (String name : names) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            // One row per name, in the order given.
            context.getContentResolver().insert(TestItemProvider.TEST_ITEMS, values);
        }
    }

    /**
     * setClass keeps the caller's extras and only sets the target.
     */
    private AssistanceActivity assistance(Intent intent) {
        return Robolectric.buildActivity(AssistanceActivity.class, intent.setClass(context, AssistanceActivity.class))
                .setup().get();
    }

    /**
     * Waits for the article pager, which is added under its class name as tag, and returns the
     * current page's title.
     */
    static String shownArticle(FragmentActivity activity) {
        String tag = FixedArticlePagerFragment.class.getName();
        awaitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ViewPager pager = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.pager);
        return pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString();
    }

    /**
     * Consumes the next started intent, so the following call sees the one after it.
     */
    private static Intent smmiStarted(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SMMI, started.getComponent().getClassName());
        return started;
    }

    @Test
    public void topFaqCardsComeByPriorityWithUnreadBadgesThatReadingClears() {
        AssistanceActivity assistance = assistance(new Intent());
        RecyclerView cards = assistance.findViewById(R.id.topfaq_recyclerview);
        // ZenCare's (CSC) top FAQs, not ZenUI's
        awaitUntil(() -> cards.getAdapter().getItemCount() == 2);
        assertEquals("Charge over USB-C", text(row(cards, 0), R.id.date));
        assertEquals("Pair a Bluetooth headset", text(row(cards, 1), R.id.date));
        // New until read: both cards start with the badge shown.
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.new_badge).getVisibility());

        row(cards, 0).performClick();
        assertEquals("Charge over USB-C", shownArticle(assistance));
        // Wait until the read mark is stored before going back, so the refreshed list can see it.
        awaitUntil(() -> UserVoice.isArticleRead(context, "CSC-Pairing&USB", "1002"));
        assistance.onBackPressed();
        idle();
        // Looked up again after going back rather than reusing the earlier reference.
        RecyclerView shown = assistance.findViewById(R.id.topfaq_recyclerview);
        assertEquals(View.INVISIBLE, row(shown, 0).findViewById(R.id.new_badge).getVisibility());
        assertEquals(View.VISIBLE, row(shown, 1).findViewById(R.id.new_badge).getVisibility());

        // Marks the remaining card read both on screen and in the UserVoice store.
        shadowOf(assistance).clickMenuItem(R.id.action_set_all_read);
        assertEquals(View.INVISIBLE, row(shown, 1).findViewById(R.id.new_badge).getVisibility());
        assertTrue(UserVoice.isArticleRead(context, "CSC-Pairing&USB", "1001"));
    }

    @Test
    public void articleIdInTheIntentOpensThatArticleTopFaqOrNot() {
        assertEquals("Pair a Bluetooth headset",
                shownArticle(assistance(new Intent().putExtra(AssistancePagerFragment.KEY_ARTICLE_ID, "1001"))));
        // not a top FAQ: fetched on its own, and the server counts the read
        assertEquals("Move files to a computer",
                shownArticle(assistance(new Intent().putExtra(AssistancePagerFragment.KEY_ARTICLE_ID, "1003"))));
        // Opening an article that is not a top FAQ records a read on the server as well.
        assertTrue(server.data.getAsJsonObject("knowledgebase").getAsJsonArray("reads").toString().contains("1003"));
    }

    /**
     * Opens page 1, the category list, and taps a row by the enum's ordinal, so the list must keep
     * the enum order.
     */
    private ArrayList<String> categoryTests(AssistanceFragment.Category category) {
        AssistanceActivity assistance = assistance(new Intent().putExtra(AssistancePagerFragment.KEY_PAGE_IDX, 1));
        ListView categories = assistance.findViewById(R.id.all_phone_listView);
        awaitUntil(() -> categories.getAdapter() != null);
        // a phone without a keyboard dock
        assertEquals(AssistanceFragment.Category.getPhoneList(false).size(), categories.getAdapter().getCount());
        categories.getAdapter().getView(category.ordinal(), null, categories).performClick();
        Intent opened = shadowOf(assistance).getNextStartedActivity();
        assertEquals(AssistanceCategoryActivity.class.getName(), opened.getComponent().getClassName());
        // The test names handed to the category screen.
        return opened.getStringArrayListExtra("test_items");
    }

    @Test
    public void categoriesGetTheProvidersTestsMinusTheDisabledOnes() {
        offer("BoardMic_Test", "Speaker_Test", "Display_Test", "Touch_Test");
        // by default Display and Touch are off
        assertEquals(Arrays.asList("BoardMic_Test", "Speaker_Test"), categoryTests(AssistanceFragment.Category.sound));

        // Held in an array so the container below sees later changes; matching ignores case and
        // the space after the comma.
        String[] disabled = {"speaker_test, Touch_Test"};
        // Any key other than DisabledSmmiTestItems gets "".
        ContainerHolderSingleton.setContainerHolder(new ContainerHolder() {
            @Override
            public Container getContainer() {
                return new Container() {
                    @Override
                    public String getString(String key) {
                        return "DisabledSmmiTestItems".equals(key) ? disabled[0] : "";
                    }
                };
            }
        });
        // Once the container names disabled items, the default list no longer applies, so
        // Display_Test is back.
        assertEquals(Arrays.asList("Display_Test"), categoryTests(AssistanceFragment.Category.displaytouch));
        assertEquals(Arrays.asList("BoardMic_Test"), categoryTests(AssistanceFragment.Category.sound));
        // a single item, without a comma
        disabled[0] = "Speaker_Test";
        assertEquals(Arrays.asList("BoardMic_Test"), categoryTests(AssistanceFragment.Category.sound));
    }

    @Test
    public void emptyProviderIsAskedToInitialiseThenReadAgain() {
        AssistanceActivity assistance = assistance(new Intent().putExtra(AssistancePagerFragment.KEY_PAGE_IDX, 1));
        // With an empty provider the page asks SMMI to initialise its test items.
        awaitUntil(() -> shadowOf(assistance).peekNextStartedActivity() != null);
        assertEquals("InitTestItem", smmiStarted(assistance).getStringExtra("TestItem"));
        // Stands in for SMMI filling the provider; the category list must read it again.
        offer("Vibrator_Test");

        ListView categories = assistance.findViewById(R.id.all_phone_listView);
        awaitUntil(() -> categories.getAdapter() != null);
        categories.getAdapter().getView(AssistanceFragment.Category.system.ordinal(), null, categories).performClick();
        assertEquals(Arrays.asList("Vibrator_Test"),
                shadowOf(assistance).getNextStartedActivity().getStringArrayListExtra("test_items"));
    }

    @Test
    public void categoryShowsItsTestsThenItsFaqAndATapStartsTheTest() {
        AssistanceCategoryActivity.start(context, AssistanceFragment.Category.sound,
                Arrays.asList(SmmiTestItem.BoardMic_Test, SmmiTestItem.Speaker_Test));
        // start() only sends the intent; the activity is built from the intent it sent.
        AssistanceCategoryActivity category = Robolectric.buildActivity(AssistanceCategoryActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        RecyclerView list = category.findViewById(R.id.uv_portal_list);
        // Four rows: the two tests first, the category's FAQ article last.
        awaitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(category.getString(R.string.TestItem_BoardMic_Test), text(row(list, 0), R.id.txt_title));
        assertEquals("Fix a quiet speaker", text(row(list, 3), R.id.articleTitle));

        // Row 1 is the second test passed in, Speaker_Test.
        row(list, 1).performClick();
        assertEquals("Speaker_Test", smmiStarted(category).getStringExtra("TestItem"));
    }

    @Test
    public void deviceExamineListsTheTestsAndStartsOne() {
        offer("GSensor_Test", "Keypad_Test", "Vibrator_Test");
        DeviceExamineActivity examine = Robolectric.buildActivity(DeviceExamineActivity.class).setup().get();
        RecyclerView list = examine.findViewById(R.id.uv_portal_list);
        awaitUntil(() -> list.getAdapter() != null);
        // Three tests offered, two listed, with Vibrator_Test second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(examine.getString(R.string.TestItem_Vibrator_Test), text(row(list, 1), R.id.txt_title));
        row(list, 1).performClick();
        assertEquals("Vibrator_Test", smmiStarted(examine).getStringExtra("TestItem"));
    }
}
