/*
 * Runnable that applies a new-article count to the News home item; NewsNoticesCallback creates one
 * per result and hands it to runOnUiThread.
 */
package com.teltario.userfeedback;

import com.teltario.userfeedback.mainpage.MainPageItem;
import com.teltario.userfeedback.util.UserFeedbackUtil;

class NewsBadgeUpdater implements Runnable {

    final NewsNoticesCallback callback;
    final int newArticlesCount;

    NewsBadgeUpdater(NewsNoticesCallback callback, int newArticlesCount) {
        this.callback = callback;
        this.newArticlesCount = newArticlesCount;
    }

    @Override
    public void run() {
        // The activity is reached through the callback's field, and the badge is shown before the
        // count reaches updateBadgeHome.
        UserFeedbackUtil.showBadge(callback.activity.mContext);
        callback.activity.updateBadgeHome(MainPageItem.News, newArticlesCount);
    }
}
