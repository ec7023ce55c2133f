/*
 * Tests the app's push handling from received data through to the notification, the stored
 * message, the tap and the alert dialog, against the replacement server. push builds a RECEIVE
 * intent whose data extra is a JSON object with the id, type, texts, image addresses on the
 * server, and an action JSON that opens NEWS_URL. That intent is handed straight to
 * UserFeedbackBroadcastReceiver or to the PushMessageReceiver service. stored and posted wait for
 * the message store and the notification manager, because handling finishes off the test thread.
 * Before each test a browser is registered for NEWS_URL, so the VIEW intent built from the action
 * resolves.
 */
package com.teltario.userfeedback.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltario.push.PushManager;
import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.database.MessageLoader;
import com.teltario.push.service.ProxyService;
import com.teltario.stubserver.ReplacementServerTest;
import com.teltario.userfeedback.EmergencyNotificationHelp;
import com.teltario.userfeedback.NotificationDialogActivity;
import com.teltario.userfeedback.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends ReplacementServerTest {

    /**
     * The same string serves as the push's link and as the browser's registered intent data, so
     * they match exactly.
     */
    private static final String NEWS_URL = "https://feedback.example/news/spring";

    private NotificationManager notifications;

    @Before
    public void browserInstalled() {
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // another app that opens the pushes' web links
        ResolveInfo browser = new ResolveInfo();
        // The package and class names are placeholders, enough for the package manager to resolve
        // the VIEW intent.
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(NEWS_URL)), browser);
    }

    private Intent push(String id, String type) throws Exception {
        // Empty class and package names leave only the action and data, so the opened intent
        // resolves through the registered browser.
        JSONObject action = new JSONObject().put("action", Intent.ACTION_VIEW).put("data", NEWS_URL)
                .put("class_name", "").put("package_name", "").put("extras", new JSONObject());
        JSONObject data = new JSONObject().put("message_id", id).put("notification_type", type)
                .put("title", "Spring update").put("message", "The spring update is rolling out")
                .put("largeIcon", server.url() + "/push/images/alert-icon.png")
                .put("bigPicture", server.url() + "/push/images/camera-tips.png")
                .put("action_intent_json", action.toString()).put("push_hash", "hash-" + id);
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data", data.toString());
    }

    private Message stored(String id) {
        awaitUntil(() -> MessageLoader.loadMessage(id) != null);
        return MessageLoader.loadMessage(id);
    }

    private Notification posted() {
        awaitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // Only the first notification is returned; each test sends at most one push.
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void enabledPushIsNotifiedWithItsPictureAndStored() throws Exception {
        new UserFeedbackBroadcastReceiver().onReceive(context, push("m1", "tip"));

        Notification notification = posted();
        assertEquals("Spring update", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The spring update is rolling out", notification.extras.getString(Notification.EXTRA_TEXT));
        // EXTRA_PICTURE is present only when the big picture was downloaded from the server and
        // shown in big-picture style.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Message message = stored("m1");
        assertEquals("Spring update", message.getTitle());
        assertEquals(Message.MessageType.TIP, message.getMessageType());
    }

    @Test
    public void disabledTypeIsStoredButNotShown() throws Exception {
        // The promotion type is turned off before receiving: the message is still stored, but
        // nothing is posted.
        PushManager.getInstance(context).setMessageTypeEnabled(Message.MessageType.PROMOTION, false);
        new UserFeedbackBroadcastReceiver().onReceive(context, push("m2", "promotion"));

        assertEquals("Spring update", stored("m2").getTitle());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tapRunsProxyServiceThatOpensTheLinkAndReportsTheOpening() throws Exception {
        new UserFeedbackBroadcastReceiver().onReceive(context, push("m3", "announcement"));
        // The notification's content intent targets ProxyService rather than the link itself.
        Intent tap = shadowOf(posted().contentIntent).getSavedIntent();
        assertEquals(ProxyService.class.getName(), tap.getComponent().getClassName());

        // Starting the proxy with the saved intent opens the link with the original intent as an
        // extra, and it reports an AppOpened event, carrying the push hash, to the server.
        Robolectric.buildService(ProxyService.class, tap).create().startCommand(0, 1);
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(NEWS_URL, opened.getDataString());
        assertNotNull(opened.getParcelableExtra("original_intent"));
        // server.data records what the app posted; events appear under push once the report is
        // sent.
        awaitUntil(() -> server.data.getAsJsonObject("push").has("events"));
        JsonObject event = server.data.getAsJsonObject("push").getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("AppOpened", event.get("event").getAsString());
        assertEquals("hash-m3", event.get("push_hash").getAsString());
    }

    @Test
    public void alertOpensTheDialogAndComesBackUntilLearnMore() throws Exception {
        new UserFeedbackBroadcastReceiver().onReceive(context, push("m4", "alert"));
        stored("m4");
        // An alert starts ProxyService on arrival, without a tap, and the proxy starts the dialog
        // activity with the custom show action.
        Intent proxy = shadowOf(context).getNextStartedService();
        Robolectric.buildService(ProxyService.class, proxy).create().startCommand(0, 1);
        Intent dialogIntent = shadowOf(context).getNextStartedActivity();
        assertEquals("com.teltario.userfeedback.action.show_notification_dialog", dialogIntent.getAction());

        // left without "Learn more": the alert is posted again, and its button opens the dialog again
        ActivityController<NotificationDialogActivity> first =
                Robolectric.buildActivity(NotificationDialogActivity.class, dialogIntent).setup();
        NotificationDialogActivity dialog = first.get();
        assertEquals("Spring update", ((TextView) dialog.findViewById(R.id.notification_dialog_title)).getText());
        assertEquals("The spring update is rolling out",
                ((TextView) dialog.findViewById(R.id.notification_dialog_message)).getText());
        ImageView icon = dialog.findViewById(R.id.notification_dialog_icon);
        awaitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
        // Destroying the dialog without Learn more posts the alert again, under the integer hash
        // of its id, with re_fired_notification set.
        first.pause().stop().destroy();
        Notification again = shadowOf(notifications).getNotification(EmergencyNotificationHelp.getNotificationIntegerHash("m4"));
        Intent reopen = shadowOf(again.contentIntent).getSavedIntent();
        assertTrue(reopen.getBooleanExtra("re_fired_notification", false));

        NotificationDialogActivity second = Robolectric.buildActivity(NotificationDialogActivity.class, reopen).setup().get();
        assertEquals("Spring update", ((TextView) second.findViewById(R.id.notification_dialog_title)).getText());
        // Opening the re-posted dialog cancels that notification. Learn more then opens the link,
        // finishes the dialog, and empties the emergency_notifications store.
        assertNull(shadowOf(notifications).getNotification(EmergencyNotificationHelp.getNotificationIntegerHash("m4")));
        second.findViewById(R.id.notification_dialog_learn_more_btn).performClick();
        assertEquals(NEWS_URL, shadowOf(context).getNextStartedActivity().getDataString());
        assertTrue(second.isFinishing());
        assertEquals(0, context.getSharedPreferences("emergency_notifications", 0).getAll().size());

        // an alert without its data closes at once
        Intent empty = new Intent(dialogIntent).putExtra("original_intent", new Intent("com.google.android.c2dm.intent.RECEIVE"));
        assertTrue(Robolectric.buildActivity(NotificationDialogActivity.class, empty).setup().get().isFinishing());
    }

    @Test
    public void listenerServiceHandlesAPushLikeTheReceiver() throws Exception {
        // PushMessageReceiver is a service, so the push intent is its start command.
        Robolectric.buildService(PushMessageReceiver.class, push("m5", "event")).create().startCommand(0, 1);

        assertEquals("Spring update", posted().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spring update", stored("m5").getTitle());
    }

    @Test
    public void pushCountsTheUnreadNewsAndShowsTheBadge() throws Exception {
        // Article 401 is marked read before the push arrives; after it, both the badge broadcast
        // and the stored unread total are 1.
        context.getSharedPreferences("asus.preference.faq_30", Context.MODE_PRIVATE).edit()
                .putBoolean("read_article_for_badge_count_401", true).commit();
        new UserFeedbackBroadcastReceiver().onReceive(context, push("m6", "tip"));

        awaitUntil(() -> badgeCount() != null);
        assertEquals(Integer.valueOf(1), badgeCount());
        assertEquals(1, context.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE)
                .getInt("total_unread_article", -1));
        // The push is also posted as a notification.
        posted();
    }

    private Integer badgeCount() {
        // Returns the count from the first badge update broadcast, -1 if that broadcast has no
        // count, and null while none has been sent.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                return intent.getIntExtra("badge_count", -1);
            }
        }
        return null;
    }

    @Test
    public void messageLoaderAnswersNewestFirstAndById() {
        // Three messages saved at 1000, 2000 and 3000 ms, two of them from another package.
        // Newest-first loading gives c, b, a regardless of package, and an unknown id gives null.
        String[][] messages = {{"a", "com.example.mail"}, {"b", "com.teltario.userfeedback"}, {"c", "com.example.mail"}};
        for (int i = 0; i < messages.length; i++) {
            Message message = new Message();
            message.setMessageId(messages[i][0]);
            message.setPackageName(messages[i][1]);
            message.setTime(new Date(1000L * (i + 1)));
            message.save();
        }

        assertEquals(List.of("c", "b", "a"), ids(MessageLoader.loadMessages()));
        assertEquals("com.teltario.userfeedback", MessageLoader.loadMessage("b").getPackageName());
        assertNull(MessageLoader.loadMessage("z"));
    }

    private static List<String> ids(List<Message> messages) {
        return messages.stream().map(Message::getMessageId).toList();
    }
}
