package com.teltario.userfeedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.userfeedback.fragment.AssistancePagerFragment;

/**
 * Hosts the Assistance pager (top FAQs, categories); the intent's page_index picks the tab and its article_id
 * opens that article.
 */
public class AssistanceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, AssistancePagerFragment.create(
                    getIntent().getIntExtra(AssistancePagerFragment.KEY_PAGE_IDX, 0),
                    getIntent().getStringExtra(AssistancePagerFragment.KEY_ARTICLE_ID))).commit();
        }
    }
}
