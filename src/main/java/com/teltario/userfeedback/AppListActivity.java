/*
 * Single-fragment host for the app list. The fragment is added only on a fresh start, because
 * after recreation the fragment manager restores the existing one.
 */
package com.teltario.userfeedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.teltario.userfeedback.fragment.AppListFragment;

/**
 * Hosts the ZenUI app list.
 */
public class AppListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, AppListFragment.create()).commit();
        }
    }
}
