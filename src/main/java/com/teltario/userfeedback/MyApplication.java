package com.teltario.userfeedback;

import com.teltario.push.PushApplication;
import com.teltario.push.messagemgr.MessageMgrInit;
import com.teltario.userfeedback.analytic.FirebaseAnalyticManager;
import com.teltario.userfeedback.util.UserFeedbackUtil;
import com.uservoice.uservoicesdk.UserVoice;

/**
 * The app's Application: the push library's start-up work (Sugar, meta-data and Play Services checks), the
 * message store and image loader, and the analytics behind sendEvent and sendScreen.
 */
public class MyApplication extends PushApplication {

    @Override
    public void onCreate() {
        // super.onCreate runs the push library's start-up before the message store and analytics
        // are set up.
        super.onCreate();
        MessageMgrInit.init(this);
        // Must run before sendEvent or sendScreen, since both go through getAnalytics.
        FirebaseAnalyticManager.initAnalytics(this);
        // the SDK's launchers that take only a config (the chat's contact us and search) start from this context
        UserVoice.init(UserFeedbackUtil.getNewConfigInterface(this), this);
    }

    public static void sendEvent(String category, String action, String label, Long value) {
        FirebaseAnalyticManager.getAnalytics().sendEvent(category, action, label);
    }

    /**
     * Same as sendEvent, with the chat event used as the category.
     */
    public static void sendChatEvent(String event, String action, String label, Long value) {
        sendEvent(event, action, label, value);
    }

    /**
     * Only the screen name is sent, with no activity and no class override.
     */
    public static void sendScreen(String screenName) {
        FirebaseAnalyticManager.getAnalytics().setCurrentScreen(null, screenName, null);
    }
}
