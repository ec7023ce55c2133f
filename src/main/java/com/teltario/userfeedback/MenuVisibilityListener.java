/*
 * Forwards action bar menu visibility changes to the activity, acting only when the menu opens.
 */
package com.teltario.userfeedback;

import android.app.ActionBar;

class MenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {

    final MainActivity activity;

    MenuVisibilityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        // A false value, meaning the menu closed, is ignored.
        if (isVisible) {
            activity.doOnMenuVisible();
        }
    }
}
