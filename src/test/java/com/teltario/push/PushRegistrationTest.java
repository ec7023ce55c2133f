/*
 * Robolectric tests of push registration against the stub server inherited from
 * ReplacementServerTest, whose JSON data records the installations, devices and backend calls that
 * requests made. push() reads that data's push section, installation() the entry for this app's
 * installation id, and backendCalls() the message backend's calls in order. Robolectric does not
 * run started services by itself, so run() builds the registration service from its intent and
 * waits until it stops, and receive() chains a broadcast to that. The default locale is saved
 * before and restored after each test because tests change it.
 */
package com.teltario.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.teltario.push.backend.AsusMessageBackend;
import com.teltario.push.config.PushClient;
import com.teltario.push.config.RegisterCallback;
import com.teltario.push.receiver.DebugModeReceiver;
import com.teltario.push.receiver.RegisterBroadcastReceiver;
import com.teltario.push.service.RegistrationIntentService;
import com.teltario.push.util.ContainerHolderSingleton;
import com.teltario.push.util.GcmUtil;
import com.teltario.push.util.SharedPreferencesUtil;
import com.teltario.stubserver.ReplacementServerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends ReplacementServerTest {

    private Locale locale;

    @Before
    public void keepLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private JsonObject push() {
        return server.data.getAsJsonObject("push");
    }

    private JsonObject installation() {
        return push().getAsJsonObject("installations")
                .getAsJsonObject(SharedPreferencesUtil.getInstallationId(context));
    }

    private List<Object> backendCalls() {
        // Gives an empty list when the backend was never called; each call is kept as a name such
        // as register or update.
        return push().has("backend_calls") ? List.of(push().getAsJsonArray("backend_calls").asList().stream()
                .map(call -> (Object) call.getAsString()).toArray()) : List.of();
    }

    /** Runs the registration service with the intent it was started with, until it stops itself. */
    private static void run(Intent started) {
        // Checks that the intent targets the registration service before building the service from
        // it.
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class, started)
                .create().startCommand(0, 1).get();
        // Polls until the service stops itself, which is its sign that the request is done.
        awaitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Sends a broadcast to a receiver, then runs the registration service it started, as the system would. */
    private void receive(android.content.BroadcastReceiver receiver, Intent intent) {
        receiver.onReceive(context, intent);
        // The receiver has to have started a service; with none, getNextStartedService gives null
        // and run fails.
        run(shadowOf(context).getNextStartedService());
    }

    @Test
    public void registerCreatesTheInstallationThenUpdatesItAfterALocaleChange() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PushManager manager = PushManager.getInstance(context);
        manager.register(activity);
        // register works in an AsyncTask, so the test waits for it to finish before reading the
        // stub's installation.
        awaitUntil(() -> manager.registerTask != null && manager.registerTask.getStatus() == AsyncTask.Status.FINISHED);

        JsonObject installation = installation();
        String token = SharedPreferencesUtil.getGcmTokenCache(context);
        // The token cached locally must be the one that the installation was created with.
        assertTrue(token.startsWith("608153286924:"));
        assertEquals(token, installation.get("deviceToken").getAsString());
        assertEquals("en_US", installation.get("lang").getAsString());
        assertEquals("TW", installation.get("country").getAsString());
        assertEquals(Build.MODEL, installation.get("model").getAsString());
        assertEquals("608153286924", installation.get("GCMSenderId").getAsString());
        assertEquals(context.getPackageName(), installation.get("appIdentifier").getAsString());

        // France as default locale makes the next registration send fr_FR, which has to reach the
        // same installation as an update.
        Locale.setDefault(Locale.FRANCE);
        // the message backend's registration runs first: the installation still gets the update
        receive(new RegisterBroadcastReceiver(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        manager.register(activity);
        awaitUntil(() -> !SharedPreferencesUtil.isParseNeedUpdate(context));

        // One installation with an unchanged objectId shows the locale change updated the existing
        // entry instead of creating a second.
        assertEquals(1, push().getAsJsonObject("installations").size());
        assertEquals("fr_FR", installation().get("lang").getAsString());
        assertEquals(installation.get("objectId"), installation().get("objectId"));
    }

    @Test
    public void messageBackendRegistrationAndItsUpdates() {
        // startRegistration only starts the service with the register action; the test runs that
        // service itself.
        PushManager.getInstance(context).startRegistration("fr_FR");
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals("register", started.getAction());
        run(started);
        JsonObject device = push().getAsJsonObject("devices").getAsJsonObject(Build.SERIAL);
        assertEquals("fr_FR", device.get("lang").getAsString());
        assertEquals("TW", device.get("country").getAsString());
        assertEquals(SharedPreferencesUtil.getGcmTokenCache(context), device.get("token").getAsString());

        receive(new RegisterBroadcastReceiver(), new Intent(Intent.ACTION_LOCALE_CHANGED));
        // A locale change after registering sends an update, and a successful update clears the
        // need-update flag.
        assertEquals(List.of("register", "update"), backendCalls());
        assertFalse(SharedPreferencesUtil.isNeedUpdate(context));

        // an updated app gets a fresh registration
        receive(new RegisterBroadcastReceiver(), new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        // The third call, after register and update, is a fresh register.
        assertEquals("register", backendCalls().get(2));

        // a scheduled update of a device the backend lost (0002) registers it anew
        push().getAsJsonObject("devices").remove(Build.SERIAL);
        // The schedule action does not register at once: it starts a service that sets an alarm
        // within max_random_time, here 60000 ms, and the alarm's saved intent is run afterwards as
        // the system would.
        new RegisterBroadcastReceiver().onReceive(context, new Intent("com.teltario.push.action.SCHEDULE_UPDATE")
                .putExtra("max_random_time", 60000));
        Intent schedule = shadowOf(context).getNextStartedService();
        assertEquals("schedule_register", schedule.getAction());
        run(schedule);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The trigger time is bounded by now plus the largest random delay.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        run(shadowOf(alarm.operation).getSavedIntent());
        // the backend holds the calls it took: the refused update is not among them
        assertEquals(List.of("register", "update", "register", "register"), backendCalls());
        // The last register call put the device entry back.
        assertNotNull(push().getAsJsonObject("devices").get(Build.SERIAL));
    }

    @Test
    public void debugModeIsSetToldAndRegistersAgain() {
        // Turning debug mode on also registers again right away.
        receive(new DebugModeReceiver(), new Intent("com.teltario.push.ACTION_SET_DEBUG_MODE")
                .putExtra("EXTRA_DEBUG_MODE", true));
        assertTrue(SharedPreferencesUtil.isDebugMode(context));
        assertEquals("Set com.teltario.userfeedback in Dev mode", ShadowToast.getTextOfLatestToast());
        assertEquals("register", backendCalls().get(0));
        // The fresh registration leaves no token refresh pending.
        assertFalse(SharedPreferencesUtil.isNeedRefreshToken(context));

        // The checking action only reports the current mode in a toast.
        new DebugModeReceiver().onReceive(context, new Intent("com.teltario.push.ACTION_CHECKING_DEBUG_MODE"));
        assertEquals("com.teltario.userfeedback: Dev mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configRequestsAreEachAnsweredBeforeAndAfterTheContainerLoad() {
        List<String> answers = new ArrayList<>();
        // One class serves both callback types, so every answer lands in a single list in arrival
        // order.
        class Answers implements RegisterCallback, GcmUtil.Callback {
            public void onResult(String data) { answers.add(data); }
            public void onError() { answers.add("error"); }
            public void onFail() { answers.add("fail"); }
        }
        PushClient client = PushClient.getInstance(context);
        client.getUpdateInterval(new Answers());
        client.checkMasterRegister(new Answers());
        // Lets the container load finish so that both queued requests are answered: the update
        // interval with an empty string and the master-register check with the package name.
        idle();
        assertEquals(List.of("", context.getPackageName()), answers);

        // a failed load leaves a holder without a container: later requests fail at once
        ContainerHolderSingleton.setContainerHolder(new ContainerHolder() {
            @Override
            public Container getContainer() {
                return null;
            }
        });
        // Without a container the interval request answers onError and the package-name request
        // onFail, with no idle needed between the calls and the check.
        client.getUpdateInterval(new Answers());
        GcmUtil.getInstance(context).getAllowRegisterPackageName(new Answers());
        assertEquals(List.of("error", "fail"), answers.subList(2, answers.size()));
    }

    @Test
    public void backendErrorWithoutABodyIsAFailure() throws Exception {
        // A bare server on a free port that answers 503 without a body, since a length of -1 means
        // no response body.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", call -> {
            call.sendResponseHeaders(503, -1);
            call.close();
        });
        bare.start();
        // Points the message backend at this server through its static URL field.
        AsusMessageBackend.BACKEND_URL = "http://127.0.0.1:" + bare.getAddress().getPort();
        try {
            // A failure without a response body makes register return -1.
            assertEquals(-1, new AsusMessageBackend().register(context, "token"));
        } finally {
            bare.stop(0);
        }
    }
}
