/*
 * Runs one step of the log service's state machine, driven by counters kept in the "Log_Record"
 * shared preferences. Each run reads the query and update counters, applies any GTMUtils overrides
 * to the static defaults and settles the service's upperBound. It then does one of four things:
 * continues the profile query phase, gives up after too many query attempts, continues the
 * periodic update phase, or finishes. Giving up and finishing report through an analytics event
 * and stop the service.
 */
package com.teltario.logtoolservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.logtool.ILogTool;
import com.teltario.userfeedback.MyApplication;
import com.teltario.userfeedback.util.GTMUtils;

final class PeriodicLogTask
  implements Runnable
{
  private ILogTool logTool;
  private LogToolService service;
  private RedmineServerInterface server;

  PeriodicLogTask(LogToolService service, RedmineServerInterface server, ILogTool logTool)
  {
    this.service = service;
    this.server = server;
    this.logTool = logTool;
  }

  public final void run()
  {
    long trackingNumberValue = 0L;
    SharedPreferences prefs = this.service.getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
    // Distinct negative defaults are returned when a key is absent, which keeps them apart from
    // the stored -1 that the query phase tests for.
    int queryCount = prefs.getInt("Query_Reponse", -1000);
    int updateTimes = prefs.getInt("Update_Times", -2000);
    int savedUpperBound = prefs.getInt("Update_Upper_Bound", -3000);
    LogToolService.log("From SharedPreference, the previous Update_Upper_Bound = " + savedUpperBound);
    // A result of -1 means no override; any other value replaces the static default, which every
    // later run then shares.
    int timeout = GTMUtils.getGTMPositiveValue(this.service, "LogServiceTimeout", -1);
    Log.v("LogToolService", "(LogToolService) GTM timeout setting is : " + timeout);
    if (timeout != -1)
      LogToolService.defaultUpperBound = timeout;
    int retryCount = GTMUtils.getGTMPositiveValue(this.service, "ProfileGetUpperBound", -1);
    Log.v("LogToolService", "(LogToolService) GTM GTMProfileGetUpperBound setting is : " + retryCount);
    if (retryCount != -1)
      LogToolService.defaultRetryCount = retryCount;
    // The effective retry limit is written back alongside the other counters.
    prefs.edit().putInt("ProfileGetUpperBound", LogToolService.defaultRetryCount).apply();
    // The comparison uses the upperBound left from earlier, so a saved bound is taken only if it
    // is positive and not above it. For example, saved 12 with a current 30 gives 12, while saved
    // 40 or -3000 falls back to defaultUpperBound.
    if ((savedUpperBound > 0) && (savedUpperBound <= this.service.upperBound))
      this.service.upperBound = savedUpperBound;
    else
      this.service.upperBound = LogToolService.defaultUpperBound;
    // Branches are tried in order and at most one runs. An Update_Times of -1 marks the query
    // phase and a queryCount of 500 marks the update phase; any other combination does nothing
    // this run.
    if ((queryCount >= 0) && (queryCount < LogToolService.defaultRetryCount) && (updateTimes == -1))
    {
      Log.v("LogToolService", "(LogToolService) Ready to get the Profile query response, count=" + queryCount);
      this.service.runStartTask(prefs, this.logTool, queryCount);
    }
    else if (queryCount == LogToolService.defaultRetryCount)
    {
      LogToolService.log("Profile query_dump == " + LogToolService.defaultRetryCount + ", task ends!");
      LogToolService.cancelPeriodicTask(this.service.getApplication(), LogToolService.class);
      String trackingNumber = prefs.getString("Tracking_Number", "NO_TN");
      // A non-numeric tracking number, including the "NO_TN" default, leaves the reported value at
      // 0.
      try
      {
        trackingNumberValue = Long.parseLong(trackingNumber);
      }
      catch (NumberFormatException e)
      {
        // a non-numeric tracking number is reported as 0
      }
      MyApplication.sendEvent("LogReport", "TaskFailure", "ProfileGetFailure", trackingNumberValue);
      this.service.stopSelf();
    }
    else if ((queryCount == 500) && (updateTimes >= 0) && (updateTimes < this.service.upperBound))
    {
      LogToolService.log("Periodic update_times = " + updateTimes + ", Periodic UPDATE_COMPLETE = " + this.service.upperBound);
      this.service.runUpdateTask(prefs, this.logTool, updateTimes);
    }
    else if (updateTimes == this.service.upperBound)
    {
      this.service.finishUpdateTask(prefs, this.server, this.logTool);
      LogToolService.cancelPeriodicTask(this.service.getApplication(), LogToolService.class);
      String trackingNumber = prefs.getString("Tracking_Number", "NO_TN");
      // The reported outcome depends only on the bound: exactly 30 is reported as a timeout, below
      // 30 as success, and above 30 sends no event.
      if (this.service.upperBound == 30)
      {
        try
        {
          trackingNumberValue = Long.parseLong(trackingNumber);
        }
        catch (NumberFormatException e)
        {
          // a non-numeric tracking number is reported as 0
        }
        MyApplication.sendEvent("LogReport", "TaskFailure", "TaskTimeout", trackingNumberValue);
      }
      else if (this.service.upperBound < 30)
      {
        try
        {
          trackingNumberValue = Long.parseLong(trackingNumber);
        }
        catch (NumberFormatException e)
        {
          // a non-numeric tracking number is reported as 0
        }
        MyApplication.sendEvent("LogReport", "TaskSuccess", null, trackingNumberValue);
      }
      this.service.stopSelf();
    }
  }
}
