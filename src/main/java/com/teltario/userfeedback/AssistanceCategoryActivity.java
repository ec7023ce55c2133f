/*
 * A category screen is launched through start, which passes the category's enum name and its
 * self-test items as a list of names. onCreate turns these back into items with their resources
 * and picks the FAQ topic from the category and the device type. It then configures the FAQ
 * library with that topic and the screen title, and finally starts the FAQ fragment in the
 * container.
 */
package com.teltario.userfeedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.userfeedback.diagnosis.SmmiTestItem;
import com.teltario.userfeedback.fragment.AssistanceCategoryFAQFragment;
import com.teltario.userfeedback.fragment.AssistanceFragment;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.fragment.FAQFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One Assistance category: its self-tests, then the FAQ of its topic (topic_id_category_<name>, on a pad
 * topic_id_pad_category_<name>).
 */
public class AssistanceCategoryActivity extends FragmentActivity {
    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_TEST_ITEMS = "test_items";

    private List<SmmiTestItem> mTestItemList;

    /**
     * Test items travel as their enum names because the intent carries them as a string list;
     * onCreate rebuilds the items with filterItemsByNameList.
     */
    public static void start(Context context, AssistanceFragment.Category category, List<SmmiTestItem> testItems) {
        ArrayList<String> names = new ArrayList<>();
        for (SmmiTestItem item : testItems) {
            names.add(item.name());
        }
        context.startActivity(new Intent(context, AssistanceCategoryActivity.class)
                .putExtra(EXTRA_CATEGORY, category.name()).putStringArrayListExtra(EXTRA_TEST_ITEMS, names));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws if the extra is missing or names no constant, so this screen expects to
        // be opened through start.
        AssistanceFragment.Category category = AssistanceFragment.Category.valueOf(getIntent().getStringExtra(EXTRA_CATEGORY));
        setTitle(category.getDisplayNameResId());
        mTestItemList = SmmiTestItem.filterItemsByNameList(getIntent().getStringArrayListExtra(EXTRA_TEST_ITEMS));
        SmmiTestItem.fillupResourceId(this, mTestItemList);
        // With voice this gives "category_" plus the name; without it, "pad_category_" plus the
        // name. For a category named X, that is category_X or pad_category_X.
        String topic = (UserFeedbackUtil.hasVoice() ? "" : "pad_") + "category_" + category.name();
        // The FAQ configuration has to be in place before the FAQ fragment starts below. It uses
        // the title that was set from the category above.
        UserVoice.init(UserFeedbackUtil.getZenUIConfigInterface(this, topic, null, false, getTitle().toString(),
                getPackageName()), this);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            // On recreation the fragment manager restores the FAQ fragment, so a new one is
            // started only on a fresh start.
            FAQFragment.startFAQFragment(this, AssistanceCategoryFAQFragment.class, R.id.container, 1);
        }
    }

    public List<SmmiTestItem> getTestItemList() {
        return mTestItemList;
    }
}
