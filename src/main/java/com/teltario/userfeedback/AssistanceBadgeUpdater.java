/*
 * Runnable that applies a new-article count to the Assistance home item; AssistanceNoticesCallback
 * creates one per result and hands it to runOnUiThread.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.mainpage.MainPageItem;
import com.teltario.userfeedback.util.UserFeedbackUtil;

class AssistanceBadgeUpdater implements Runnable {

    final AssistanceNoticesCallback callback;
    final int newArticlesCount;

    AssistanceBadgeUpdater(AssistanceNoticesCallback callback, int newArticlesCount) {
        this.callback = callback;
        this.newArticlesCount = newArticlesCount;
    }

    @Override
    public void run() {
        // The activity is reached through the callback's field, and the badge is shown before the
        // count reaches updateBadgeHome.
        UserFeedbackUtil.showBadge(callback.activity.mContext);
        callback.activity.updateBadgeHome(MainPageItem.Assistance, newArticlesCount);
    }
}
