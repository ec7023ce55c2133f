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

  PeriodicLogTask(LogToolService paramLogToolService, RedmineServerInterface paramRedmineServerInterface, ILogTool paramLogTool)
  {
    this.service = paramLogToolService;
    this.server = paramRedmineServerInterface;
    this.logTool = paramLogTool;
  }

  public final void run()
  {
    long l = 0L;
    SharedPreferences localSharedPreferences = this.service.getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
    int i = localSharedPreferences.getInt("Query_Reponse", -1000);
    int j = localSharedPreferences.getInt("Update_Times", -2000);
    int k = localSharedPreferences.getInt("Update_Upper_Bound", -3000);
    LogToolService.log("From SharedPreference, the previous Update_Upper_Bound = " + k);
    int m = GTMUtils.getGTMPositiveValue(this.service, "LogServiceTimeout", -1);
    Log.v("LogToolService", "(LogToolService) GTM timeout setting is : " + m);
    if (m != -1)
      LogToolService.defaultUpperBound = m;
    int n = GTMUtils.getGTMPositiveValue(this.service, "ProfileGetUpperBound", -1);
    Log.v("LogToolService", "(LogToolService) GTM GTMProfileGetUpperBound setting is : " + n);
    if (n != -1)
      LogToolService.defaultRetryCount = n;
    localSharedPreferences.edit().putInt("ProfileGetUpperBound", LogToolService.defaultRetryCount).apply();
    if ((k > 0) && (k <= this.service.upperBound))
      this.service.upperBound = k;
    else
      this.service.upperBound = LogToolService.defaultUpperBound;
    if ((i >= 0) && (i < LogToolService.defaultRetryCount) && (j == -1))
    {
      Log.v("LogToolService", "(LogToolService) Ready to get the Profile query response, count=" + i);
      this.service.runStartTask(localSharedPreferences, this.logTool, i);
    }
    else if (i == LogToolService.defaultRetryCount)
    {
      LogToolService.log("Profile query_dump == " + LogToolService.defaultRetryCount + ", task ends!");
      LogToolService.cancelPeriodicTask(this.service.getApplication(), LogToolService.class);
      String str1 = localSharedPreferences.getString("Tracking_Number", "NO_TN");
      try
      {
        l = Long.parseLong(str1);
      }
      catch (NumberFormatException localNumberFormatException1)
      {
        // a non-numeric tracking number is reported as 0
      }
      MyApplication.sendEvent("LogReport", "TaskFailure", "ProfileGetFailure", l);
      this.service.stopSelf();
    }
    else if ((i == 500) && (j >= 0) && (j < this.service.upperBound))
    {
      LogToolService.log("Periodic update_times = " + j + ", Periodic UPDATE_COMPLETE = " + this.service.upperBound);
      this.service.runUpdateTask(localSharedPreferences, this.logTool, j);
    }
    else if (j == this.service.upperBound)
    {
      this.service.finishUpdateTask(localSharedPreferences, this.server, this.logTool);
      LogToolService.cancelPeriodicTask(this.service.getApplication(), LogToolService.class);
      String str2 = localSharedPreferences.getString("Tracking_Number", "NO_TN");
      if (this.service.upperBound == 30)
      {
        try
        {
          l = Long.parseLong(str2);
        }
        catch (NumberFormatException localNumberFormatException2)
        {
          // a non-numeric tracking number is reported as 0
        }
        MyApplication.sendEvent("LogReport", "TaskFailure", "TaskTimeout", l);
      }
      else if (this.service.upperBound < 30)
      {
        try
        {
          l = Long.parseLong(str2);
        }
        catch (NumberFormatException localNumberFormatException3)
        {
          // a non-numeric tracking number is reported as 0
        }
        MyApplication.sendEvent("LogReport", "TaskSuccess", null, l);
      }
      this.service.stopSelf();
    }
  }
}
