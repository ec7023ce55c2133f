/*
 * Callbacks for two notification images plus a final completion signal.
 */
package com.teltario.push.receiver;

import android.graphics.Bitmap;

interface ImageLoadListener {
    void onLargeIconLoaded(Bitmap bitmap);
    void onBigPictureLoaded(Bitmap bitmap);
    void onImagesReady();
}
