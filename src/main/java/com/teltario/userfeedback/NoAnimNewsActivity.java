package com.teltario.userfeedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.userfeedback.fragment.NewsListFragment;

/**
 * Hosts the news list; an article opens over it in the same placeholder.
 */
public class NoAnimNewsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.feedback_fragment_placeholder, NewsListFragment.create()).commit();
        }
    }
}
