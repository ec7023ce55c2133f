/*
 * Runs on the handler's thread and tells the task's listener that image loading has finished.
 */
package com.teltario.push.receiver;

final class LoadCompleteRunnable implements Runnable {
    private ImageLoadTask imageTask;
    
    LoadCompleteRunnable(ImageLoadTask imageTask) {
        this.imageTask = imageTask;
      }

      @Override
      public final void run() {
        this.imageTask.callback.onImagesReady();
      }
    }
