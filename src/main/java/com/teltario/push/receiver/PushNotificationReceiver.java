/*
 * Turns a push-receive broadcast into a stored message and, usually, a system notification. The
 * JSON in the broadcast's "data" extra is flattened into a string bundle, and its action JSON is
 * turned into an intent that must match an installed component. A notification builder is then
 * filled with text, icons and pending intents that route through the proxy service. Images are
 * fetched on a worker thread, and NotificationImageUpdater finishes on the main thread by saving
 * the message and then posting, launching or only logging. Subclasses supply the default icons and
 * may adjust the builder through a hook.
 */
package com.teltario.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.push.analytics.AnalyticsSwitch;
import com.teltario.push.messagemgr.bean.Message;
import com.teltario.push.messagemgr.bean.Message.MessageType;
import com.teltario.push.service.ProxyService;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.push.util.Util;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收GCM推送消息的广播接收器。
 */
public abstract class PushNotificationReceiver extends BroadcastReceiver {
	/**
	 * Also used by NotificationImageUpdater for its log output.
	 */
	final static String TAG = PushNotificationReceiver.class.getName();
	public static final String KEY_PUSH_DATA = "com.parse.Data";
	public static final String KEY_MSG = "message";
	public static final String KEY_TITLE = "title";
    public static final String KEY_LARGE_ICON = "largeIcon";
    public static final String KEY_SMALL_ICON = "smallIcon";
    public static final String KEY_ACTION_INTENT_JSON = "action_intent_json";
    public static final String KEY_BIG_PICTURE = "bigPicture";
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_PROMOTE = "promote";
    public static final String KEY_PROMOTE_URL = "promote_url";
    public static final String KEY_NOTIFY_ACTION_TYPE = "notify_action_type";
    public static final String KEY_PACKAGE_NAME = "package_name";
    public static final String KEY_NOTIFICATION_TYPE = "notification_type";
    public static final String ASUS_SUPPORT_SHOW_NOTIFICATION_DIALOG_ACTION = "com.teltario.userfeedback.action.show_notification_dialog";
    /**
     * Broadcast fired when the user dismisses a notification; the delete intent limits it to this
     * app's package.
     */
    public static final String ACTION_PUSH_DELETE = "com.teltario.push.intent.DELETE";
    public static final String KEY_BIG_TEXT = "bigText";
    /**
     * The value is read as a string: an absent key leaves heads-up display on, and any value other
     * than "true" (case-insensitive) turns it off.
     */
    public static final String KEY_HEADS_UP = "enable_heads_up_notify";

  
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive:" + intent.getAction());
	    // 从推送服务接收到消息时，显示通知
	    if (TextUtils.equals(intent.getAction(), "com.google.android.c2dm.intent.RECEIVE")) {
	    	Bundle extras = intent.getExtras();
            // Logs every extra with its type before parsing.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, String.format("%s %s (%s)", key,  
                    value.toString(), value.getClass().getName()));
            }
	      
	      // The whole payload arrives as one JSON string under "data".
	      String jsonData = intent.getExtras().getString("data");
	      Log.d(TAG, "Receive:"+jsonData);
	      Bundle bundle = getParseJsonToBundle(jsonData);
	      makeNotificationOrFireIntent(context, intent, bundle);
	    }
	}
	
	
	private void makeNotificationOrFireIntent(Context context, Intent intent, Bundle bundle) {
        // Payloads without an action intent JSON are dropped before anything is stored, including
        // a bundle left empty by unparseable JSON.
        if (!bundle.containsKey(KEY_ACTION_INTENT_JSON)) return;
      
        Message message = new Message();
        String id = bundle.getString(KEY_MESSAGE_ID, "");
        message.setMessageId(id);
        message.setTime(new Date());
        
        AnalyticsSwitch.logWarning(context, id);
        String actionJSON = bundle.getString(KEY_ACTION_INTENT_JSON);
        message.setIntentString(actionJSON);
        
        // The notification type decides both the alert path and which per-type push switch applies
        // below.
        String notiType = bundle.getString(KEY_NOTIFICATION_TYPE);
        MessageType messageType = MessageType.fromString(notiType);
        String actionType = "activity";
        boolean isAlert = messageType.equals(MessageType.ALERT);
        Intent actionIntent = null;
        // Alerts ignore the payload's action JSON and always target the notification-dialog
        // action, and their action type stays "activity".
        if (isAlert) {
            actionIntent = getAlertIntent();
        } else {
            // An absent or unknown action type falls through to the activity query below.
            actionType = bundle.getString("action_type", "activity");
            actionIntent = getIntentByJson(context, actionJSON);
        }
        
        message.setIntentActionType(actionType); 
        
        // Both the global switch and the per-type switch must be on; the result becomes the
        // updater's show flag, so with either off the message is still saved but not shown.
        boolean pushEnabled = SharedPreferencesUtil.isPushEnable(context) && SharedPreferencesUtil.isPushEnable(context, messageType);
        // Here the name only means an intent was produced; a null intent skips everything below,
        // so nothing is stored.
        boolean showNotification = actionIntent != null;
        if (showNotification) {
            List<ResolveInfo> info = null;
            PackageManager packageManager = context.getPackageManager();
          
            try {
                // The kind of component queried follows actionType: "service", "broadcast", and
                // anything else as an activity.
                if (TextUtils.equals(actionType, "service")) {
                    info = packageManager.queryIntentServices(actionIntent, PackageManager.GET_SERVICES);
                } else if (TextUtils.equals(actionType, "broadcast")) {
                    info = packageManager.queryBroadcastReceivers(actionIntent, PackageManager.GET_RECEIVERS);
                } else {
                    // If no activity can handle the intent, the app may be promoted instead.
                    //query intent
                    info = packageManager.queryIntentActivities(actionIntent, PackageManager.GET_ACTIVITIES);
                    if (info == null || info.size() <= 0) {
                        // Promotion needs promote="true" (case-insensitive) in the action intent's
                        // extras and a non-empty target package; the original intent is then
                        // swapped for a view intent.
                        String promote = actionIntent.getExtras().getString(KEY_PROMOTE, "false");
                        boolean promoteApp = Boolean.parseBoolean(promote);
                        String promoteUrl = actionIntent.getExtras().getString(KEY_PROMOTE_URL, "");
                        String packageName = actionIntent.getPackage();
                        if (promoteApp && !TextUtils.isEmpty(packageName)) {
                            Uri newUri = null;
                            if (TextUtils.isEmpty(promoteUrl)) {
                                newUri = Uri.parse("market://details?id=" + packageName);
                            } else {
                                newUri = Uri.parse(promoteUrl);
                            }
                            actionIntent = new Intent(Intent.ACTION_VIEW);
                            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            actionIntent.setData(newUri);
                            // The rewritten intent is queried again; if nothing handles it either,
                            // the message is dropped below.
                            info = packageManager.queryIntentActivities(actionIntent, PackageManager.GET_ACTIVITIES);
                        }
                    }
                }
            } catch (Exception e) {
                // The failure is only printed; info stays null or empty and the message is then
                // treated as unresolvable.
                e.printStackTrace();
            }
  
            boolean activityExist = info != null && info.size() > 0;
            if (!activityExist) {
                Log.w(TAG, "No components can resolve this action in the device, just return!");
                return;
            }
          
            // 记录一个消息已经准备显示在通知栏了
            AnalyticsSwitch.logNotice(context, id);
            // Separate random request codes keep the content and delete pending intents apart from
            // each other and from earlier notifications, and FLAG_CANCEL_CURRENT replaces any
            // pending intent that happens to match.
            Random random = new Random();
            
            int pendingIntentCode = random.nextInt();
            int deleteCode = random.nextInt();
          
            // Taps go through the proxy service, which gets the resolved intent, its type, the
            // message id and the original broadcast.
            Intent proxyIntent = new Intent();
            proxyIntent.setClass(context, ProxyService.class);
            proxyIntent.putExtra("action_intent", actionIntent);
            proxyIntent.putExtra("action_type", actionType);
            proxyIntent.putExtra(KEY_MESSAGE_ID, id);
            proxyIntent.putExtra("original_intent", intent);
  
          PendingIntent pendingIntent = PendingIntent.getService(context, pendingIntentCode,
                  proxyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
          
          Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
          deleteIntent.putExtra(KEY_MESSAGE_ID, id);
          deleteIntent.setPackage(context.getPackageName());
          PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(context, deleteCode,
              deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  
          NotificationManager nManager = (NotificationManager) context
              .getSystemService(Context.NOTIFICATION_SERVICE);
  
			String appName = getAppName(context);
			// The title falls back to the app label and the text to "Message"; the big text falls
			// back to the message text.
			String title = bundle.getString(KEY_TITLE, appName);
			String msg = bundle.getString(KEY_MSG, "Message");
			String largeIcon = bundle.getString(KEY_LARGE_ICON, "");
			String smallIcon = bundle.getString(KEY_SMALL_ICON);
			String bigImage = bundle.getString(KEY_BIG_PICTURE);
			String notifyActionType = bundle.getString(KEY_NOTIFY_ACTION_TYPE);
			String packageName = bundle.getString(KEY_PACKAGE_NAME);
	        String bigText = bundle.getString(KEY_BIG_TEXT, msg);
			// An absent or empty package name defaults to this app's own package.
			if (TextUtils.isEmpty(packageName)) {
				packageName = context.getPackageName();
			}
	        boolean headsUpNotification = Boolean.valueOf(bundle.getString(KEY_HEADS_UP, "true"));

			message.setTitle(title);
			message.setMessage(msg);
			message.setSmallIconResourceName(smallIcon);
			message.setLargeIconUrl(largeIcon);
			message.setBigImageUrl(bigImage);
			message.setPackageName(packageName);
			message.setNotificationActionType(notifyActionType);
			message.setNotificationType(notiType);
          
			Notification.Builder builder = new Notification.Builder(
					context);
			// The defaults come from the subclass's icons; the small icon, the large icon and the
			// style may all be replaced below or when images load.
			builder.setSmallIcon(getSmallIcon())
					.setLargeIcon(
							BitmapFactory
									.decodeResource(
										context
										.getResources(),
									getLargeIcon()))
					.setContentTitle(title)
					.setContentText(msg)
					.setContentIntent(pendingIntent)
					.setDeleteIntent(
							pendingIntentDelete)
					.setAutoCancel(true)
					.setTicker(msg).setStyle(
							new  Notification.BigTextStyle()
									.bigText(bigText));
            
	        // Heads-up display is requested through a full-screen intent, and only on API 21 and
	        // later.
	        if (headsUpNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            builder.setFullScreenIntent(pendingIntent, false);
	        }

			// if icon be set, use the icon.
			if (!TextUtils.isEmpty(smallIcon)) {
				// A named icon is looked up as a drawable first, then as a mipmap; getIdentifier
				// returns 0 when nothing matches, and if both are 0 the default icon stays.
				int resId = context.getResources().getIdentifier(
						smallIcon, "drawable",
						context.getPackageName());
				int resMipId = context.getResources().getIdentifier(
						smallIcon, "mipmap",
						context.getPackageName());
				int iconId = resId != 0 ? resId : resMipId;
				if (iconId != 0) {
					builder.setSmallIcon(iconId);
				}
			} else {
				// Without a named icon, the message records the default icon's full resource name
				// instead.
				String smallIconName = 
						context.getResources()
						.getResourceName(getSmallIcon());
				message.setSmallIconResourceName(smallIconName);
			}
          
			// With no large icon URL, the icon of an app whose package is derived from the small
			// icon name is tried instead.
			if (TextUtils.isEmpty(largeIcon)) {
				largeIcon = tryToGetAppIcon(smallIcon, largeIcon, builder,context);
			}
			// The subclass hook runs after all defaults but before images arrive, so a large icon
			// or style it sets can still be replaced by loaded images.
			customNotification(builder);
          
			// pushEnabled becomes the updater's show flag and isAlert its launch-service flag; the
			// builder is not built until both image loads have been tried.
			decodeImage(
							context,
							largeIcon,
							bigImage,
								new NotificationImageUpdater(
										this,
										builder,
										title,
										msg,
										message,
										pushEnabled,
										context,
										id,
										isAlert,
										proxyIntent,
										nManager));
		  }
	}

	/**
	 * Returns the app's label from its application info, or "Title" if the package lookup fails.
	 */
	private String getAppName(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
	    ApplicationInfo ai;
	    try {
	        ai = pm.getApplicationInfo(context.getPackageName(), 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	        ai = null;
	    }
	    return (String) (ai != null ? pm.getApplicationLabel(ai) : "Title");
	}
  
	/**
	 * Resource id of the default small icon; its resource name is also stored when the payload
	 * names no icon.
	 */
	public abstract int getSmallIcon();
    /**
     * Resource id of the bitmap decoded as the default large icon.
     */
    public abstract int getLargeIcon();
	/**
	 * Hook for subclasses to adjust the builder before images load; the default does nothing.
	 */
	public void customNotification(Notification.Builder builder) {
	}
	  
	/**
	 * A null result means no notification and no stored message.
	 */
	private Intent getIntentByJson(Context context, String json) {
		return Util.parseIntent(context, json);
	}

	/**
	 * Copies each top-level JSON member into the bundle as a string, so nested objects and arrays
	 * become their JSON text; a parse error leaves the bundle empty.
	 */
	private Bundle getParseJsonToBundle(String jsonData) {
		Bundle bundle = new Bundle();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonObject.getString(key);
				bundle.putString(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	  
	/**
	 * Starts one worker thread per call. The Handler is bound to the calling thread's looper,
	 * which is the main thread when called from onReceive, so the completion callback returns
	 * there; a null listener skips loading.
	 */
	private void decodeImage(final Context context,
		String largeIconUrl,
		String bigImageUrl,
		ImageLoadListener imageLoadListener) {
		if (imageLoadListener != null) {
	      Handler handler = new Handler();
	      Thread imageThread = 
	          new Thread(new ImageLoadTask(
	              this,
	              largeIconUrl,
	              imageLoadListener,
	              bigImageUrl, handler));
	      imageThread.start();
		}
	}
  
	/**
	 * Drops every "nic_" from the small icon name and turns underscores into dots, so
	 * nic_com_example_app becomes com.example.app. If that app is installed and its icon is a
	 * bitmap, the icon becomes the large icon and null is returned in place of the URL; otherwise
	 * the URL comes back unchanged.
	 */
	private String tryToGetAppIcon(String smallIcon,
	      String largeIcon,
	      Notification.Builder builder,
	      Context context) {
		if (!TextUtils.isEmpty(smallIcon)) {
			String pkg  = smallIcon.replace("nic_", "");
			pkg = pkg.replace("_", ".");
			Log.d(TAG,"PackageName:"+pkg);
			PackageManager pManager = context.getPackageManager();
			try {
				Drawable drawable =	pManager.getApplicationIcon(
					pkg);
				if (drawable != null
						&& drawable instanceof BitmapDrawable) {
					builder.setLargeIcon(
							((BitmapDrawable) drawable)
									.getBitmap());
					largeIcon = null;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return largeIcon;	
	}
  
	/**
	 * Builds the fixed alert intent, marked with an is_alert extra set to true.
	 */
	private Intent getAlertIntent() {
		Intent intent = new Intent(ASUS_SUPPORT_SHOW_NOTIFICATION_DIALOG_ACTION);
		intent.putExtra("is_alert", true);
		return intent;
	}
}
