/*
 * Background job that loads the large icon and then the big picture synchronously through the
 * shared image loader. It passes each non-null bitmap to the listener and finally posts a
 * completion runnable to the given handler.
 */
package com.teltario.push.receiver;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;

final class ImageLoadTask implements Runnable {
    final ImageLoadListener callback;
    private String largeIconUrl;
    private String bigPictureUrl;
    private Handler handler;

    ImageLoadTask(PushNotificationReceiver receiver,
        String largeIconUrl,
        ImageLoadListener callback,
        String bigPictureUrl,
        Handler handler) {
      this.largeIconUrl = largeIconUrl;
		this.callback = callback;
		this.bigPictureUrl = bigPictureUrl;
		this.handler = handler;
    }

    @Override
    public final void run() {
      Bitmap bitmap = ImageLoader.getInstance().loadImageSync(this.largeIconUrl);
      if (bitmap != null) {
        callback.onLargeIconLoaded(bitmap);
      }
      Bitmap bitmapForBigPicture =
          ImageLoader.getInstance().loadImageSync(this.bigPictureUrl);
      if (bitmapForBigPicture != null) {
        callback.onBigPictureLoaded(bitmapForBigPicture);
      }
      // This is posted even when both loads fail, so the listener always gets onImagesReady after
      // any setter calls.
      handler.post(new LoadCompleteRunnable(this));
    }
  }
