/*
 * Drives the reminder screens under Robolectric in one ordered test. The list activity starts the
 * create form, and saveReminder fills in, toggles and saves that form. The stored and alarmFor
 * helpers read a reminder back through the ReminderAdapter singleton and match it to a scheduled
 * alarm by the Reminder_ID extra on the alarm's saved intent. The shadow alarm and notification
 * managers are shared state checked after each step, and the main looper is idled after every
 * save, firing and delete. Later counts depend on earlier steps: two notifications, two alarms
 * after the reboot and one after the delete.
 */
package com.zallevex.crop_manager.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.ui.reminders.CreateReminderActivity;
import com.zallevex.crop_manager.ui.reminders.ReminderListActivity;
import com.zallevex.crop_manager.ui.reminders.utils.AlarmReceiver;
import com.zallevex.crop_manager.ui.reminders.utils.BootReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import model.ReminderModel;

/**
 * Reminders: the list's button opens the form, a saved reminder gets its alarm, the alarm posts
 * its notification, a one-time reminder is removed after it fires while a repeating one stays
 * armed, a reboot re-arms them, and deleting from the list cancels the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private Application app;
    /**
     * Shadow of the system AlarmManager; every alarm assertion reads its getScheduledAlarms list.
     */
    private ShadowAlarmManager alarms;
    /**
     * Singleton adapter, used here only to look reminders up by title and to turn a uid into the
     * row id the alarms carry.
     */
    private ReminderAdapter reminders;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Sets the static launchTimestamp to the current time before any activity is built, so
        // code reading it sees a value from this run.
        WalletApplication.launchTimestamp = System.currentTimeMillis();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        reminders = ReminderAdapter.getInstance();
    }

    private void saveReminder(Intent intent, String title, boolean repeating) {
        // A fresh form is built from the same intent on each call, so one create intent serves
        // several reminders; the message is derived from the title, e.g. "Pay workers today".
        CreateReminderActivity form = Robolectric.buildActivity(CreateReminderActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.message)).setText(title + " today");
        // The repeat switch starts on, so one click turns it off, and the label must then read
        // repeat_off before saving.
        if (!repeating) {
            form.findViewById(R.id.repeat_switch).performClick();
            assertEquals(form.getString(R.string.repeat_off),
                    ((TextView) form.findViewById(R.id.set_repeat)).getText().toString());
        }
        // Saving through the menu item must finish the form; idling the main looper afterwards
        // runs the work it posted before any lookup.
        shadowOf(form).clickMenuItem(R.id.menu_save);
        assertTrue(form.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReminderModel stored(String title) {
        // Only the first row of the filtered cursor is built; an empty cursor gives null, and the
        // cursor is closed in both cases.
        Cursor cursor = reminders.fetchRemindersFilter(title);
        ReminderModel model = cursor.moveToFirst() ? reminders.buildModelInstance(cursor) : null;
        cursor.close();
        return model;
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(String title) {
        // The reminder's row id from getID is compared as a decimal string with each alarm's
        // Reminder_ID extra; stored(title) must find the reminder, or getUid throws a
        // NullPointerException.
        String id = Long.toString(reminders.getID(stored(title).getUid()));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("Reminder_ID"))) return alarm;
        }
        // No alarm carries that id, e.g. after the reminder was deleted.
        return null;
    }

    /**
     * Delivers an alarm's broadcast as Android does, to a new receiver instance. (Robolectric's
     * own instance of a manifest receiver is made before the Application has opened the database.)
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // Runs what the receiver posted to the main looper, so notifications and store changes are
        // done before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Counts every notification posted so far in the test, including those from earlier steps.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static RecyclerView.ViewHolder firstCard(ReminderListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.name_recycler_view);
        // The recycler is measured and laid out to a 720 by 1280 box by hand so that a view holder
        // exists for position 0; before a layout pass the lookup would find none.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 720, 1280);
        return recycler.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void remindersAreScheduledFireAndAreReArmed() {
        // The controller is kept so the list can be paused and resumed near the end.
        ActivityController<ReminderListActivity> controller = Robolectric.buildActivity(ReminderListActivity.class).setup();
        ReminderListActivity list = controller.get();
        list.findViewById(R.id.fab_create_expense_name).performClick();
        // The captured intent is reused for every saveReminder call below.
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateReminderActivity.class.getName(), create.getComponent().getClassName());

        // New reminders repeat every day by default; turning the switch off makes a one-time one.
        saveReminder(create, "Spray beans", true);
        saveReminder(create, "Pay workers", false);
        ReminderModel repeating = stored("Spray beans");
        // Repeat flags are stored as the strings "true" and "false", with the repeat type as
        // "Day".
        assertEquals("true", repeating.getRepeat());
        assertEquals("Day", repeating.getRepeatType());
        assertEquals("false", stored("Pay workers").getRepeat());
        ShadowAlarmManager.ScheduledAlarm daily = alarmFor("Spray beans");
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        ShadowAlarmManager.ScheduledAlarm once = alarmFor("Pay workers");
        // Interval 0 marks a single, non-repeating alarm, unlike INTERVAL_DAY above.
        assertEquals(0, once.interval);

        // The one-time alarm posts its notification and removes its reminder.
        fire(once);
        assertEquals(1, notifications().size());
        assertEquals("Pay workers", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Firing the one-time alarm deleted its row, so the lookup returns null.
        assertEquals(null, stored("Pay workers"));

        // The repeating alarm posts its notification and the reminder stays armed.
        fire(daily);
        // The count is cumulative: one notification from each fired alarm.
        assertEquals(2, notifications().size());
        assertNotNull(stored("Spray beans"));
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor("Spray beans").interval);

        // After a reboot (alarms gone) every stored reminder is armed again.
        saveReminder(create, "Check traps", false);
        // Check traps is added first, so the reboot must re-arm both a repeating reminder and a
        // one-time one.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Pay workers was removed when it fired, so only the two remaining reminders get alarms
        // back, each with its own interval.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor("Spray beans").interval);
        assertEquals(0, alarmFor("Check traps").interval);

        // Deleting from the list's card menu removes the reminder, cancels its alarm and
        // refreshes the list.
        controller.pause().resume();
        assertEquals(2, list.recyclerAdapter.getItemCount());
        RecyclerView.ViewHolder card = firstCard(list);
        // The title is read from the card rather than assumed, since the list order decides which
        // reminder is at position 0.
        String title = ((TextView) card.itemView.findViewById(R.id.title)).getText().toString();
        ((PopupMenu.OnMenuItemClickListener) card).onMenuItemClick(new RoboMenuItem(R.id.delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The view holder itself handles the menu item, and the dialog's positive button confirms;
        // idling runs the delete and the list refresh.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, stored(title));
        assertEquals(1, list.recyclerAdapter.getItemCount());
        // Only the other reminder's alarm is left, so the deleted one's alarm was cancelled.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
