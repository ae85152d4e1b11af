/*
 * Schedules, fires and cancels reminder alarms through AlarmManager. Both schedule methods build a
 * broadcast PendingIntent aimed at this receiver, using the reminder's database id as request code
 * and as the string extra "Reminder_ID", and then enable BootReceiver. onReceive reads that extra
 * back, loads the row and passes it to showNotification, which posts the notification and deletes
 * one-time reminders. cancelAlarm rebuilds a matching PendingIntent to cancel the alarm and
 * disables BootReceiver once no rows remain. Each method assigns alarmManager and pendingIntent
 * before using them, so no call depends on values left by an earlier one.
 */
package com.zallevex.crop_manager.ui.reminders.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import model.ReminderModel;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.ui.home.HomeActivity;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    AlarmManager alarmManager;
    PendingIntent pendingIntent;
    ReminderAdapter reminderAdapter;

 public AlarmReceiver(){
    reminderAdapter = ReminderAdapter.getInstance();
 }


    /**
     * notificationId is both the tap intent's request code and the notification id, so each
     * reminder gets its own entry, and a later firing of the same reminder replaces it.
     */
    public void showNotification( int notificationId, String title,  String message, ReminderModel rd,  Context context) {
        Intent intent = new Intent(context, HomeActivity.class);

        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // reuses an existing intent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android 8 on, and a notification posted there without
        // one is not shown; creating an existing channel again does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Crop Manager Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("crop_manager_id", name, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Vibration and light settings on the builder only apply before Android 8, where the
        // channel's settings take over; auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "crop_manager_id").setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title).setTicker(title).setContentText(message).setVibrate(new long[]{100, 250})
                        .setLights(Color.YELLOW, 500, 5000)
                        .setContentIntent(pendingIntent).setAutoCancel(true).setOnlyAlertOnce(true);

        Notification notification = builder.build();

        mNotificationManager.notify(notificationId, notification);

        // One-time reminders are removed once they have been shown
             if(rd.getRepeat().equals("false")){
                 reminderAdapter.deleteRecord(rd.getUid());
              }

    }

 // Cancel Alarm
    public void cancelAlarm(Context context, long reminderId){
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AlarmReceiver.class);
        int requestId = (int) reminderId;
        pendingIntent = PendingIntent.getBroadcast(context,requestId , i, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);


        // Disable BootReceiver once no reminder is left, so that the other reminders are still
        // re-armed when the device is rebooted.
        Cursor remaining = reminderAdapter.fetchAllRecords();
        // The count is only correct if the reminder's row has already been deleted, as the
        // adapter's delete dialog does before calling this.
        boolean noneLeft = remaining.getCount() == 0;
        remaining.close();
        if (noneLeft) {
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    // Schedule Alarm
    public void scheduleAlarm(Context context, Calendar alarmCalendar, int listRecordId){
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("Reminder_ID", Integer.toString(listRecordId));
        pendingIntent = PendingIntent.getBroadcast(context, listRecordId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Calendar instance to get the current time
        Calendar today = Calendar.getInstance();

        // Difference between the desired time in milliseconds - now in milliseconds
        long diff = alarmCalendar.getTimeInMillis() - today.getTimeInMillis();

        // The wall-clock gap is moved onto the elapsed-realtime clock, so an alarm at 10:30
        // scheduled at 10:00 fires at elapsedRealtime plus 1,800,000 ms; a time already past gives
        // a negative gap and fires at once. Elapsed time restarts at reboot, which is why
        // BootReceiver schedules again.
        long from_Now = SystemClock.elapsedRealtime() + diff;

        // Execute the pendingIntent after the time is elapsed
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Wakes up the device in Doze Mode
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, from_Now, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, from_Now, pendingIntent);
        }

        // Enable BootReceiver to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    // Schedule Repeating Alarm
    public void scheduleRepeatingAlarm(Context context, Calendar alarmCalendar, int listRecordId, long intervalMillis){
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("Reminder_ID", Integer.toString(listRecordId));
        pendingIntent = PendingIntent.getBroadcast(context, listRecordId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Move a start time in the past forward to the next occurrence after now
        Calendar now = Calendar.getInstance();
        // With a start of 08:00, a 1-hour interval and now 10:30, delta is 2.5 h, factor 2 moves
        // the start to 10:00, and the loop adds one interval to 11:00. If now is exactly 10:00,
        // the loop still adds one step, so the first alarm always lies after now.
        if (alarmCalendar.getTimeInMillis() < now.getTimeInMillis()){
            long delta = now.getTimeInMillis() - alarmCalendar.getTimeInMillis();
            long factor = delta / intervalMillis;
            alarmCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis()  + (intervalMillis * factor));

            System.out.println("Base time: " + alarmCalendar.getTime());
            do{
                alarmCalendar.setTimeInMillis(alarmCalendar.getTimeInMillis() + intervalMillis);
            }while(alarmCalendar.before(now));

        }

        System.out.println("Next alarm time: " + alarmCalendar.getTime());
        // Execute the pendingIntent repeatedly in specified interval
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Unlike scheduleAlarm, this uses wall-clock RTC time, so the calendar value is passed
            // directly; from API 19 on, the system treats setRepeating as inexact and may shift
            // deliveries.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), intervalMillis, pendingIntent);
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), intervalMillis, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), intervalMillis, pendingIntent);
        }

        // Enable BootReceiver to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only intents built by the schedule methods carry "Reminder_ID"; without it, parseInt
        // gets null and throws NumberFormatException.
        int listRecordID =Integer.parseInt( intent.getStringExtra("Reminder_ID"));
        ReminderModel rd = reminderAdapter.getRecord(listRecordID) ;
        showNotification(listRecordID,rd.getTitle(), rd.getMessage(), rd, context);



    }
}
