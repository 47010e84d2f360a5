/*
 * Schedules and cancels one exact wake-up alarm that starts the AutoUpdate service after a delay.
 * Both methods build the PendingIntent from the same request code and Intent, so the system treats
 * them as one alarm. scheduleAlarm cancels first, so each call replaces any earlier alarm instead
 * of adding another.
 */
package com.mirilor.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmScheduler {

    /**
     * The delay in milliseconds is added to the current wall-clock time. For example,
     * DateUtils.DAY_IN_MILLIS fires about 24 hours after the call.
     */
    public static void scheduleAlarm(Context context, long delay) {
        cancelAlarm(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 19733, new Intent(context, AutoUpdate.class), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Wakes up the device in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        } else {
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
        }
    }

    /**
     * This matches the alarm set in scheduleAlarm only because the request code and the Intent
     * target are the same.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 19733, new Intent(context, AutoUpdate.class), 0);
        alarmManager.cancel(pendingIntent);
    }
}
