/*
 * Shows the state of a device log-report task and lets the user stop or close it, keeping the
 * task's progress in the "Log_Record" preferences. On each resume it picks one of three screens
 * from the stored update and query counts. In the third case a worker thread applies remote-config
 * overrides, binds the server and log-tool services, and refreshes the screen from stored values.
 * When the server binding connects with both counts at -1, another worker queries the tracking
 * number by device serial, retrying on network failure, and on success schedules a repeating alarm
 * for LogToolService. Worker threads never touch views themselves; they post String arrays to a
 * Handler whose callback sets the two text views.
 */
package com.teltario.userfeedback;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.logtool.ILogTool;
import com.teltario.logtool.LogToolStub;
import com.teltario.logtoolservice.LogToolService;
import com.teltario.logtoolservice.RedmineServer;
import com.teltario.logtoolservice.RedmineServer.AsusErrorCode;
import com.teltario.logtoolservice.RedmineServerInterface;
import com.teltario.logtoolservice.RemineServerStub;
import com.teltario.logtoolservice.RequestResponse;
import com.teltario.userfeedback.util.GTMUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogStateActivity extends Activity implements Handler.Callback {
    private static final String TAG = "LogToolService";
    private static final String LOGTOOL_PACKAGE = "logtool.package";
    private static final String LOGTOOL_CLASS = "logtool.class";
    private static final int CURRENT_TASK_STATUS_OR_REJECT_TASK = 1;
    private static final int CHECK_AGAIN_AND_CLOSE = 2;
    private TextView Status;
    private TextView TN;
    private Button StopOrCompleteButton;
    /**
     * Created while the activity is constructed on the main thread, so arrays posted from worker
     * threads are handled by handleMessage on that thread's looper.
     */
    private Handler mHandler = new Handler(this);
    /**
     * A value of -1 in both stored counts marks a task that is set up but has no tracking number
     * yet; PeriodicLogTask only queries in that state.
     */
    private static final int INIT_NUMBER = -1;
    String mSerialId;
    /**
     * Number of retries PeriodicLogTask makes after a failed network check; the TNGetUpperBound
     * remote-config value can replace it.
     */
    int TNGetNumber = 5;
    /**
     * Copies of the stored Update_Times and Query_Reponse counts taken in onResume; the click
     * listener compares these copies, not fresh stored values.
     */
    int ProfileUpdateStatus = 0;
    int ProfileGetStatus = 0;
    boolean PressComplete = false;
    /**
     * Upper bound for Update_Times, read from Update_Upper_Bound with a fallback of 30; reaching
     * it shows the task as complete.
     */
    int TaskComplete = 0;
    /**
     * Upper bound for Query_Reponse, read from ProfileGetUpperBound with a fallback of 3; reaching
     * it shows the failed-query screen.
     */
    int GetProfileFail = 3;
    int QueryDumpInit = INIT_NUMBER;
    int UpdateTimesInit = INIT_NUMBER;
    /**
     * Milliseconds each retry waits before querying again; the TNGetInterval remote-config value
     * can replace it.
     */
    int WaitingForNext = 1000 * 5;
    SharedPreferences settings;
    RedmineServerInterface LogServer;
    ILogTool LogTool;
    /**
     * Set from the bindService results so onDestroy only unbinds connections whose bind call
     * succeeded.
     */
    boolean LogServerBound = false;
    boolean LogToolBound = false;
    /**
     * Used as the alarm repeat interval in milliseconds when no GetProfileTimeInterval
     * remote-config value is available.
     */
    private int ProfileGetInterval = 1000 * 60 * 30; // 30 mins

    /**
     * The query starts only when both stored counts hold -1; the fallbacks -1000 and -2000 never
     * equal -1, so missing keys never start one.
     */
    ServiceConnection ServerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            log("(LogStateActivity) LogServer Service has been binded!");
            LogServer = RemineServerStub.asInterface(service);
            settings = getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
            int QueryDump = settings.getInt("Query_Reponse", -1000);
            int UpdateTimes = settings.getInt("Update_Times", -2000);
            // Example: Query_Reponse -1 and Update_Times -1 start the task; a successful query
            // stores Query_Reponse 0, so later connections do not query again.
            if (QueryDump == QueryDumpInit && UpdateTimes == UpdateTimesInit) {
                PeriodicLogTask(LogServer);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Only stores the proxy; rejectDump skips the log-tool report while it is still null.
     */
    ServiceConnection LogToolConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogTool = LogToolStub.asInterface(service);
            log("(LogStateActivity) LogTool service has been binded!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_state);
        Status = (TextView) findViewById(R.id.status);
        TN = (TextView) findViewById(R.id.tracking_num);
        StopOrCompleteButton = (Button) findViewById(R.id.stop_or_complete);
        StopOrCompleteButton.setOnClickListener(StopTaskOrTaskComplete);
    }

    @Override
    protected void onResume() {
		/*
		 * Task State 1. Task still in the progress 2. Task Complete 3. Task
		 * Failure
		 */
        super.onResume();
        // The title is wrapped in a font tag with colour FFFFFF so it renders white on the
        // action-bar background.
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.dropcastle_actionbar_bg_holo, getTheme()));
        getActionBar().setTitle(Html.fromHtml("<font color='#"+ "FFFFFF"   +"'>"+getResources().getString(R.string.title_idle)+"</font>"));

        // Reloaded on every resume so both the screen choice and the click listener use the
        // current stored counts.
        settings = getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
        ProfileGetStatus = settings.getInt("Query_Reponse", -1000);
        ProfileUpdateStatus = settings.getInt("Update_Times", -1000);
        TaskComplete = settings.getInt("Update_Upper_Bound", 30);
        GetProfileFail = settings.getInt("ProfileGetUpperBound", 3);
        log("ProfileGetStatusCount" + ProfileGetStatus + ",ProfileUpdateStatusCount" + ProfileUpdateStatus + " , TaskComplete " + TaskComplete);
        // check if the update count reached its upper bound for disabling the Stop
        // button
        if (ProfileUpdateStatus == TaskComplete) {
            // Example: with no stored bound TaskComplete is 30, so Update_Times 30 shows this
            // screen; this check is made first, so it wins when both bounds are matched.
            Status.setText(R.string.TaskComplete);
            TN.setText(R.string.DisableTN);
            StopOrCompleteButton.setText(R.string.close);
            log("(LogStateActivity) ProfileUpdateStatus == " + TaskComplete + ", set the Screen automatically");
            // check if the profile query count reached its upper bound for setting the screen and
            // disabling the Stop button
        } else if (ProfileGetStatus == GetProfileFail) {
            // Reached only when the update count is not at its bound; Query_Reponse equal to
            // GetProfileFail (fallback 3) means the profile query gave up.
            Status.setText(R.string.TaskBusy);
            TN.setText(R.string.TN_GET_FAILED);
            StopOrCompleteButton.setText(R.string.Closemanually);
            log("(LogStateActivity) ProfileGetStatus == " + GetProfileFail + ", set the Screen automatically");

        } else {
            // other condition
            CheckCurrentTaskStateSetting();
            // Set on the main thread at once, while the worker started just before is still
            // binding and loading stored values.
            StopOrCompleteButton.setText(R.string.close_when_complete);

        }
    }

    @Override
    protected void onDestroy() {
        // The counts are read only for the log line below; nothing stored is changed here.
        settings = getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
        int UpdateTimes = settings.getInt("Update_Times", -1000);
        int GetProfile = settings.getInt("Query_Reponse", -1000);
        // A failed bindService leaves the flag false, so no unbind is tried for it.
        if (LogServerBound)
            unbindService(ServerConnection);
        if (LogToolBound)
            unbindService(LogToolConnection);
        log("(LogStateActivity) Destroy, Profile Query_Reponse:" + GetProfile + ",Profile Update_Times is:" + UpdateTimes);
        super.onDestroy();
    }

    /**
     * Binds RedmineServer with auto-create unless a proxy is held; the proxy is only assigned in
     * ServerConnection's callback, so it stays null until the connection arrives.
     */
    public void BindLogServerService(Context app, ServiceConnection connection) {
        log("(LogStateActivity) LogServer Binding...");
        if (LogServer == null) {
            Intent i = new Intent(app, RedmineServer.class);
            boolean bind = app.bindService(i, connection, Context.BIND_AUTO_CREATE);
            LogServerBound = bind;
            log("(LogStateActivity) LogServer Binding result is:" + bind);
        }
    }

    /**
     * Binds the explicit component named by the package and class strings read from system
     * properties; skipped once a proxy exists.
     */
    public void LogToolBinding(Context app, ServiceConnection connection, String PackageName, String ClassName) {
        log("(LogStateActivity) LogTool Binding...");
        if (LogTool == null) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(PackageName, ClassName));
            boolean bind = app.bindService(i, connection, Context.BIND_AUTO_CREATE);
            LogToolBound = bind;
            log("(LogStateActivity) LogTool Binding result is:" + bind);
        }
    }

    /**
     * Runs the tracking-number query on a new thread, because remote calls and sleeps must stay
     * off the main thread. A usable number is stored with Query_Reponse as the old count plus one,
     * then shown, and the alarm is scheduled. A null number or "Verification failed" in any case
     * clears the stored state. A remote exception or interrupt ends the thread after logging, with
     * no screen update.
     */
    public void PeriodicLogTask(RedmineServerInterface mIRemineLog) {
        // first of all, Query the TN
        log("(LogStateActivity) Start PeriodicLogTask");
        final RedmineServerInterface mIRemineServer = mIRemineLog;
        Thread BackgroundJob = new Thread(new Runnable() {
            public void run() {
                // Query the TN to server
                try {
                    // These locals shadow the fields of the same names, so the onResume copies
                    // used by the click listener are not changed by this thread.
                    SharedPreferences settings = getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
                    int ProfileGetStatus = settings.getInt("Query_Reponse", -1000);
                    int ProfileUpdateStatus = settings.getInt("Update_Times", -2000);// check
                    // before the task start
                    if (ProfileGetStatus == -1 && ProfileUpdateStatus == -1) {
                        String defaultDeviceID = Build.SERIAL;
                        RequestResponse res = mIRemineServer.checkTrackingState(defaultDeviceID);
                        log("(LogStateActivity) Get TN by Build.SERIAL");
                        log("NetWorkState=" + res.getNetworkState() + ", id=" + res.getTrackingNumber() + ", LogState=" + res.getState());
                        // Only the exact string "OK" counts as a reachable server; any other state
                        // goes to the retry loop.
                        if (res.getNetworkState().equals("OK")) {
                            mSerialId = res.getTrackingNumber();
                            if (mSerialId == null) { // SID is not set or error
                                // The dash placeholder is shown in place of a number.
                                mSerialId = "- - - - - - - -";
                                TrackingNumberFailedHandle(mSerialId);
                            } else if (mSerialId.equalsIgnoreCase("Verification failed")) {
                                TrackingNumberFailedHandle(mSerialId);
                            } else { // valid TN!
                                // Example: a count of -1 is stored as 0, which no longer matches
                                // the -1 start condition or the failure bound.
                                settings.edit().putInt("Query_Reponse", ProfileGetStatus + 1)
                                        .putString("Tracking_Number", mSerialId)
                                        .putString("Task_State", res.getState())
                                        .apply();
                                // show the TN and set button, Status.
                                String[] message = {mSerialId, getResources().getString(R.string.task_inprogress), "first"};
                                TrackingNumberValidHandle(message);
                            }
                            // no internet....
                        } else {
                            // Example: with TNGetNumber 5 and WaitingForNext 5000, up to five more
                            // queries run about 5 s apart, each after a busy message; the first OK
                            // response ends the loop with break.
                            for (int i = 0; i < TNGetNumber; i++) {
                                // regain the TN
                                String[] message = {getResources().getString(R.string.task_busy), getResources().getString(R.string.task_busy)};
                                DisplayInformation(message);
                                Log.v(TAG, "child thread sleeping for 5 seconds");
                                Thread.sleep(WaitingForNext);
                                RequestResponse ProfileResponse;
                                ProfileResponse = mIRemineServer.checkTrackingState(defaultDeviceID);
                                // if TNGetSuccessfully, show it
                                if (ProfileResponse.getNetworkState().equals("OK")) {
                                    mSerialId = ProfileResponse.getTrackingNumber();
                                    if (mSerialId == null) { // SID is not set
                                        mSerialId = "- - - - - - - -";
                                        TrackingNumberFailedHandle(mSerialId);
                                        break;
                                    } else if (mSerialId.equalsIgnoreCase("Verification failed")) {
                                        TrackingNumberFailedHandle(mSerialId);
                                        break;
                                    } else { // valid TN!
                                        // Same bookkeeping as the first attempt, using the counts
                                        // read before the loop.
                                        settings.edit().putInt("Query_Reponse", ProfileGetStatus + 1)
                                                .putString("Tracking_Number", mSerialId)
                                                .putString("Task_State", ProfileResponse.getState())
                                                .apply();
                                        log("Retry Success, TN:" + mSerialId);
                                        // show the TN and set button, Status.
                                        String[] retry_message = {"", ""};
                                        retry_message[0] = mSerialId;
                                        retry_message[1] = getResources().getString(R.string.task_inprogress);
                                        TrackingNumberValidHandle(retry_message);
                                        break;
                                    }
                                } else {
                                    // Failure is reported only on the last pass; earlier non-OK
                                    // passes just go on to the next wait.
                                    if (i == TNGetNumber - 1) {
                                        Log.v(TAG, "Task Failure");
                                        // task failure, show something...
                                        String[] TNGetFailure = {"", ""};
                                        TNGetFailure[0] = getResources().getString(R.string.TN_RETRY_FAILED);
                                        TNGetFailure[1] = getResources().getString(R.string.task_failed);
                                        DisplayInformation(TNGetFailure);
                                        // Clearing removes both -1 markers, so later server
                                        // connections fall back to -1000 and -2000 and start no
                                        // new query.
                                        settings.edit().clear().apply();
                                        MyApplication.sendEvent("LogReport", "TaskFailure", "TNgetFailure", null);
                                    }
                                }
                            }
                        }
                    }

                } catch (RemoteException e) {
                    // A failed remote call stops the thread without changing the screen.
                    log(e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        BackgroundJob.start();
    }

    public static void log(String message) {
        Log.v(TAG, message);
    }

    /**
     * Current time in the default time zone as yyyy-MM-dd HH:mm:ss; a new formatter is built on
     * each call.
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * ClickCount belongs to this listener and lasts as long as the activity: the first press acts,
     * a second press only closes, and later presses do nothing.
     */
    View.OnClickListener StopTaskOrTaskComplete = new View.OnClickListener() {
        int ClickCount = 0;

        @Override
        public void onClick(View view) {
            ClickCount += 1;
            if (ClickCount == 1) {
                // Uses the counts copied in onResume, so a change stored after the last resume is
                // not seen here.
                if (ProfileUpdateStatus == TaskComplete || ProfileGetStatus == GetProfileFail) { // task complete
                    // or profile query failed
                    settings.edit().clear().apply(); // clear the data after
                    // click "Close"
                    // button.
                    PressComplete = true;
                    // The stored state is cleared before finishing, so a later screen starts
                    // without the old task's counts.
                    LogStateActivity.this.finish();
                }
                // the other condition, user press the close_when complete/stop
                // button, the task will be cancelled
                else {
                    // Read before the clear below; a missing or non-numeric value such as "NO_TN"
                    // makes Long.parseLong throw, so the event carries 0.
                    String trackingNo = settings.getString("Tracking_Number", "NO_TN");
                    long trackingNumber = 0;
                    try {
                        trackingNumber = Long.parseLong(trackingNo);
                    } catch (NumberFormatException e) {
                        /* do nothing */
                    }
                    MyApplication.sendEvent("LogReport", "TaskFailure", "UserAbort", trackingNumber);
                    // rejectDump reads the tracking number on this thread before starting its
                    // worker, so the clear that follows does not affect the cancel request.
                    rejectDump();
                    // Cancels the repeating LogToolService alarm; the intent built there matches
                    // the one from RegisterPeriodicTask.
                    UnregisterTask(LogStateActivity.this.getApplication(), LogToolService.class);
                    log("reject the log report task");
                    settings.edit().clear().apply(); // clear the data after
                    // click "Stop" or "Close
                    // when complete" button.
                    SetButtonAndScreen(R.string.TaskIntrupted, R.string.close_stopped);
                }
                // a second press finishes the activity
            } else if (ClickCount == 2) {
                // Second press, after the stopped screen, closes the activity.
                LogStateActivity.this.finish();
            }
        }
    };

    /**
     * Builds a PendingIntent with the same service component, request code 0 and flags 0 as
     * RegisterPeriodicTask. AlarmManager.cancel removes alarms whose intent matches, so the two
     * methods must keep these values in step.
     */
    public void UnregisterTask(Context con, Class<?> cls) {
        Intent intent = new Intent(con, cls); // the service whose schedule is removed
        PendingIntent sender = PendingIntent.getService(con, 0, intent, 0);
        AlarmManager am = (AlarmManager) con.getSystemService(ALARM_SERVICE);
        am.cancel(sender); // remove the schedule
        Log.v(TAG, "Task cancel!");
    }

    /**
     * Schedules cls as a wakeup alarm that first fires now, since adding 0 seconds leaves the
     * current time, and then repeats every interval milliseconds. A repeat registration for the
     * same service yields an equal PendingIntent, so it replaces the earlier schedule instead of
     * adding one.
     */
    public void RegisterPeriodicTask(Context con, Class<?> cls, int interval) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 0);
        Intent intent = new Intent();
        intent.setClass(con, cls);
        PendingIntent pi = PendingIntent.getService(con, 0, intent, 0);
        AlarmManager am;
        am = (AlarmManager) con.getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pi);
        Log.v(TAG, "Register success," + interval);
    }

    /**
     * Entry 0 goes to the tracking-number view, except that a null entry 0 in a two-element array
     * shows the tn_will_be_obtained text; entry 1 is appended to the task label. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String[] message = (String[]) msg.obj;
        if (message.length == 3) {
            TN.setText(message[0]);
            Status.setText(getResources().getString(R.string.task) + message[1]);
        } else {
            if (message[0] != null) {
                TN.setText(message[0]);
                Status.setText(getResources().getString(R.string.task) + message[1]);
            } else {
                TN.setText(getResources().getString(R.string.tn_will_be_obtained));
                Status.setText(getResources().getString(R.string.task) + message[1]);
            }
        }
        return false;
    }

    /**
     * Tells the server and the log tool that the user stopped the task, on a new thread because
     * the calls are remote.
     */
    public void rejectDump() {
        // reject the dump
        final String TrackingNum = settings.getString("Tracking_Number", "NO_TN");
        Thread rejectTask = new Thread(new Runnable() {
            public void run() {
                try {
                    // With no server proxy nothing is sent, not even to the log tool.
                    if (LogServer == null) {
                        log("mIRemineLog is null");
                    } else {
                        String device = Build.SERIAL;
                        LogServer.cancelTask(device,TrackingNum);
                        log("(LogStateActivity) User abort the logtask (Build.SERIAL)");
                        // The error code is sent as the ordinal of the user-stop constant, so its
                        // value depends on the enum's declaration order.
                        LogServer.reportError(TrackingNum, AsusErrorCode.ERROR_USER_STOP.ordinal());
                        if (LogTool == null) {
                            log("LogTool is null");
                        } else {
                            // The queryLogTool result is only logged.
                            log("User abort the logtool:" + LogTool.queryLogTool(TrackingNum, 0));
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        rejectTask.start();
    }

    /**
     * Builds the screen text from stored values on a new thread and posts it: Task_State "agree"
     * shows accepted, while "waiting" or no stored state shows in progress. A missing number is
     * shown as "NO_TN".
     */
    public void UpdateScreen() {
        Thread SID_SHOW = new Thread(new Runnable() {
            public void run() {
                String TrackNum = settings.getString("Tracking_Number", "NO_TN");
                String[] message = {TrackNum, null};
                String TaskState = settings.getString("Task_State", "StateNull");
                if (TaskState.equalsIgnoreCase("StateNull")) {
                    message[1] = getResources().getString(R.string.task_inprogress);
                } else if (TaskState.equalsIgnoreCase("agree")) {
                    message[1] = getResources().getString(R.string.task_accepted);
                } else if (TaskState.equalsIgnoreCase("waiting")) {
                    message[1] = getResources().getString(R.string.task_inprogress);
                }
                DisplayInformation(message);
            }
        });
        SID_SHOW.start();
    }

    /**
     * Runs on the worker thread. It clears all stored task state, so the -1 markers are gone and
     * no new query starts. The error text is posted as the number, with tn_failed as status.
     */
    public void TrackingNumberFailedHandle(String TackingNumErrorMessage) {
        Log.v(TAG, "mSerialId is Verification failed");
        settings.edit().clear().apply();
        String[] StringMessageForHandle = {TackingNumErrorMessage, getResources().getString(R.string.tn_failed)};
        Message msg = new Message();
        msg.obj = StringMessageForHandle;
        mHandler.sendMessage(msg);
    }

    public void TrackingNumberValidHandle(String[] StatusMessage) {
        // the task waits for its profile: a reboot continues it
        getSharedPreferences("Profile", Context.MODE_PRIVATE).edit().putBoolean("Get_Profile_State_Still_Waiting", true).apply();
        Message msg = new Message();
        msg.obj = StatusMessage;
        mHandler.sendMessage(msg);
        // resigter the next task
        int GetProfileTimeInterval = GTMUtils.getGTMPositiveValue(this, "GetProfileTimeInterval", -1);
        log("GetProfileTimeInterval(GTM): " + GetProfileTimeInterval);
        if (GetProfileTimeInterval != -1) {
            RegisterPeriodicTask(this, LogToolService.class, GetProfileTimeInterval);
        } else {
            RegisterPeriodicTask(this, LogToolService.class, ProfileGetInterval);
        }
    }

    /**
     * Posting through mHandler lets worker threads have the views updated on the handler's thread.
     */
    public void DisplayInformation(String[] StatusString) {
        Message msg = new Message();
        msg.obj = StatusString;
        mHandler.sendMessage(msg);
    }

    /**
     * Changes views directly, so it must run on the main thread, as it does from the click
     * listener; setTextSize(35) is in scaled pixels.
     */
    public void SetButtonAndScreen(int StatusText, int ButtonText) {
        StopOrCompleteButton.setText(ButtonText);
        TN.setTextSize(35);
        TN.setText("- - - - - - - -");
        Status.setText(StatusText);
    }

    /**
     * Sets up an unfinished task on a new thread. It applies remote-config overrides, then binds
     * the server, whose connection may start PeriodicLogTask. It binds the log tool when
     * configured, then refreshes the screen.
     */
    public void CheckCurrentTaskStateSetting() {
		/*
		 * 1. Task still in the progress
		 * 2. Task Complete 
		 * 3. Task Failure
		 */
        Log.v(TAG, "CheckCurrentTaskStateSetting performed");
        Thread GetStartUIFrame = new Thread(new Runnable() {
            public void run() {
                log("(LogStateActivity) Other case(neither 'get profile failure' nor 'task complete'), set the Screen automatically");
                // get gtm setting
                int GTM_TNupperBound = GTMUtils.getGTMPositiveValue(LogStateActivity.this, "TNGetUpperBound", -1);
                log("(LogStateActivity) TNGetUpperBound(GTM) is:" + GTM_TNupperBound);
                // The overrides are applied before the binding below, so a PeriodicLogTask started
                // by that connection sees the new retry count and interval.
                if (GTM_TNupperBound != -1) {
                    TNGetNumber = GTM_TNupperBound;
                }
                //get gtm information
                int GTM_TNGetInterval = GTMUtils.getGTMPositiveValue(LogStateActivity.this, "TNGetInterval", -1);
                log("(LogStateActivity) TNGetInterval(GTM) is:" + GTM_TNGetInterval);
                if (GTM_TNGetInterval != -1) {
                    WaitingForNext = GTM_TNGetInterval;
                }
                BindLogServerService(LogStateActivity.this, ServerConnection);
                // binding to LogTool service
                Class<?> SystemPropertiesClass;
                try {
                    // SystemProperties is reached by reflection; its get(String) is static, hence
                    // the null receiver in the invoke calls.
                    SystemPropertiesClass = Class.forName("android.os.SystemProperties");
                    // check current property
                    Method get = SystemPropertiesClass.getDeclaredMethod("get", String.class);
                    String PN = (String) get.invoke(null, LOGTOOL_PACKAGE);
                    String CN = (String) get.invoke(null, LOGTOOL_CLASS);
                    boolean isPnEmpty = PN.equalsIgnoreCase("");
                    boolean isCnEmpty = CN.equalsIgnoreCase("");
                    // The log tool is bound only when both properties are non-empty; the screen is
                    // refreshed either way.
                    if (!isPnEmpty && !isCnEmpty) {
                        // pacakge name or class name is not empty.
                        LogToolBinding(LogStateActivity.this, LogToolConnection, PN, CN);
                    }
                    // else: pacakge name or class name is empty.
                    UpdateScreen();
                } catch (ClassNotFoundException e) {
                    // Any reflection failure skips both the log-tool binding and UpdateScreen, so
                    // the screen is not refreshed from stored values.
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });

        GetStartUIFrame.start();
    }
}
