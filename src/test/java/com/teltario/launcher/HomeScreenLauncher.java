/*
 * Builds the app's launcher screen under Robolectric against a local stub server and saves a PNG
 * of it. main runs the single test through JUnit and turns its result into the process exit code.
 * The test starts the server, resolves the launcher activity from the manifest, drains the main
 * looper for a fixed time, then draws the window's decor view into a bitmap. The server is stopped
 * in a finally block when any step throws.
 */
package com.teltario.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.teltario.stubserver.ReplacementServer;
import com.teltario.stubserver.ReplacementServerTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part under Robolectric. Starts the replacement server, points the app's address settings at
 * it, starts the manifest's launcher activity and writes what is on screen to target/home-screen.png.
 * Run with: mvn -B test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenLauncher {

    public static void main(String[] args) {
        // Runs the test class outside a test task, printing each failure's stack trace to stderr.
        Result result = new JUnitCore().run(HomeScreenLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit code 1 on any failure makes a calling build step fail too.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer("stubs/server-data.json").start();
        try {
            ReplacementServerTest.pointSettingsAt(server);
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityInfo entry = pm.getActivityInfo(launch.getComponent(), 0);
            // An activity-alias entry names its real class in targetActivity, and only a real
            // class can be instantiated, so that name wins when it is set.
            String screen = entry.targetActivity != null ? entry.targetActivity : entry.name;
            Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), launch)
                    .setup().get();
            // the screen's network answers come in
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                // Robolectric's paused main looper runs queued work only on idle(), so the loop
                // keeps draining it for three seconds of wall-clock time while responses post
                // back.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            View screenView = activity.getWindow().getDecorView();
            // The decor view has to be laid out by setup(); a zero width or height would make
            // createBitmap throw.
            Bitmap shot = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
            screenView.draw(new Canvas(shot));
            File png = new File("target/home-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Home screen: " + png);
        } finally {
            server.stop();
        }
    }
}
