package com.teltario.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.teltario.taskwidget.BoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostClientTest {

  @Test
  public void boostReportsFreedMemoryThroughTheBinder() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    info.availMem = 1000L * 1024 * 1024;
    shadowOf(am).setMemoryInfo(info);

    // the boost app's service, registered with the host as Diagnosis.bindBoostService finds it
    Intent intent = new Intent("com.teltario.quickclean.BoostServer").setPackage("com.teltario.taskwidget");
    IBinder service = Robolectric.setupService(BoostService.class).onBind(intent);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
            new ComponentName("com.teltario.taskwidget", BoostService.class.getName()), service);

    final IBoost[] boost = new IBoost[1];
    app.bindService(intent, new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder binder) {
        boost[0] = BoostStub.asInterface(binder);
      }

      public void onServiceDisconnected(ComponentName name) {
      }
    }, Context.BIND_AUTO_CREATE);
    shadowOf(Looper.getMainLooper()).idle();

    final List<Long> completed = new ArrayList<>();
    boost[0].registerCallback(new BoostCallbackStub() {
      public void onBoostCompleted(long result) {
        completed.add(result);
      }
    });

    assertEquals(info.availMem, boost[0].getMemoryBefore());
    assertTrue(boost[0].isBoosting());
    info.availMem += 300L * 1024 * 1024;
    shadowOf(am).setMemoryInfo(info);
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(boost[0].isBoosting());
    assertEquals(info.availMem, boost[0].getMemoryAfter());
    assertEquals(List.of(300L * 1024 * 1024), completed);
  }
}
