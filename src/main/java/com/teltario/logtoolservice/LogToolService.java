/*
 * Background service that follows one logging task through a remote server and a remote log tool,
 * keyed by the tracking number stored under Tracking_Number. onCreate binds the server service,
 * and bindLogTool binds the tool by explicit component name. Each runStartTask asks the server for
 * the task state; once the answer is agree, it starts the tool and swaps the polling alarm for a
 * periodic update alarm. runUpdateTask refreshes the tool on later runs, and finishUpdateTask
 * terminates it and reports a timeout. Progress lives in SharedPreferences counters and in a
 * repeating AlarmManager alarm that restarts this service, and most paths end with stopSelf.
 */
package com.teltario.logtoolservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.teltario.logtool.ILogTool;
import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.GTMUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class LogToolService
        extends Service {
  /**
   * Indexed by ordinal in reportErrorCode to put a readable name on the numeric code the tool
   * returned.
   */
  private List<RedmineServer.AsusErrorCode> errorCodes = Arrays.asList(RedmineServer.AsusErrorCode.values());
  /**
   * Checked for null by bindLogTool and onDestroy to decide whether a tool binding already exists.
   */
  ILogTool logTool;
  /**
   * Must be non-null before runStartTask, runUpdateTask, finishUpdateTask or reportErrorCode run,
   * because they call it without a check.
   */
  RedmineServerInterface server;
  ServiceConnection logToolConnection = new LogServiceConnection(this);
  private ServiceConnection serverConnection = new RedmineServerConnection(this);
  static int defaultRetryCount = 3;
  static int defaultUpperBound = 30;
  /**
   * The value that finishUpdateTask writes to Update_Upper_Bound.
   */
  int upperBound = 30;

  /**
   * Returning null means clients cannot bind to this service; it runs only when started, for
   * example by the PendingIntent its alarm fires.
   */
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void onCreate() {
    Log.v("LogToolService", "(LogToolService) onCreate");
    super.onCreate();
    ServiceConnection connection = this.serverConnection;
    Log.v("LogToolService", "(LogToolService) LogServer Binding...");
    // Binding is skipped when a server handle is already present.
    if (this.server == null) {
      // BIND_AUTO_CREATE starts the server service if needed. A false return means the bind
      // failed, so the service clears its Log_Record preferences, cancels its own alarm so it is
      // not restarted, and stops.
      if (!bindService(new Intent(this, RedmineServer.class), connection, Context.BIND_AUTO_CREATE)) {
        Log.v("LogToolService", "(LogToolService) LogServer Binding Result: failure!");
        getSharedPreferences("Log_Record", Context.MODE_PRIVATE).edit().clear().apply();
        cancelPeriodicTask(getApplication(), LogToolService.class);
        stopSelf();
      } else {
        Log.v("LogToolService", "(LogToolService) LogServer Binding Result: success!");
      }
    }
  }

  public void onDestroy() {
    Log.v("LogToolService", "(LogToolService) onDestroy");
    unbindService(this.serverConnection);
    // The tool connection is unbound only when logTool is set, because unbindService on a
    // connection that was never bound throws IllegalArgumentException.
    if (this.logTool != null) {
      unbindService(this.logToolConnection);
    }
    super.onDestroy();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.v("LogToolService", "(LogToolService) onStartCommand");
    return super.onStartCommand(intent, flags, startId);
  }

  public boolean onUnbind(Intent intent) {
    Log.v("LogToolService", "(LogToolService) onUnbind");
    return super.onUnbind(intent);
  }

  public final void bindLogTool(Context context, ServiceConnection connection, String packageName, String className) {
    Log.v("LogToolService", "(LogToolService) LogTool Binding...");
    if (this.logTool == null) {
      Intent intent = new Intent();
      // The target is named by explicit package and class, so no action-based intent resolution
      // takes place.
      intent.setComponent(new ComponentName(packageName, className));
      // Binds through the passed context rather than this service, so the binding lasts as long as
      // that context; the failure handling is the same as in onCreate.
      if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
        Log.v("LogToolService", "(LogToolService) LogTool Binding Result: failure!");
        getSharedPreferences("Log_Record", Context.MODE_PRIVATE).edit().clear().apply();
        cancelPeriodicTask(getApplication(), LogToolService.class);
        stopSelf();
      } else {
        Log.v("LogToolService", "(LogToolService) LogTool Binding Result: success!");
      }
    }
  }

  public static void log(String message) {
    Log.v("LogToolService", message);
  }

  public static void cancelPeriodicTask(Context context, Class serviceClass) {
    Intent intent = new Intent(context, serviceClass);
    // Request code 0 and an intent for the same service class make this PendingIntent equal to the
    // one RegisterPeriodicTask hands to AlarmManager, which is how cancel finds that alarm; intent
    // flags take no part in that match.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
    ((AlarmManager) context.getSystemService("alarm")).cancel(pendingIntent);
    Log.v("LogToolService", "(LogToolService) Unregister the current task!");
  }

  public static void RegisterPeriodicTask(Context context, Class serviceClass, int interval) {
    Calendar calendar = Calendar.getInstance();
    // The first run fires five seconds from now.
    calendar.add(Calendar.SECOND, 5);
    Intent intent = new Intent();
    intent.setClass(context, serviceClass);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Uses the same request code 0 as cancelPeriodicTask, so registering again replaces the
    // earlier alarm instead of adding a second one. RTC_WAKEUP wakes the device, and the interval
    // is in milliseconds.
    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
    ((AlarmManager) context.getSystemService("alarm")).setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
    Log.v("LogToolService", "(LogToolService) TaskRegister success, the repeating interval is:" + interval);
  }

  public static String formatDate(Date date) {
    // Builds a new formatter on each call, in the default time zone; getDayOfYear and getYear
    // expect exactly this yyyy-MM-dd shape.
    return new SimpleDateFormat("yyyy-MM-dd").format(date);
  }

  public static int getDayOfYear(String dateString) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Date date = new Date();
    try {
      // If parsing fails, date keeps the current time, so the result is today's day of year rather
      // than an error.
      date = format.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    // %tj gives the zero-padded day of year, 001 to 366, and parseInt drops the padding, so "045"
    // becomes 45.
    return Integer.parseInt(String.format("%tj", new Object[]{date}));
  }

  public static int getYear(String dateString) {
    // Takes the text before the first dash, which is the four-digit year of a formatDate string.
    return Integer.parseInt(dateString.split("-")[0]);
  }

  private static int getHourOfDay(String dateString) {
    // Expects Date.toString output, whose tokens are weekday, month, day, time, zone and year.
    // Token 3 is HH:mm:ss, so 14:05:09 yields 14, and a string with fewer than four tokens throws.
    String[] parts = dateString.split(" ");
    return Integer.parseInt(parts[3].split(":")[0]);
  }

  // Number of 6-hour periods between begin and end time, rounded up; -1 without both times
  private int computeExecutionCount(QueryResponse response) {
    // -1 stands for a missing begin or end time; both callers act only when the count is above
    // zero.
    int count = -1;
    if ((response.beginTime != null) && (response.endTime != null)) {
      Log.v("LogToolService", "res.getBeginTime()=" + response.beginTime.toString() + ", res.getEndTime() = " + response.endTime.toString());
      String beginDate = formatDate(response.beginTime);
      Log.v("LogToolService", "BeginTime=" + beginDate + ", DayofYear = " + getDayOfYear(beginDate));
      String endDate = formatDate(response.endTime);
      Log.v("LogToolService", "EndTime=" + endDate + ", DayofYear = " + getDayOfYear(endDate));
      int beginHour = getHourOfDay(response.beginTime.toString());
      int endHour = getHourOfDay(response.endTime.toString());
      // Hours are counted from the start of each date's own year, and minutes and seconds are
      // dropped.
      int endHours = endHour + 24 * getDayOfYear(endDate);
      int beginHours = beginHour + 24 * getDayOfYear(beginDate);
      // Adds the full length of every year from the begin year up to, but not including, the end
      // year. Each length is the day of year of that year's last day (365 or 366), so both totals
      // share the begin year's origin.
      for (int year = getYear(beginDate); year < getYear(endDate); year++) {
        endHours += 24 * new GregorianCalendar(year, Calendar.DECEMBER, 31).get(Calendar.DAY_OF_YEAR);
      }
      int hours = -beginHours + endHours;
      // Rounds up to whole six-hour periods. Example: begin at hour 20 of day 365 in a 365-day
      // year and end at hour 2 of day 1 in the next year. beginHours is 8780 and endHours is 26 +
      // 8760 = 8786, so 6 hours and a count of 1. A span of 22 hours would give 3 plus 1 for the
      // remainder, which is 4.
      count = hours / 6;
      if (hours % 6 != 0) {
        count++;
      }
    }
    return count;
  }

  public final void finishUpdateTask(SharedPreferences prefs, RedmineServerInterface redmineServer, ILogTool tool) {
    Log.v("LogToolService", "(LogToolService) update_times =" + this.upperBound + ", update task ends!");
    String trackingNumber;
    // NO_TN is the default when no tracking number is stored, and the comparison ignores case.
    boolean noTrackingNumber = (trackingNumber = prefs.getString("Tracking_Number", "NO_TN")).equalsIgnoreCase("NO_TN");
    // Stores upperBound, 30 unless it was changed, as the update limit before any remote call, so
    // the limit is kept even if those calls fail.
    prefs.edit().putInt("Update_Upper_Bound", this.upperBound).apply();
    if (!noTrackingNumber) {
      try {
        // Stops the tool for this tracking number, then reports ERROR_CLIENT_TIMEOUT by its
        // ordinal. The success log needs both network OK and a server state of error.
        boolean terminated = tool.terminate(trackingNumber, 1);
        RequestResponse response = this.server.reportError(trackingNumber, RedmineServer.AsusErrorCode.ERROR_CLIENT_TIMEOUT.ordinal());
        if (response.networkState.equals("OK")
                && (response.state.equals("error")) ) {
          Log.v("LogToolService", "(LogToolService) Error report to Server successfully(Timeout)");
        }
        Log.v("LogToolService", "(Task ends normally)LogTool Terminate result is:" + terminated);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    } else {
      // Without a stored tracking number, one is requested from the server for this device's id,
      // and that number is terminated and reported instead; it is not saved to preferences here.
      String deviceId = ((TelephonyManager) getSystemService("phone")).getDeviceId();
      try {
        RequestResponse request = redmineServer.requestTrackingNumber(deviceId);
        boolean terminated = tool.terminate(request.trackingNumber, 1);
        RequestResponse report = this.server.reportError(request.trackingNumber, RedmineServer.AsusErrorCode.ERROR_CLIENT_TIMEOUT.ordinal());
        if ((report.networkState.equals("OK"))
                && (report.state.equals("error"))) {
          Log.v("LogToolService", "(LogToolService) Error report to Server successfully(Timeout)");
        }
        Log.v("LogToolService", "(Task ends normally, query the server again)LogTool Terminate result is:" + terminated);
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  public final void runUpdateTask(SharedPreferences prefs, ILogTool tool, int updateTimes) {
    // The counter goes up first, so it counts every run, including ones that fail or find no
    // tracking number.
    prefs.edit().putInt("Update_Times", 1 + updateTimes).apply();
    try {
      String trackingNumber;
      if (!(trackingNumber = prefs.getString("Tracking_Number", "NO_TN")).equalsIgnoreCase("NO_TN")) {
        QueryResponse response = this.server.queryTaskResponse(trackingNumber);
        String taskState = response.state;
        // A null state is stored as StateNull so that Task_State always holds a string.
        if (taskState == null) {
          taskState = "StateNull";
        }
        prefs.edit().putString("Task_State", taskState).apply();
        Log.v("LogToolService", "NetWorkState=" + response.networkState);
        if ((response.networkState.equals("OK"))
                && ("agree".equals(response.state))) {
          int count = computeExecutionCount(response);
          Log.v("LogToolService", "Server's predict execution count is:" + count);
          if (count > 0) {
            // A positive count replaces the stored update limit before update is called, so the
            // limit follows the server's latest window.
            prefs.edit().putInt("Update_Upper_Bound", count).apply();
            String[] profile = response.profile;
            int result = tool.update(trackingNumber, profile, response.beginTime.toString(), response.endTime.toString());
            Log.v("LogToolService", "LogTool Update result is:" + result + ", TN is " + trackingNumber);
            // Only 1 counts as success. Any other result is reported to the server through
            // reportErrorCode and sent as an event whose value is the tracking number parsed as a
            // long, so that number must be numeric.
            if (result != 1) {
              reportErrorCode(result, prefs);
              MyApplication.sendEvent("LogReport", "TaskFailure", "LogToolUpdateFailure_" + result, Long.parseLong(trackingNumber));
            } else {
              Log.v("LogToolService", "===================Profile update start===================");
              int length = profile.length;
              for (int index = 0; ; index++) {
                if (index >= length) {
                  Log.v("LogToolService", "===================Profile update end===================");
                  break;
                }
                String line = profile[index];
                Log.v("LogToolService", line);
              }
            }
          }
        } else if (response.state != null) {
          // An expired or rejected task stops the tool and cancels the repeating alarm, so the
          // service is no longer restarted for this task.
          if ((response.state.equals("expired")) || (response.state.equals("rejected"))) {
            boolean terminated = tool.terminate(trackingNumber, 1);
            Log.v("LogToolService", "(Server Expired)LogTool onTerminate result is:" + terminated);
            cancelPeriodicTask(getApplication(), LogToolService.class);
            Log.v("LogToolService", "Reject log");
          }
          Log.v("LogToolService", "LogState=" + response.state);
        }
        // Every run that gets an answer from the server ends by stopping the service until the
        // next alarm.
        stopSelf();
      } else {
        Log.v("LogToolService", "NO TN");
        stopSelf();
      }
    } catch (RemoteException e) {
      // A RemoteException skips stopSelf, so the service stays running after this call.
      Log.v("LogToolService", String.valueOf(e.getMessage()));
    }
  }

  public final void runStartTask(SharedPreferences prefs, ILogTool tool, int queryCount) {
    try {
      // Query attempts are counted under the key Query_Reponse, and the counter goes up before the
      // server is asked.
      prefs.edit().putInt("Query_Reponse", queryCount + 1).apply();
      String trackingNumber;
      if (!(trackingNumber = prefs.getString("Tracking_Number", "NO_TN")).equalsIgnoreCase("NO_TN")) {
        QueryResponse response = this.server.queryTaskResponse(trackingNumber);
        String taskState = response.state;
        if (taskState == null) {
          taskState = "StateNull";
        }
        prefs.edit().putString("Task_State", taskState).apply();
        Log.v("LogToolService", "NetWorkState=" + response.networkState);
        if ((response.networkState.equals("OK"))
                && ("agree".equals(response.state))) {
          int count = computeExecutionCount(response);
          if (count > 0) {
            // On agreement, one apply sets the query counter to 500, resets the update counter to
            // 0 and stores the computed count as the update limit.
            prefs.edit().putInt("Query_Reponse", 500).putInt("Update_Times", 0).putInt("Update_Upper_Bound", count).apply();
            String endDate = formatDate(response.endTime);
            // Records in the Profile preferences that the profile is no longer awaited, plus the
            // end date as a day of year and a year, in the same form computeExecutionCount uses.
            getSharedPreferences("Profile", Context.MODE_PRIVATE).edit().putBoolean("Get_Profile_State_Still_Waiting", false)
                    .putInt("Profile_End_Time_dayOfYear", getDayOfYear(endDate)).putInt("Profile_End_Time_Year", getYear(endDate)).apply();
            // The polling alarm is cancelled before the tool starts. On success a new repeating
            // alarm is registered; on failure none is, so no alarm of this service remains.
            cancelPeriodicTask(getApplication(), LogToolService.class);
            String[] profile = response.profile;
            int result = tool.start(trackingNumber, profile, response.beginTime.toString(), response.endTime.toString());
            Log.v("LogToolService", "LogTool Start result is:" + result);
            if (result != 1) {
              reportErrorCode(result, prefs);
              // A failed start overwrites the query counter with 3, after the error has been
              // reported.
              prefs.edit().putInt("Query_Reponse", 3).apply();
              MyApplication.sendEvent("LogReport", "TaskFailure", "LogToolStartFailure_" + result, Long.parseLong(trackingNumber));
            } else {
              int length = profile.length;
              for (int index = 0; ; index++) {
                if (index >= length) {
                  // -1 is the default passed in; when it comes back, the interval falls back to
                  // 21600000 ms, which is six hours, the same period computeExecutionCount counts
                  // in.
                  int interval = GTMUtils.getGTMPositiveValue(this, "PeriodicProfileUpdateTime", -1);
                  if (interval == -1) {
                    interval = 21600000;
                  }
                  RegisterPeriodicTask(getApplication(), LogToolService.class, interval);
                  break;
                }
                String line = profile[index];
                Log.v("LogToolService", line);
              }
            }
          }
        } else if (response.state != null) {
          if ((response.state.equals("expired")) || (response.state.equals("rejected"))) {
            cancelPeriodicTask(getApplication(), LogToolService.class);
            Log.v("LogToolService", "Reject log");
          }
          Log.v("LogToolService", "LogState=" + response.state);
        } else {
          Log.v("LogToolService", "LogState = null");
        }
        stopSelf();
      } else {
        Log.v("LogToolService", "No TN");
        stopSelf();
      }
    } catch (RemoteException e) {
      Log.v("LogToolService", String.valueOf(e.getMessage()));
    }
  }

  private void reportErrorCode(int errorCode, SharedPreferences prefs) {
    // The report always uses the stored tracking number, which may be the NO_TN default.
    String trackingNumber = prefs.getString("Tracking_Number", "NO_TN");
    try {
      RequestResponse response = this.server.reportError(trackingNumber, errorCode);
      if ((response.networkState.equals("OK"))
              && (response.state.equals("error"))) {
        // The numeric code is used as an index into errorCodes, so it must be a valid ordinal
        // whenever the server accepts the report.
        Log.v("LogToolService", "Error report to Server successfully(" + this.errorCodes.get(errorCode) + ")");
      } else {
        Log.v("LogToolService", "Error report to Server failure");
      }
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }
}
