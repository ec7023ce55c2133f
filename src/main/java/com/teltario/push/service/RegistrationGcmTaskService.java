package com.teltario.push.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

/**
 * Runs and cancels the registration tasks of RegistrationIntentService.
 */
public class RegistrationGcmTaskService {

    /**
     * Cancels the scheduled registration.
     */
    public static void cancelAll(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(RegistrationIntentService.registerIntent(context));
    }

    /**
     * Registers now, or after a random delay of up to a week when periodic.
     */
    public static void register(Context context, boolean periodic) {
        Intent intent = new Intent(context, RegistrationIntentService.class);
        intent.setAction(periodic ? "schedule_register" : "register");
        context.startService(intent);
    }
}
