/*
 * Applies downloaded images to a notification builder, then finishes the message by saving it and
 * either starting a service, posting the notification or only logging the id. The two image
 * callbacks run on the loader's worker thread and change the shared builder. onImagesReady runs
 * afterwards on the handler's thread, so the builder already holds every image that loaded when it
 * is built.
 */
package com.teltario.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.teltario.push.analytics.AnalyticsSwitch;
import com.teltario.push.messagemgr.bean.Message;

       final class NotificationImageUpdater implements
      ImageLoadListener {
    private Notification.Builder builder;
    private String title;
    private String summaryText;
    private Message message;
    private boolean showNotification;
    private Context context;
    private String messageId;
    private boolean launchService;
    private Intent intent;
    private NotificationManager notificationManager;

      NotificationImageUpdater(
          PushNotificationReceiver receiver,
            Notification.Builder builder,
            String title,
            String summaryText,
            Message message,
            boolean showNotification,
            Context context,
            String messageId,
            boolean launchService,
            Intent intent,
            NotificationManager notificationManager) {
          this.builder = builder;
          this.title = title;
          this.summaryText = summaryText;
          this.message = message;
          this.showNotification = showNotification;
          this.context = context;
          this.messageId = messageId;
          this.launchService = launchService;
          this.intent = intent;
          this.notificationManager = notificationManager;
        }

        @Override
        public final void onLargeIconLoaded(Bitmap bitmap) {
          this.builder.setLargeIcon(bitmap);
        }

        @Override
        public final void onBigPictureLoaded(Bitmap bitmap) {
          // This replaces any style set earlier, such as the big-text style, so a loaded picture
          // wins over the long text; title and summary are repeated for the expanded view.
          this.builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(
              this.title).setSummaryText(this.summaryText));
        }

        @Override
        public final void onImagesReady() {
        	Log.d(PushNotificationReceiver.TAG, message.getLargeIconUrl());
        	// The message is saved whether or not anything is shown.
        	message.save();
          if (showNotification) {
        	  // launchService carries the alert flag, so alerts start the proxy service directly
        	  // instead of posting a notification.
        	  if (launchService) {
                context.startService(intent);
              } else {
                Notification notification = builder.build();
                // With the fixed id 1, each posted notification replaces any earlier one still
                // shown.
                notificationManager.notify(
                    1,
                    notification);
              }
          } else {
            // With push switched off, only the message id is reported.
            AnalyticsSwitch.logInfo(
            		context,
            		messageId);
          }
      }
    }
