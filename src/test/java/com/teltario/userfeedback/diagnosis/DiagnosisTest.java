/*
 * Robolectric tests for the Diagnosis screen's memory, battery and storage gauges and its boost,
 * power-saver, auto-start, tip and menu actions. device builds the host around the screen: it
 * binds the boost intent to a real BoostService, installs the system UI and power-saver packages,
 * registers the two outside activities, and fixes the data directory's block counts. Each test
 * then sets the available memory and calls diagnosis, which sends a sticky battery broadcast,
 * builds the activity and runs settle. settle lets the animations and worker threads finish before
 * the gauges are read. Memory expectations are worked out from the total that deviceMemory reads
 * from /proc/meminfo.
 */
package com.teltario.userfeedback.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.taskwidget.BoostService;
import com.teltario.userfeedback.AboutActivity;
import com.teltario.userfeedback.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    /**
     * These component names are used both to register the activities in device and to remove them
     * in the test that needs them absent.
     */
    private static final ComponentName MOBILE_MANAGER =
            new ComponentName("com.teltario.mobilemanager", "com.teltario.mobilemanager.MainActivity");
    private static final ComponentName POWER_SAVER =
            new ComponentName("com.teltario.powersaver", "com.teltario.powersaver.PowerSaverSettings");

    private Context context;
    /**
     * The controller is kept so the boost test can pause and resume the same activity instance.
     */
    private ActivityController<Diagnosis> controller;

    /** The host's part: the boost app, the other apps, the storage and the memory the device reports. */
    @Before
    public void device() {
        context = RuntimeEnvironment.getApplication();
        // The screen's bind call for this explicit intent is answered with the binder of a real
        // BoostService, so memory figures and boosting go through it.
        Intent boost = new Intent("com.teltario.quickclean.BoostServer").setPackage("com.teltario.taskwidget");
        IBinder service = Robolectric.setupService(BoostService.class).onBind(boost);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(boost,
                new ComponentName("com.teltario.taskwidget", BoostService.class.getName()), service);
        // Installing these packages makes the screen's checks for them succeed.
        for (String pkg : new String[] {"com.android.systemui", "com.teltario.powersaver"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(MOBILE_MANAGER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(POWER_SAVER);
        // 4096-byte blocks: 1000 in all, 250 free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
    }

    private static long deviceMemory() throws Exception {
        // The first line of /proc/meminfo has the form "MemTotal: N kB". Splitting on whitespace
        // puts N at index 1, and multiplying by 1024 turns kB into bytes, so 16384 kB gives
        // 16777216.
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            return Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024L;
        }
    }

    private void available(long bytes) {
        // Only availMem is set, and the ActivityManager shadow returns it from getMemoryInfo.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private Diagnosis diagnosis(int batteryLevel) {
        // The broadcast is sticky, so the activity reads it when it registers for battery changes.
        // A scale of 100 makes the level equal to the percentage.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel).putExtra(BatteryManager.EXTRA_SCALE, 100));
        controller = Robolectric.buildActivity(Diagnosis.class).setup();
        settle();
        return controller.get();
    }

    /** The gauges' animation (delayed posts and worker threads) runs to its end. */
    private static void settle() {
        // The loop advances the main looper clock 20 ms at a time and also sleeps 20 ms in real
        // time, so delayed posts and background threads both progress, about 200 rounds in 4
        // seconds. A single idle would not wait for the threads.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int gauge(Diagnosis diagnosis, int id) {
        return ((ProgressBar) diagnosis.findViewById(id)).getProgress();
    }

    @Test
    public void gaugesShowMemoryFromTheBoostServiceBatteryAndStorage() throws Exception {
        long total = deviceMemory();
        available(total / 4);
        Diagnosis diagnosis = diagnosis(80);
        // The memory gauge shows the used percentage, (total − available) × 100 / total: with a
        // quarter available that is 75. Storage with 250 free blocks of 1000 is also 75 percent
        // used.
        assertEquals((int) ((total - total / 4) * 100 / total), gauge(diagnosis, R.id.memory_progress));
        assertEquals(80, gauge(diagnosis, R.id.battery_progress));
        assertEquals(75, gauge(diagnosis, R.id.storage_progress));
        assertEquals("Memory", ((TextView) diagnosis.findViewById(R.id.memory_info)).getText().toString());
        assertEquals("Battery", ((TextView) diagnosis.findViewById(R.id.battery_info)).getText().toString());
        assertEquals("Storage", ((TextView) diagnosis.findViewById(R.id.storage_info)).getText().toString());
    }

    @Test
    public void boostStartsTheBoostAndTheMemoryGaugeIsRefreshedAfterIt() throws Exception {
        long total = deviceMemory();
        available(total / 4);
        Diagnosis diagnosis = diagnosis(80);
        diagnosis.findViewById(R.id.boost_image).performClick();
        // After boost is tapped, isBoosting stays true until the screen resumes.
        assertTrue(diagnosis.isBoosting());
        // the boost app frees memory while its screen is on top
        available(total / 2);
        // Going through pause and resume makes the screen reread memory. With half the memory now
        // available, the gauge settles at 50.
        controller.pause().resume().postResume();
        settle();
        assertEquals((int) ((total - total / 2) * 100 / total), gauge(diagnosis, R.id.memory_progress));
    }

    @Test
    public void powerSaverAtALowBatteryKeepsTheCheckTimeAndOpensItsSettings() throws Exception {
        available(deviceMemory() / 2);
        // A battery level of 20 counts as low. Tapping power saver opens its settings and stores
        // the check time under last_time_check_power.
        Diagnosis diagnosis = diagnosis(20);
        diagnosis.findViewById(R.id.powersaver_image).performClick();
        assertEquals("com.teltario.powersaver.PowerSaverSettings",
                shadowOf(diagnosis).getNextStartedActivity().getComponent().getClassName());
        assertTrue(context.getSharedPreferences("asus.preference.userfeedback", Context.MODE_PRIVATE)
                .getLong("last_time_check_power", 0) > 0);
    }

    @Test
    public void autoStartOpensTheMobileManager() throws Exception {
        available(deviceMemory() / 2);
        Diagnosis diagnosis = diagnosis(80);
        diagnosis.findViewById(R.id.autostart_image).performClick();
        assertEquals(MOBILE_MANAGER, shadowOf(diagnosis).getNextStartedActivity().getComponent());
    }

    @Test
    public void autoStartAndPowerSaverWithoutTheirAppsOpenNothing() throws Exception {
        shadowOf(context.getPackageManager()).removeActivity(MOBILE_MANAGER);
        shadowOf(context.getPackageManager()).removeActivity(POWER_SAVER);
        // With checkActivities on, starting an activity that does not resolve throws, so the
        // screen must check for the removed apps before starting anything, and no start is
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        available(deviceMemory() / 2);
        Diagnosis diagnosis = diagnosis(20);
        diagnosis.findViewById(R.id.autostart_image).performClick();
        diagnosis.findViewById(R.id.powersaver_image).performClick();
        assertNull(shadowOf(diagnosis).getNextStartedActivity());
    }

    @Test
    public void memoryTipShowsAboveSeventyPercentAndItsCloseShowsTheNextTip() throws Exception {
        // With a tenth of the memory available, usage is about 90 percent, above the tip
        // threshold. With the battery at 20, closing the memory tip brings up the battery tip.
        available(deviceMemory() / 10);
        Diagnosis diagnosis = diagnosis(20);
        View tip = diagnosis.findViewById(R.id.tip_dialog);
        TextView text = tip.findViewById(R.id.textview);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(text.getText().toString().startsWith("Memory is running low."));
        // the button keeps its circle under the tip's ripple
        Drawable circle = ((RippleDrawable) diagnosis.findViewById(R.id.boost_image).getBackground())
                .findDrawableByLayerId(R.id.ripple_oval).getCurrent();
        // The oval layer inside the boost button's ripple background keeps the normal boost colour
        // while the tip shows.
        assertEquals(context.getColor(R.color.diagnosis_boost_n_color), ((GradientDrawable) circle).getColor().getDefaultColor());
        tip.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, diagnosis.findViewById(R.id.tip_dialog).getVisibility());
        assertTrue(((TextView) diagnosis.findViewById(R.id.tip_dialog).findViewById(R.id.textview)).getText().toString()
                .startsWith("The battery is low."));
    }

    @Test
    public void memoryGaugeTapOpensTheRunningServicesSettings() throws Exception {
        ComponentName running = new ComponentName("com.android.settings",
                "com.android.settings.Settings$RunningServicesActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(running);
        // The settings activity is registered with an intent filter for this action, so the intent
        // the gauge tap sends resolves to it.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(running,
                new IntentFilter("Settings$ManageApplicationsActivity"));
        available(deviceMemory() / 2);
        Diagnosis diagnosis = diagnosis(80);
        diagnosis.findViewById(R.id.memory_progress).performClick();
        assertEquals(running, shadowOf(diagnosis).getNextStartedActivity().getComponent());
    }

    @Test
    public void menuRateUsOpensTheDialogAndAboutOpensAbout() throws Exception {
        available(deviceMemory() / 2);
        Diagnosis diagnosis = diagnosis(80);
        shadowOf(diagnosis).clickMenuItem(R.id.voice);
        // clickMenuItem posts the dialog, and idle lets it show before getLatestDialog reads its
        // title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(diagnosis.getString(R.string.uf_sdk_rate_us_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        shadowOf(diagnosis).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(diagnosis).getNextStartedActivity().getComponent().getClassName());
    }
}
