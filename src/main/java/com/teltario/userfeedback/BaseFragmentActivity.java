package com.teltario.userfeedback;

import androidx.fragment.app.FragmentActivity;

/**
 * A screen that asks before it uses the network (the CTA dialog calls back here) and then does its network work.
 */
public class BaseFragmentActivity extends FragmentActivity {

    public void doPositiveClick() {
    }

    public void doNegativeClick() {
    }

    public void doInternetWork() {
    }
}
