/*
 * Push message record persisted by Sugar ORM in table message_v1, with messageId kept unique.
 * Besides plain getters and setters, it turns its stored fields into actions. It parses the intent
 * string and dispatches it as a service, broadcast or activity. It resolves its small icon from
 * app resources and loads its large icon from a URL or an application icon. It also maps the
 * notification type string to MessageType.
 */
package com.teltario.push.messagemgr.bean;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.teltario.push.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

@Table(name = "message_v1")
public class Message extends SugarRecord {

    private static final String TAG = Message.class.getName();

    @Unique
    private String messageId;
    private String title;
    private String message;
    private String packageName;
    private String intentString;
    private String largeIconUrl;
    private String smallIconResourceName;
    private String notificationType;
    private String notificationActionType;
    private String bigImageUrl;
    private String intentActionType;
    /**
     * MessageLoader queries sort on this column to list the newest messages first.
     */
    private Date time;

    /**
     * Values compared against intentActionType in startIntent; any other value, including null,
     * starts an activity.
     */
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_BROADCAST = "broadcast";
    public static final String TYPE_ACTIVITY = "activity";

    /**
     * Parsing is delegated to Util.parseIntent; startIntent treats a null return as nothing to
     * launch.
     */
    public Intent getIntent(Context context) {
        return Util.parseIntent(context, getIntentString());
    }

    /**
     * Dispatch is chosen by intentActionType: "service" starts a service, "broadcast" sends a
     * broadcast, anything else starts an activity. Nothing happens when the intent string parses
     * to null.
     */
    public void startIntent(Context context) {
        Intent intent = getIntent(context);
        if (intent != null) {
            String intentActionType = getIntentActionType();
            if (TextUtils.equals(intentActionType, TYPE_SERVICE)) {
                Log.d(TAG, "startService");
                context.startService(intent);
            } else if (TextUtils.equals(intentActionType, TYPE_BROADCAST)) {
                Log.d(TAG, "sendBroadcast");
                context.sendBroadcast(intent);
            } else {
                Log.d(TAG, "startActivity");
                context.startActivity(intent);
            }
        }
    }

    /**
     * Looks the name up as both a drawable and a mipmap in this app's package and prefers the
     * drawable. For example, a name present only as a mipmap gets drawable id 0, so the mipmap id
     * is used. A name found in neither leaves id 0.
     */
    public Bitmap getSmallIconBitmap(Context context) {
        int drawableResId = context.getResources().getIdentifier(getSmallIconResourceName(), "drawable", context.getPackageName());
        int iconResId = context.getResources().getIdentifier(getSmallIconResourceName(), "mipmap", context.getPackageName());

        if (drawableResId != 0) {
            iconResId = drawableResId;
        }

        return BitmapFactory.decodeResource(context.getResources(), iconResId);
    }

    public void loadLargeIcon(Context context, ImageView target) {
        if (TextUtils.isEmpty(getLargeIconUrl())) {
            try {
                String packageName = getPackageName();
                // An empty package name or the literal "none" falls back to this app's own
                // package.
                if (TextUtils.isEmpty(packageName) || packageName.equals("none")) {
                    packageName = context.getPackageName();
                }
                Drawable iconDrawable = context.getPackageManager().getApplicationIcon(packageName);
                // An application icon that is not a BitmapDrawable leaves the view unchanged.
                if (iconDrawable != null && iconDrawable instanceof BitmapDrawable) {
                    target.setImageBitmap(((BitmapDrawable) iconDrawable).getBitmap());
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                // If the named package is not installed, the small icon bitmap is shown instead.
                target.setImageBitmap(getSmallIconBitmap(context));
            }
        } else {
            // With a URL set, the shared ImageLoader loads it asynchronously into target.
            ImageLoader.getInstance().displayImage(getLargeIconUrl(), target);
        }
    }

    public void loadBigPicture(ImageView target) {
        // Uses the same shared ImageLoader that loadLargeIcon uses for URLs.
        ImageLoader.getInstance().displayImage(getBigImageUrl(), target);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Alias of getTime; both return the stored time field.
     */
    public Date getReceivedTime() {
        return time;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getSmallIconResourceName() {
        return smallIconResourceName;
    }

    public void setSmallIconResourceName(String iconName) {
        this.smallIconResourceName = iconName;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String iconUrl) {
        this.largeIconUrl = iconUrl;
    }

    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Derived from notificationType on each call rather than stored.
     */
    public MessageType getMessageType() {
        return MessageType.fromString(getNotificationType());
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getNotificationActionType() {
        return notificationActionType;
    }

    public void setNotificationActionType(String notificationActionType) {
        this.notificationActionType = notificationActionType;
    }

    public String getIntentActionType() {
        return intentActionType;
    }

    public void setIntentActionType(String intentActionType) {
        this.intentActionType = intentActionType;
    }

    public String getIntentString() {
        return intentString;
    }

    public void setIntentString(String intentString) {
        this.intentString = intentString;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public enum MessageType {
        NONE,
        ANNOUNCEMENT,
        TIP,
        PROMOTION,
        EVENT,
        ALERT;

        /**
         * The match is exact and case-sensitive: "alert" maps to ALERT, but "Alert", null or
         * unknown text all map to NONE.
         */
        public static MessageType fromString(String value) {
            if (value != null) {
                switch (value) {
                    case "announcement":
                        return ANNOUNCEMENT;
                    case "tip":
                        return TIP;
                    case "promotion":
                        return PROMOTION;
                    case "event":
                        return EVENT;
                    case "alert":
                        return ALERT;
                }
            }
            return NONE;
        }
    }
}
