/*
 * On boot, decides whether an interrupted log-collection task should resume, using the
 * "Log_Record" and "Profile" preference files. Resuming re-registers a periodic LogToolService
 * task on a background thread, with an interval taken from preferences or a default. Otherwise the
 * periodic task is cancelled, and when either file holds data both files are cleared. Progress is
 * reported through MyApplication.sendEvent, keyed by the tracking number or by the device serial
 * when no tracking number is stored.
 */
package com.teltario.userfeedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.teltario.logtoolservice.LogToolService;

import java.util.Date;
import java.util.Map;

public class LogTaskStateCheckBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = "LogTaskStateCheck";
	/**
	 * This default for missing ints is negative, so it fails every ">= 0" check below.
	 */
	public static final int NO_RELATED_INFO = -1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			SharedPreferences LogRecord = context.getSharedPreferences("Log_Record", Context.MODE_PRIVATE);
			// "NONE" stands for a missing tracking number and is compared case-insensitively.
			String trackingNumber = LogRecord.getString("Tracking_Number", "NONE");

			boolean trackingNumberNull = trackingNumber.equalsIgnoreCase("NONE");
			// This is computed before branching in every case, so its report events are sent even
			// when the tracking number is missing.
			boolean needToContinueTask = needToContinueUncompletedTask(context, trackingNumber);

			// There are three outcomes. With a tracking number and a pending task, the task
			// resumes. With a pending task but no tracking number, the periodic task is cancelled
			// and stored data is kept. In all other cases, including a tracking number with
			// nothing pending, the stored state is examined and possibly cleared, then the task is
			// cancelled.
			if (!trackingNumberNull && needToContinueTask) {
				// TN is not NULL and the process need to be continued
				log("(LogTaskStateCheckBroadcastReceiver)TN exists & need to continue the previous task!!!");
				MyApplication.sendEvent("LogReport", trackingNumber,
						LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + "TN exists & need to continue the previous task!!!", null);

				continueUncompleteLogTask(trackingNumber, context, LogRecord);
			} else if (trackingNumberNull && needToContinueTask) {
				// TN is NULL but the process need to be continued
				log("Incorrect Tracking Number, needToContinueTask:" + needToContinueTask);
				MyApplication.sendEvent("LogReport", "(Serial)" + Build.SERIAL,
						LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + "Incorrect Tracking Number, needToContinueTask:" + needToContinueTask, null);
				LogToolService.cancelPeriodicTask(context, LogToolService.class);
			} else {
				identifyDifferentTaskCondition(context, LogRecord);
				LogToolService.cancelPeriodicTask(context, LogToolService.class);
			}
		}
	}

	public void continueUncompleteLogTask(final String trackingNumber, final Context context, final SharedPreferences LogRecord) {
		// Preference reads and task registration happen on a new thread, and onReceive returns
		// without waiting for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				log("enter continueUncompleteLogTask finction");
				int queryResponse = LogRecord.getInt("Query_Reponse", NO_RELATED_INFO);
				int updateTimes = LogRecord.getInt("Update_Times", NO_RELATED_INFO);
				int updateUpperBound = LogRecord.getInt("Update_Upper_Bound", NO_RELATED_INFO);
				int profileGetUpperBound = LogRecord.getInt("ProfileGetUpperBound", NO_RELATED_INFO);

				// The GetProfile phase needs queryResponse in [0, profileGetUpperBound] and
				// updateTimes exactly -1. For example, response 3, bound 5 and updateTimes -1
				// resume GetProfile; a missing bound (-1000) leaves the range empty.
				if (queryResponse >= 0 && queryResponse <= profileGetUpperBound && updateTimes == -1) {
					// Uncompleted task start from GetProfile
					log("Uncompleted task start from GetProfile");
					MyApplication.sendEvent("LogReport", trackingNumber,
							LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + "Uncompleted task start from GetProfile", null);
					int profileGetIntervalFromSP = LogRecord.getInt("ProfileGetInterval", NO_RELATED_INFO);
					// A stored interval is used only when positive; a missing value (-1000) or
					// zero falls back to the default.
					if (profileGetIntervalFromSP > 0) {
						log("GetProfile time parameter from SP");
						LogToolService.RegisterPeriodicTask(context, LogToolService.class, profileGetIntervalFromSP);
					} else {
						log("GetProfile time parameter from Default");
						// 30 minutes
						LogToolService.RegisterPeriodicTask(context, LogToolService.class, 1800000);
					}
				} else if (queryResponse == 500 && updateTimes >= 0 && updateTimes < updateUpperBound) {
					// This task start from UpdateProfile
					log("Uncompleted task start from UpdateProfile");
					// This branch runs only when queryResponse is exactly 500 and updateTimes lies
					// in [0, updateUpperBound). For example, 500 with updateTimes 2 and bound 4
					// resumes UpdateProfile, while updateTimes 4 falls through to the clearing
					// branch.
					MyApplication.sendEvent("LogReport", trackingNumber,
							LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + "Uncompleted task start from UpdateProfile", null);
					int profileUpdateIntervalFromSP = LogRecord.getInt("ProfileUpdateInterval", NO_RELATED_INFO);
					if (profileUpdateIntervalFromSP > 0) {
						log("UpdateProfile time parameter from SP");
						LogToolService.RegisterPeriodicTask(context, LogToolService.class, profileUpdateIntervalFromSP);
					} else {
						log("UpdateProfile time parameter from Default");
						// 6 hours
						LogToolService.RegisterPeriodicTask(context, LogToolService.class, 21600000);
					}
				} else {
					log("None of above type LogTask, invalid parameter, clear all data");

					// Any other combination cancels the task, logs every stored entry, and wipes
					// both preference files.
					LogToolService.cancelPeriodicTask(context, LogToolService.class);
					Map<String, ?> LogRecordMap = LogRecord.getAll();
					for (Map.Entry<String, ?> entry : LogRecordMap.entrySet()) {
						log("(Invalid parameter)LogTaskRecord Content, " + entry.getKey() + ": " + entry.getValue().toString());
					}

					SharedPreferences Profile = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
					Profile.edit().clear().apply();
					LogRecord.edit().clear().apply();
				}
			}
		}).start();
	}

	public void log(String msg) {
		Log.v("LogTaskStateCheck", msg);
	}

	/**
	 * Returns true when the profile is still marked as waiting. Otherwise it compares the stored
	 * end year and day-of-year with today and returns true when the end is in a later year, or in
	 * the same year on or after today. For example, with end day 120 in the current year, today
	 * 118 gives true and today 121 gives false.
	 */
	public boolean needToContinueUncompletedTask(Context context, String trackingNumber) {
		SharedPreferences Profile = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
		boolean getProfileStillWaiting = Profile.getBoolean("Get_Profile_State_Still_Waiting", false);
		int endTimeDayOfYear = Profile.getInt("Profile_End_Time_dayOfYear", -1);
		int endTimeYear = Profile.getInt("Profile_End_Time_Year", -1);

		log("getProfileStillWaiting:" + getProfileStillWaiting);

		if (getProfileStillWaiting) {
			return true;
		}

		// The -1 default, or any non-positive day, means no end time is recorded, so nothing
		// continues.
		if (endTimeDayOfYear > 0) {
			String currentTimeDateFormat = LogToolService.formatDate(new Date());
			int nowYear = LogToolService.getYear(currentTimeDateFormat);
			int todayOfYear = LogToolService.getDayOfYear(currentTimeDateFormat);

			log("todayOfYear:" + todayOfYear);
			log("endTimeDayofYear:" + endTimeDayOfYear);
			log("nowYear:" + nowYear);
			log("endTimeYear:" + endTimeYear);

			MyApplication.sendEvent("LogReport", trackingNumber,
					LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + "needToContinueUncompletedTask parameter, getProfileStillWaiting:" + getProfileStillWaiting + ",endTimeDayofYear: "
							+ endTimeDayOfYear + ", todayOfYear:" + todayOfYear + ", nowYear:" + nowYear + ", endTimeYear:" + endTimeYear, null);
			if (endTimeYear == nowYear) {
				log("endTimeYear == nowYear");

				if (endTimeDayOfYear < todayOfYear) {
					log("endTimeDayofYear < todayOfYear, return false");

					MyApplication.sendEvent("LogReport", trackingNumber,
							LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + " endTimeDayofYear < todayOfYear, return false", null);
					return false;
				} else {
					log("endTimeDayofYear => todayOfYear, return true");

					MyApplication.sendEvent("LogReport", trackingNumber,
							LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + " endTimeDayofYear => todayOfYear, return true", null);
					return true;
				}
			} else if (endTimeYear > nowYear) {
				log("endTimeYear > nowYear, return true");

				MyApplication.sendEvent("LogReport", trackingNumber,
						LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + " endTimeYear > nowYear, return true", null);
				return true;
			} else {
				log("endTimeYear < nowYear, return false");
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Returns false on the first negative argument; with no arguments it returns true.
	 */
	public static boolean logTaskParameterValidation(int... args) {
		for (int arg : args) {
			if (arg < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A file counts as empty only when it holds no entries at all, whatever their values.
	 */
	public boolean checkSharedPreferenceContentIsNull(Context context, String prefFileName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		Map<String, ?> sharedPreferencesMap = sharedPreferences.getAll();
		if (sharedPreferencesMap.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public void identifyDifferentTaskCondition(Context context, SharedPreferences LogRecord) {
		boolean isLogRecordNull = checkSharedPreferenceContentIsNull(context, "Log_Record");
		boolean isProfileContentNull = checkSharedPreferenceContentIsNull(context, "Profile");
		
		log("isLogRecordNull:" + isLogRecordNull + ", isProfileContentNull:" + isProfileContentNull);
		// Both files are cleared whenever at least one is non-empty. A report event is sent only
		// when exactly one of them is empty; when both hold data they are cleared without a
		// report.
		if (isLogRecordNull && isProfileContentNull) {
			log("No previous task");
		} else {
			if (!isLogRecordNull && isProfileContentNull) {
				log("LogRecord is not null, ProfileContent is null");
				
				MyApplication.sendEvent("LogReport", "(Serial)" + Build.SERIAL,
						LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + " LogRecord is not null, ProfileContent is null", null);
			} else if (isLogRecordNull && !isProfileContentNull) {
				log("LogRecord is null, ProfileContent is not null");
				
				MyApplication.sendEvent("LogReport", "(Serial)" + Build.SERIAL,
						LogStateActivity.getDateTime() + ", " + "(LogTaskStateCheckBroadcastReceiver)" + " LogRecord isnull, ProfileContent is not null", null);
			}
			
			log("Clear all related information.");
			SharedPreferences Profile = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
			Profile.edit().clear().apply();
			LogRecord.edit().clear().apply();
		}
	}

}
