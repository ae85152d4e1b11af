/*
 * On a boot-completed or quick-boot power-on broadcast, walks every stored reminder row, builds
 * its trigger time from the day/month/year date and hour:minute time strings, turns the repeat
 * count and unit into an interval, and passes active rows to AlarmReceiver's repeating or one-time
 * scheduler. Per-row values sit in fields that each pass of the loop overwrites, and a single
 * Calendar is reused for all rows.
 */
package com.zallevex.crop_manager.ui.reminders.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.zallevex.crop_manager.db.adapter.ReminderAdapter;

import java.util.Calendar;

/**
 * Alarms are cleared when the device reboots, so this sets them again from the stored rows.
 * AlarmReceiver enables this receiver when it schedules an alarm and disables it once the last
 * reminder has been cancelled.
 */
public class BootReceiver extends BroadcastReceiver {
    private Calendar calendar;
    private ReminderAdapter reminderAdapter;
    private AlarmReceiver alarmReceiver;

    private String date,time,repeatFlag,repeatType,repeatNo,active;
    private String[] dateParts;
    private String[] timeParts;

    private int reminderId,hour,minute,day,month,year;
    private long intervalMillis;


    public BootReceiver(){
      reminderAdapter = ReminderAdapter.getInstance();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the standard boot action and the quick-boot power-on action are accepted; any other
        // broadcast is ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED") ||
                "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())){

            calendar = Calendar.getInstance();
            alarmReceiver = new AlarmReceiver();

            // Set the alarm here.
            Cursor cursor = reminderAdapter.fetchAllRecords();

            while(cursor.moveToNext()) {
                // This _id is the value AlarmReceiver uses as request code and "Reminder_ID", so
                // rescheduling replaces rather than duplicates the alarm.
                reminderId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                System.out.println("Reminder Id: "+ reminderId);
                repeatFlag = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
                repeatNo = cursor.getString(cursor.getColumnIndexOrThrow("repeat_no"));
                repeatType = cursor.getString(cursor.getColumnIndexOrThrow("repeat_type"));
                active = cursor.getString(cursor.getColumnIndexOrThrow("active"));
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                time = cursor.getString(cursor.getColumnIndexOrThrow("time"));

                // Dates must be stored day first as day/month/year and times as hour:minute in
                // 24-hour form, so "18:05" gives hour 18 and minute 5; a value that does not split
                // this way throws and ends the loop.
                dateParts = date.split("/");
                timeParts = time.split(":");

                day = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]);
                year = Integer.parseInt(dateParts[2]);
                hour = Integer.parseInt(timeParts[0]);
                minute = Integer.parseInt(timeParts[1]);

                // Calendar months count from 0, so a stored month of 3 is set as 2.
                calendar.set(Calendar.MONTH, --month);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                // A month is counted as 30 days; the 1000L makes the math long, so "2" weeks gives
                // 2 × 604,800,000 = 1,209,600,000 ms without int overflow.
                if (repeatType.equals("Minute")) {
                    intervalMillis = (1000L * 60) * Integer.parseInt(repeatNo);
                } else if (repeatType.equals("Hour")) {
                    intervalMillis = (1000L * 60 * 60) * Integer.parseInt(repeatNo);
                } else if (repeatType.equals("Day")) {
                    intervalMillis = (1000L * 60 * 60 * 24) * Integer.parseInt(repeatNo);
                } else if (repeatType.equals("Week")) {
                    intervalMillis = ((1000L * 60 * 60 * 24) * 7) * Integer.parseInt(repeatNo);
                } else if (repeatType.equals("Month")) {
                    intervalMillis = ((1000L * 60 * 60 * 24) * 30) * Integer.parseInt(repeatNo);
                }
                // Only rows whose active flag is "true" are scheduled, and a repeat flag other
                // than "true" or "false" schedules nothing.
                if(active.equals("true")){
                    if (repeatFlag.equals("true")) {
                        alarmReceiver.scheduleRepeatingAlarm(context, calendar, reminderId, intervalMillis);
                        // Set the repeating alarm here.
                    } else if (repeatFlag.equals("false")) {
                        // Set the single event alarm here.
                        alarmReceiver.scheduleAlarm(context, calendar, reminderId);
                    }
                }
            }
            cursor.close();
        }
    }

}
