/*
 * Receives the new-article count computed for ZenUiFAQ and forwards it to the activity's UI
 * thread.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.util.NoticesCallback;

class ZenUiFaqNoticesCallback extends NoticesCallback {

    final MainActivity activity;

    ZenUiFaqNoticesCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewArticlesCalcComplete(final int newArticlesCount) {
        // Each result gets its own ZenUiFaqBadgeUpdater, so UI changes run on the UI thread
        // whatever thread delivers the count.
        activity.runOnUiThread(new ZenUiFaqBadgeUpdater(this, newArticlesCount));
    }
}
