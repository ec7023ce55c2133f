/*
 * Receives the new-article count computed for Assistance and forwards it to the activity's UI
 * thread.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.util.NoticesCallback;

class AssistanceNoticesCallback extends NoticesCallback {

    final MainActivity activity;

    AssistanceNoticesCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewArticlesCalcComplete(final int newArticlesCount) {
        // Each result gets its own AssistanceBadgeUpdater, so every UI change runs on the UI
        // thread whatever thread delivers the count.
        activity.runOnUiThread(new AssistanceBadgeUpdater(this, newArticlesCount));
    }
}
