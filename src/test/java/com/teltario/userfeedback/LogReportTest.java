/*
 * Exercises the device log-report flow against the replacement server: the contact page, the
 * consent screen, the state screen, repeated runs of LogToolService and the boot receiver. Setup
 * binds the LogTool app service and the RedmineServer service in process and adds one task for
 * this device to server.data. Because that JSON object stays shared with the server, tests change
 * its state to steer answers and then read the errors and state the server writes back. Device
 * progress lives in the Log_Record preferences, which tests seed to start mid-flow and read to
 * check results, alongside LogToolAppService.STATES and the next scheduled alarm.
 */
package com.teltario.userfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.teltario.logtool.app.LogToolAppService;
import com.teltario.logtoolservice.LogToolService;
import com.teltario.logtoolservice.QueryResponse;
import com.teltario.logtoolservice.RedmineServer;
import com.teltario.logtoolservice.RemineServerStub;
import com.teltario.logtoolservice.RequestResponse;
import com.teltario.stubserver.ReplacementServerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class LogReportTest extends ReplacementServerTest {

    /**
     * Tracking number of the one task the server holds for this device; tests expect it back
     * unchanged.
     */
    private static final String TN = "20261105";

    private SharedPreferences record;
    /**
     * The same object as the task inside server.data, so edits made here are what the server
     * answers next.
     */
    private JsonObject task;
    private AlarmManager alarms;

    @Before
    public void logToolAndServerOnTheDevice() {
        // The LogTool package and service class come from system properties; tests that override
        // logtool.class with an empty string run without a LogTool.
        ShadowSystemProperties.override("logtool.package", "com.teltario.logtool.app");
        ShadowSystemProperties.override("logtool.class", LogToolAppService.class.getName());
        // STATES is static and keeps capture states by tracking number, so it is emptied before
        // each test.
        LogToolAppService.STATES.clear();
        // the host binds the LogTool app's service and the app's own log-task client
        Intent logTool = new Intent().setComponent(new ComponentName("com.teltario.logtool.app",
                LogToolAppService.class.getName()));
        // Robolectric answers bindService for this intent with the binder of a service it created,
        // so the app binds it in process.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(logTool, logTool.getComponent(),
                Robolectric.setupService(LogToolAppService.class).onBind(logTool));
        Intent redmine = new Intent(context, RedmineServer.class);
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(redmine, redmine.getComponent(),
                Robolectric.setupService(RedmineServer.class).onBind(redmine));

        // the support team opened a task for this device
        task = new JsonObject();
        task.addProperty("tracking_number", TN);
        // Build.SERIAL is the same value the contact page lists as the device's second row.
        task.addProperty("device", Build.SERIAL);
        task.addProperty("state", "waiting");
        // Added to the live data, so the server knows the task from the first request.
        server.data.getAsJsonObject("logtasks").getAsJsonArray("tasks").add(task);
        // The client keeps its progress here; Query_Reponse, Update_Times, Tracking_Number,
        // Task_State and Update_Upper_Bound are read or seeded below.
        record = context.getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void agreeOnTwelveHours() {
        // Truncated to the hour; begin and end go to the server as ISO-8601 instants, twelve hours
        // apart.
        Instant begin = Instant.now().truncatedTo(ChronoUnit.HOURS);
        task.addProperty("state", "agree");
        JsonArray profile = new JsonArray();
        profile.add("logcat -b all");
        task.add("profile", profile);
        task.addProperty("begin", begin.toString());
        task.addProperty("end", begin.plus(12, ChronoUnit.HOURS).toString());
    }

    /** One alarm-driven run of LogToolService, until it stops itself. */
    private void runLogToolService() {
        // Only create() runs; the service works through one step and calls stopSelf, which the
        // wait watches for.
        LogToolService service = Robolectric.buildService(LogToolService.class).create().get();
        awaitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void contactPageListsTheDeviceAndOffersTheLogReport() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        LinearLayout rows = contact.findViewById(R.id.devices_info_general_information);
        // the page starts below the action bar
        int[] content = new int[2];
        contact.findViewById(android.R.id.content).getLocationInWindow(content);
        // The content's top in window coordinates must be at least the action bar's height, and
        // the bar must have a height.
        assertTrue(content[1] >= contact.getActionBar().getHeight() && contact.getActionBar().getHeight() > 0);
        // Four information rows, the second showing the serial.
        assertEquals(4, rows.getChildCount());
        assertEquals(Build.SERIAL, ((TextView) rows.getChildAt(1).findViewById(R.id.info_value)).getText().toString());
        View report = contact.findViewById(R.id.btn_report_start);
        // The report button becomes visible only after an asynchronous check.
        awaitUntil(() -> report.getVisibility() == View.VISIBLE);

        contact.findViewById(R.id.btn_training_container).performClick();
        assertEquals(contact.getString(R.string.configs_training_url), shadowOf(contact).getNextStartedActivity().getDataString());
        contact.findViewById(R.id.btn_faq_container).performClick();
        assertEquals(contact.getString(R.string.configs_faq_url), shadowOf(contact).getNextStartedActivity().getDataString());

        // without a LogTool on the device there is no log report
        ShadowSystemProperties.override("logtool.class", "");
        ContactActivity without = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // the row starts hidden: wait for the check that read the empty LogTool class
        awaitUntil(() -> ShadowLog.getLogsForTag("LogToolService").stream()
                .anyMatch(log -> log.msg.endsWith("LogTool ClassName is :")));
        assertEquals(View.GONE, without.findViewById(R.id.btn_report_start).getVisibility());
    }

    @Test
    public void firstReportAsksConsentThenGetsATrackingNumber() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        View report = contact.findViewById(R.id.btn_report_start);
        awaitUntil(() -> report.getVisibility() == View.VISIBLE);
        report.performClick();
        // A first report with empty preferences goes to the consent screen.
        Intent legal = shadowOf(contact).getNextStartedActivity();
        assertEquals(LegalStatement.class.getName(), legal.getComponent().getClassName());

        LegalStatement disagreed = Robolectric.buildActivity(LegalStatement.class, legal).setup().get();
        disagreed.findViewById(R.id.legal_disagree).performClick();
        assertTrue(disagreed.isFinishing());
        // Disagreeing finishes the screen and writes no preference.
        assertTrue(record.getAll().isEmpty());

        LegalStatement agreed = Robolectric.buildActivity(LegalStatement.class, legal).setup().get();
        agreed.findViewById(R.id.legal_agree).performClick();
        // The default here is 0, so reading -1 proves that agreeing wrote it.
        assertEquals(-1, record.getInt("Query_Reponse", 0));
        Intent state = shadowOf(agreed).getNextStartedActivity();
        assertEquals(LogStateActivity.class.getName(), state.getComponent().getClassName());

        LogStateActivity logState = Robolectric.buildActivity(LogStateActivity.class, state).setup().get();
        TextView number = logState.findViewById(R.id.tracking_num);
        // The state screen asks the server for a tracking number, and TN is the one the task
        // carries.
        awaitUntil(() -> TN.equals(number.getText().toString()));
        assertEquals(logState.getString(R.string.task) + logState.getString(R.string.task_inprogress),
                ((TextView) logState.findViewById(R.id.status)).getText().toString());
        assertEquals(TN, record.getString("Tracking_Number", null));
        // The default here is -1, so reading 0 proves the value was rewritten after the number
        // arrived.
        assertEquals(0, record.getInt("Query_Reponse", -1));
        // The next alarm's PendingIntent wraps an intent for LogToolService, which the later tests
        // run by hand.
        assertEquals(LogToolService.class.getName(), shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void logToolServiceStartsUpdatesAndTimesOutTheCapture() {
        agreeOnTwelveHours();
        // Seeds the state right after a tracking number was received, with Update_Times at -1.
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN).commit();

        // First run: the agreed task starts capturing, Query_Reponse becomes 500, and
        // Update_Upper_Bound becomes 2 with an alarm repeating every 21600000 ms, or six hours;
        // two such intervals span the twelve-hour window.
        runLogToolService();
        assertEquals("capturing", LogToolAppService.STATES.get(TN));
        assertEquals(500, record.getInt("Query_Reponse", 0));
        assertEquals(2, record.getInt("Update_Upper_Bound", 0));
        assertEquals(21600000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());

        // Runs two and three raise Update_Times to 1 and then 2, which equals the upper bound.
        runLogToolService();
        assertEquals(1, record.getInt("Update_Times", 0));

        runLogToolService();
        assertEquals(2, record.getInt("Update_Times", 0));
        // Fourth run, with Update_Times at the bound: the capture is terminated, the server gets
        // the ordinal of ERROR_CLIENT_TIMEOUT, and no alarm remains.
        runLogToolService();
        assertEquals("terminated", LogToolAppService.STATES.get(TN));
        assertEquals(RedmineServer.AsusErrorCode.ERROR_CLIENT_TIMEOUT.ordinal(), task.getAsJsonArray("errors").get(0).getAsInt());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void captureOverTheNewYearStartsWithItsPeriods() {
        agreeOnTwelveHours();
        // The window starts at 18:00 local time on the last day of a year and ends at 06:00 in the
        // next year.
        Instant begin = LocalDateTime.of(2026, 12, 31, 18, 0).atZone(ZoneId.systemDefault()).toInstant();
        task.addProperty("begin", begin.toString());
        task.addProperty("end", begin.plus(12, ChronoUnit.HOURS).toString());
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN).commit();
        runLogToolService();
        assertEquals("capturing", LogToolAppService.STATES.get(TN));
        // Still two updates, the same count as a window inside one year.
        assertEquals(2, record.getInt("Update_Upper_Bound", 0));
    }

    @Test
    public void queryAnsweredWithoutATaskStateEndsEachRun() {
        // the server answers the task query with no task state
        Intent redmine = new Intent(context, RedmineServer.class);
        // Rebinds the same intent to a stub, replacing the binding from setup. Only
        // queryTaskResponse answers, with OK, 200 and null fields, so the task state is missing.
        shadowOf(context).setComponentNameAndServiceForBindServiceForIntent(redmine, redmine.getComponent(), new RemineServerStub() {
            public QueryResponse queryTaskResponse(String trackingNumber) { return new QueryResponse("OK", 200, null, null, null, null); }
            public RequestResponse requestTrackingNumber(String deviceId) { return null; }
            public RequestResponse checkTrackingState(String deviceId) { return null; }
            public RequestResponse registerTask(String device, String trackingNumber) { return null; }
            public RequestResponse cancelTask(String device, String trackingNumber) { return null; }
            public RequestResponse reportError(String trackingNumber, int errorCode) { return null; }
        });
        // No agreeOnTwelveHours here, since the stub never consults server.data.
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN).commit();
        runLogToolService();
        // The second run starts as if capture had begun: Query_Reponse 500 and Update_Times 0.
        record.edit().putInt("Query_Reponse", 500).putInt("Update_Times", 0).commit();
        runLogToolService();
        // The missing state is stored as StateNull, and no capture is recorded for TN.
        assertEquals("StateNull", record.getString("Task_State", null));
        assertNull(LogToolAppService.STATES.get(TN));
    }

    @Test
    public void rejectedTaskTerminatesTheCaptureAndTheAlarm() {
        agreeOnTwelveHours();
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN).commit();
        runLogToolService();

        // Takes effect on the next query because task is the server's own object.
        task.addProperty("state", "rejected");
        runLogToolService();
        assertEquals("terminated", LogToolAppService.STATES.get(TN));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void stopCancelsTheTaskAndReportsItWithTheTrackingNumber() {
        agreeOnTwelveHours();
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN)
                .putString("Task_State", "agree").commit();
        // No intent: the screen reads everything from the seeded preferences.
        LogStateActivity logState = Robolectric.buildActivity(LogStateActivity.class).setup().get();
        TextView status = logState.findViewById(R.id.status);
        awaitUntil(() -> status.getText().toString().endsWith(logState.getString(R.string.task_accepted)));
        assertEquals("Task: " + logState.getString(R.string.task_accepted), status.getText().toString());
        // LogServer and LogTool are set as the bindings connect; waiting for both means the stop
        // acts with both services in place.
        awaitUntil(() -> logState.LogServer != null && logState.LogTool != null);

        logState.findViewById(R.id.stop_or_complete).performClick();
        // The status changes at once; the server's side of the cancel is awaited next.
        assertEquals(logState.getString(R.string.TaskIntrupted), status.getText().toString());
        // The cancel and the error report reach the server asynchronously; the errors array
        // appears once the report lands.
        awaitUntil(() -> task.has("errors"));
        assertEquals("cancelled", task.get("state").getAsString());
        assertEquals(RedmineServer.AsusErrorCode.ERROR_USER_STOP.ordinal(), task.getAsJsonArray("errors").get(0).getAsInt());
        // Stopping removes every Log_Record key.
        assertTrue(record.getAll().isEmpty());
    }

    @Test
    public void stopWithoutTheLogToolStillCancelsTheTaskAndClosesTheScreen() {
        ShadowSystemProperties.override("logtool.class", "");
        agreeOnTwelveHours();
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN)
                .putString("Task_State", "agree").commit();
        ActivityController<LogStateActivity> controller = Robolectric.buildActivity(LogStateActivity.class).setup();
        LogStateActivity logState = controller.get();
        // Only LogServer is awaited, because with logtool.class empty the LogTool field is not
        // expected to be set.
        awaitUntil(() -> logState.LogServer != null);

        logState.findViewById(R.id.stop_or_complete).performClick();
        awaitUntil(() -> task.has("errors"));
        assertEquals("cancelled", task.get("state").getAsString());
        // Takes the screen through pause, stop and destroy after the cancel.
        controller.pause().stop().destroy();
    }

    @Test
    public void bootCompletedRegistersTheRunningTaskAgain() {
        agreeOnTwelveHours();
        record.edit().putInt("Query_Reponse", 0).putInt("Update_Times", -1).putString("Tracking_Number", TN).commit();
        runLogToolService();
        // a reboot loses the alarm
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Called directly with the boot action rather than sent as a broadcast.
        new LogTaskStateCheckBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        awaitUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // Registered again with the same six-hour interval, and the tracking number is kept.
        assertEquals(21600000, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
        assertEquals(TN, record.getString("Tracking_Number", null));
    }
}
