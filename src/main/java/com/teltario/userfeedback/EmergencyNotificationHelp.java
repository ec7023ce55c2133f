/*
 * Keeps the ids of emergency notifications that should stay visible as a comma-separated string in
 * a private preferences file, so they can be posted again later. Reposting loads each stored id's
 * message through MessageLoader on a background thread and posts it with enqueueNotification. Each
 * notification's id and its PendingIntent request code come from getNotificationIntegerHash, so
 * posting and cancelling the same message id reach the same notification. Tapping opens
 * NotificationDialogActivity with a bundle of the message fields and a flag that marks it as
 * re-fired.
 */
package com.teltario.userfeedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.database.MessageLoader;
import com.teltario.userfeedback.util.AsyncTaskUtil;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.util.Date;

public class EmergencyNotificationHelp {
    /**
     * Preferences file and key for the stored ids; ids are joined with "," and split on it, so an
     * id containing a comma would be split apart.
     */
    private static final String EMERGENCY_NOTIFICATIONS_FILE = "emergency_notifications";
    private static final String KEY_NOTIFICATIONS_IDS_TO_SHOW = "emergency_notifications_ids_to_show";

    /**
     * Boolean extra set on every intent built by enqueueNotification.
     */
    static final String RE_FIRED_NOTIFICATION = "re_fired_notification";

    /**
     * Keys of the bundle stored under KEY_DATA in the activity intent.
     */
    public static final String KEY_NOTIFICATION_ID = "message_id";
    public static final String KEY_NOTIFICATION_INTENT_ACTION_TYPE = "action_type";
    public static final String KEY_NOTIFICATION_INTENT_ACTION = "action_intent_json";
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_LARGE_ICON_URL = "largeIcon";
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_DATA = "data";

    public static final String KEY_NOTIFICATION_RECEIVED_TIME = "received_time";

    static final String TAG = EmergencyNotificationHelp.class.getSimpleName();

    /**
     * Appends id unless it is already present, and writes only when something changes. For
     * example, stored "a,b" plus "c" becomes "a,b,c", "b" leaves it unchanged, and with nothing
     * stored "c" is saved alone; a null id is ignored.
     */
    public static void saveEmergencyNotification(Context context, String id) {
        if (null == id) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(EMERGENCY_NOTIFICATIONS_FILE, 0);
        SharedPreferences.Editor editor = sp.edit();
        String key = KEY_NOTIFICATIONS_IDS_TO_SHOW;
        String value = sp.getString(key, null);
        boolean addNewId = true;
        if (null != value) {
            String[] ids = value.split(",");
            for (String oldId : ids) {
                // Check alive notification also saved the same id
                if (id.equals(oldId)) {
                    addNewId = false;
                    break;
                }
            }
            if (addNewId) {
                //Add this id to the end of existed value.
                StringBuilder sb = new StringBuilder();
                sb.append(value);
                sb.append(",");
                sb.append(id);
                id = sb.toString();
            } else {
                //Use old value
                id = value;
            }
        }
        if (addNewId) {
            editor.putString(key, id);
            editor.apply();
        }
    }

    /**
     * Rebuilds the list without every entry equal to id; for example "a,b,c" minus "b" gives
     * "a,c". If nothing remains the key is removed rather than stored empty, and with no stored
     * value nothing is written.
     */
    public static void removeEmergencyNotification(Context context, String id) {
        if (null == id) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(EMERGENCY_NOTIFICATIONS_FILE, 0);
        SharedPreferences.Editor editor = sp.edit();
        String key = KEY_NOTIFICATIONS_IDS_TO_SHOW;
        String value = sp.getString(key, null);
        StringBuilder sb = new StringBuilder();
        if (null != value) {
            for (String oldId : value.split(",")) {
                // Check alive notification also saved the same id
                if (id.equals(oldId)) {
                    //Get the same one, it is skipped when re-saving
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(oldId);
            }
            if (sb.length() > 0) {
                editor.putString(key, sb.toString());
            } else {
                //If remove it and string builder is empty, remove value in shared preferences directly.
                editor.remove(key);
            }
            editor.apply();
        }
    }

    /**
     * Starts one parallel background task per stored id; ids whose message loads as null are
     * skipped and stay in the stored list.
     */
    public static void reFireSavedEmergencyNotification(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(EMERGENCY_NOTIFICATIONS_FILE, 0);
        String ids = sp.getString(KEY_NOTIFICATIONS_IDS_TO_SHOW, null);
        if (null != ids) {
            String[] idArray = ids.split(",");
            if (idArray.length > 0) {
                for (final String id : idArray) {
                    AsyncTaskUtil.executeInParallel(new AsyncTask<Void, Void, Message>() {
                        @Override
                        protected final Message doInBackground(Void... params) {
                            // Called inside each task before loading, so every task initialises
                            // MessageLoader before it reads.
                            MessageLoader.init(context);
                            return MessageLoader.loadMessage(id);
                        }

                        @Override
                        protected final void onPostExecute(Message message) {
                            super.onPostExecute(message);

                            if (null != message) {
                                String title = message.getTitle();
                                String content = message.getMessage();
                                String iconUrl = message.getLargeIconUrl();
                                String actionString = message.getIntentString();
                                String actionType = message.getNotificationActionType();
                                Date receivedTime = message.getReceivedTime();
                                LogUtils.d(TAG, "Enqueue notification", id);
                                enqueueNotification(context, id, title, content, iconUrl, actionString, actionType, receivedTime);
                            }
                        }

                    });
                }
            }
        }
    }


    /**
     * Posts a high-priority notification with a custom expanded layout; the expanded button and
     * the main content share one PendingIntent. A null timeTag is replaced by the current time,
     * which then sets both the shown time and the notification's when value.
     */
    public static void enqueueNotification(Context context, String messageId, String title, String message, String largeIcon, String actionString, String actionType, Date timeTag) {
        if (null == timeTag) {
            timeTag = new Date (System.currentTimeMillis());
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_emergency_layout);
        contentView.setTextViewText(R.id.message_title, title);
        contentView.setTextViewText(R.id.message_content, message);
        contentView.setTextViewText(R.id.message_time, DateFormat.getTimeFormat(context).format(timeTag));
        String buttonText=context.getResources().getString(R.string.btn_emergency_detail);
        contentView.setTextViewText(R.id.btn_emergency, buttonText);

        Intent intent = new Intent();
        intent.setClassName("com.teltario.userfeedback", "com.teltario.userfeedback.NotificationDialogActivity");
        intent.putExtra(RE_FIRED_NOTIFICATION, true);
        Bundle dataBundle = new Bundle();
        dataBundle.putString(KEY_NOTIFICATION_ID, messageId);
        dataBundle.putString(KEY_NOTIFICATION_TITLE, title);
        dataBundle.putString(KEY_NOTIFICATION_MESSAGE, message);
        dataBundle.putString(KEY_NOTIFICATION_LARGE_ICON_URL, largeIcon);
        dataBundle.putString(KEY_NOTIFICATION_INTENT_ACTION, actionString);
        dataBundle.putString(KEY_NOTIFICATION_INTENT_ACTION_TYPE, actionType);
        dataBundle.putLong(KEY_NOTIFICATION_RECEIVED_TIME, timeTag.getTime());
        intent.putExtra(EmergencyNotificationHelp.KEY_DATA, dataBundle);

        // Launches the dialog activity in a new task and clears any task it already had.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Used both as the notification id and as the request code, so different message ids get
        // separate PendingIntents, while reposting the same id replaces that notification and,
        // through FLAG_UPDATE_CURRENT, updates its intent extras.
        int notificationId = getNotificationIntegerHash(messageId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.btn_emergency, pendingIntent);

        Notification notification = new NotificationCompat.Builder(context).setContentIntent(pendingIntent).
                setSmallIcon(R.drawable.ic_dialog_alert_holo_light).
                setContentTitle(title).
                setContentText(message).
                setWhen(timeTag.getTime()).
                setPriority(Notification.PRIORITY_HIGH).
                setAutoCancel(true).
                setOngoing(true).
                build();
        // Assigned after build so the custom layout is used as the expanded view.
        notification.bigContentView = contentView;
        NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            nM.notify(notificationId, notification);
        } catch (Exception e) {
            LogUtils.w(TAG, "Unable to enqueue notification!", e);
        }
    }

    /**
     * Cancels the notification posted for messageId by recomputing the same hash; errors from the
     * notification manager are logged, not thrown.
     */
    public static void cancelNotification(Context context, String messageId) {
        NotificationManager nM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = getNotificationIntegerHash(messageId);
        try {
            nM.cancel(notificationId);
        } catch (Exception e) {
            LogUtils.w(TAG, "Unable to cancel notification!", e);
        }
    }

    /**
     * Equal message ids always give equal results, which enqueue and cancel rely on; a null
     * messageId throws a NullPointerException.
     */
    public static int getNotificationIntegerHash(String messageId) {
        return Math.abs(messageId.hashCode());
    }
}
