/*
 * Stand-in for the boost service of the TaskWidget app (com.teltario.taskwidget, action
 * com.teltario.quickclean.BoostServer), which Diagnosis binds. It belongs to another app: runs and tests
 * register it through Robolectric, never in this app's manifest.
 */
package com.teltario.taskwidget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.teltario.boost.BoostStub;
import com.teltario.boost.IBoostCallback;

public class BoostService extends Service {
  private final RemoteCallbackList<IBoostCallback> callbacks = new RemoteCallbackList<>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private long memoryBefore;
  private long memoryAfter;
  private boolean boosting;

  private final BoostStub binder = new BoostStub() {
    public IBinder asBinder() {
      return this;
    }

    public void registerCallback(IBoostCallback callback) {
      callbacks.register(callback);
    }

    public void unregisterCallback(IBoostCallback callback) {
      callbacks.unregister(callback);
    }

    /** Reads the available memory and starts a boost, as the Boost button expects. */
    public long getMemoryBefore() {
      memoryBefore = availableMemory();
      if (!boosting) {
        boosting = true;
        handler.post(BoostService.this::boost);
      }
      return memoryBefore;
    }

    public long getMemoryAfter() {
      return availableMemory();
    }

    public long getMemoryFreed() {
      return Math.max(0, memoryAfter - memoryBefore);
    }

    public boolean isBoosting() {
      return boosting;
    }

    public long getFreedSize(boolean flag) {
      return getMemoryFreed();
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  private long availableMemory() {
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
    return info.availMem;
  }

  /** Kills the background processes of other apps, then reports the freed memory to the callbacks. */
  private void boost() {
    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    if (am.getRunningAppProcesses() != null) {
      for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
        if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && process.pkgList != null) {
          for (String pkg : process.pkgList) {
            am.killBackgroundProcesses(pkg);
          }
        }
      }
    }
    memoryAfter = availableMemory();
    boosting = false;
    long freed = Math.max(0, memoryAfter - memoryBefore);
    int n = callbacks.beginBroadcast();
    for (int i = 0; i < n; i++) {
      try {
        callbacks.getBroadcastItem(i).onBoostCompleted(freed);
      } catch (RemoteException e) {
        // the caller is gone
      }
    }
    callbacks.finishBroadcast();
  }
}
