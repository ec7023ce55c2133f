/*
 * Receives the new-article count computed for News and forwards it to the activity's UI thread.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.util.NoticesCallback;

class NewsNoticesCallback extends NoticesCallback {

    final MainActivity activity;

    NewsNoticesCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewArticlesCalcComplete(final int newArticlesCount) {
        // Each result gets its own NewsBadgeUpdater, so UI changes run on the UI thread whatever
        // thread delivers the count.
        activity.runOnUiThread(new NewsBadgeUpdater(this, newArticlesCount));
    }
}
