/*
 * Collects a reminder's title, message, date, time and repeat settings, then schedules the
 * matching alarm. Values live in fields. onCreate seeds defaults (five minutes from now, repeating
 * every 1 Day), onCreateView overwrites them from the stored record when reminderUid is set, and
 * the pickers and repeat controls change them afterwards. Saving runs submitForm, which checks the
 * title, then saveReminder, which updates the record by uid or inserts one under a new UUID. It
 * reads back the row's _id, builds the trigger Calendar and interval, and hands them to
 * AlarmReceiver before finishing the host activity. Flags are the strings "true" and "false".
 */
package com.zallevex.crop_manager.ui.reminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import model.ReminderModel;
import app.helper.FarmUtils;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.ReminderAdapter;
import com.zallevex.crop_manager.ui.reminders.utils.AlarmReceiver;

import java.util.Calendar;
import java.util.Objects;
import java.util.UUID;

public class CreateReminderFragment extends Fragment implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    private ReminderAdapter reminderAdapter = ReminderAdapter.getInstance();

    /**
     * Assigned by the host activity before the fragment is added; null means a new reminder is
     * created on save, otherwise that record is loaded and updated.
     */
    public String reminderUid;
    /**
     * One of Minute, Hour, Day, Week or Month, matching the cases used to compute the repeat
     * interval at save; repeatCount is a decimal string parsed there.
     */
    String repeatTypeValue;
    String repeatCount;

    /**
     * Date and time parts of the trigger. month is kept 1-based (January is 1) to match the
     * displayed date, and is only turned into Calendar's 0-based month at save.
     */
    private int dayOfMonth;
    private int month;
    private int year;
    private int hour;
    private int minute;

    private Calendar calendar;
    /**
     * Repeat period in milliseconds; left at its previous value, 0 at first, when repeatTypeValue
     * matches no case.
     */
    private long intervalMillis;

    /**
     * Both hold "true" or "false" and are stored in the record as strings; alarmEnabled
     * corresponds to the record's active column.
     */
    private String repeatEnabled;
    private String alarmEnabled;

    /**
     * Display and storage forms: date as day/month/year and time as hour:minute, with no zero
     * padding except where onTimeSet pads the minute.
     */
    private String date;
    private String time;
    private String title;
    private String[] dateParts;
    private String[] timeParts;

    private AlarmReceiver alarmReceiver;

    @BindView(R.id.title)
    EditText mTitleText;

    @BindView(R.id.message)
    EditText message;

    @BindView(R.id.set_date)
    TextView mDateText;

    @BindView(R.id.set_time)
    TextView mTimeText;

    @BindView(R.id.set_repeat)
    TextView mRepeatText;

    @BindView(R.id.set_repeat_no)
    TextView mRepeatNoText;

    @BindView(R.id.set_repeat_type)
    TextView mRepeatTypeText;

    @BindView(R.id.RepeatType)
    RelativeLayout repeatType;

    @BindView(R.id.RepeatNo)
    RelativeLayout repeatNo;

    @BindView(R.id.repeat_switch)
    SwitchCompat mRepeatSwitch;

    private String readText(EditText field) {
        return field.getText().toString().trim();

    }

    /**
     * Writes the form values over the record with reminderUid, then reads the record back for its
     * _id, which is passed to AlarmReceiver as the alarm's id. The active column is not among the
     * values written.
     */
    private void updateReminder(String title, String message) {
        Context context = getContext();

        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("message", message);
        values.put("date", date);
        values.put("time", time);
        values.put("repeat", repeatEnabled);
        values.put("repeat_no", repeatCount);
        values.put("repeat_type", repeatTypeValue);

        reminderAdapter.updateRecord(reminderUid, values);

        Cursor reminder = reminderAdapter.getReminder(reminderUid);
        if (reminder != null) {
            int id = reminder.getInt(reminder.getColumnIndexOrThrow("_id"));
            FarmUtils.closeCursor(reminder);
            //Add time and date to calendar instance
            calendar.set(Calendar.MONTH, --month);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            // Each case multiplies repeatCount by a unit in milliseconds. Minute divides the
            // fifteen-minute constant by 15, so a count of 5 gives 5 * 900000 / 15 = 300000 ms. A
            // Month is taken as 30 days. repeatCount must parse as an int or parseInt throws
            // NumberFormatException.
            switch (repeatTypeValue) {
                case "Minute":
                    intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15;
                    break;
                case "Hour":
                    intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_HOUR;
                    break;
                case "Day":
                    intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY;
                    break;
                case "Week":
                    intervalMillis = (Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY) * 7;
                    break;
                case "Month":
                    intervalMillis = (Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY) * 30;
                    break;
            }

            // No alarm is scheduled unless alarmEnabled is "true". Then repeatEnabled chooses a
            // repeating alarm for "true", a one-shot alarm for "false", and nothing for any other
            // value.
            if (alarmEnabled.equals("true")) {
                if (repeatEnabled.equals("true")) {
                    new AlarmReceiver().scheduleRepeatingAlarm(WalletApplication.getAppContext(), calendar, id, intervalMillis);
                } else if (repeatEnabled.equals("false")) {
                    new AlarmReceiver().scheduleAlarm(WalletApplication.getAppContext(), calendar, id);
                }
            }

        }
        ((Activity) context).finish();
        FarmUtils.showToast(getString(R.string.title_updated));
    }

    /**
     * Routes to updateReminder when editing; otherwise inserts a new record and schedules its
     * alarm by the same steps.
     */
    private void saveReminder(String title, String messageText, Context context) {
        if (reminderUid != null) {
            updateReminder(title, messageText);
        } else {
            // The random UUID is the only handle to the new row, which is queried by it right
            // after the insert to learn the _id the database assigned.
            String uid = UUID.randomUUID().toString();

            ReminderModel database = new ReminderModel();
            database.setTitle(title);
            database.setMessage(messageText);
            database.setDate(date);
            database.setTime(time);
            database.setRepeat(repeatEnabled);
            database.setRepeatNo(repeatCount);
            database.setRepeatType(repeatTypeValue);
            // New records are always saved as active; scheduling below still follows the
            // alarmEnabled field.
            database.setActive("true");
            database.setUid(uid);
            reminderAdapter.addRecord(database, DatabaseAdapter.UpdateMethod.insert);

            Cursor reminder = reminderAdapter.getReminder(uid);
            if (reminder != null) {
                int id = reminder.getInt(reminder.getColumnIndexOrThrow("_id"));
                FarmUtils.closeCursor(reminder);
                //Add time and date to calendar instance
                calendar.set(Calendar.MONTH, --month);
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                switch (repeatTypeValue) {
                    case "Minute":
                        intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15;
                        break;
                    case "Hour":
                        intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_HOUR;
                        break;
                    case "Day":
                        intervalMillis = Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY;
                        break;
                    case "Week":
                        intervalMillis = (Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY) * 7;
                        break;
                    case "Month":
                        intervalMillis = (Integer.parseInt(repeatCount) * AlarmManager.INTERVAL_DAY) * 30;
                        break;
                }

                if (alarmEnabled.equals("true")) {
                    if (repeatEnabled.equals("true")) {
                        new AlarmReceiver().scheduleRepeatingAlarm(WalletApplication.getAppContext(), calendar, id, intervalMillis);
                    } else if (repeatEnabled.equals("false")) {
                        new AlarmReceiver().scheduleAlarm(WalletApplication.getAppContext(), calendar, id);
                    }
                }

            }
            ((Activity) context).finish();
            FarmUtils.showToast(getString(R.string.title_reminder_created));
        }
    }


    /**
     * Takes no arguments; the uid is set on the public field by the host activity.
     */
    public static CreateReminderFragment newInstance() {
        CreateReminderFragment fragment = new CreateReminderFragment();
        return fragment;
    }

    /**
     * Returns true only for a visible field with text. A hidden field returns false, which blocks
     * saving, and an empty visible one gets the required-field error.
     */
    private boolean validateRequired(EditText field) {

        int visibility = field.getVisibility();
        if (visibility == View.VISIBLE) {
            boolean isEmpty = isEmptyText(field.getText().toString());
            if (isEmpty) {
                field.setError(getString(R.string.required_message));
                return false;
            } else {
                field.setError(null);
                return true;
            }
        }
        return false;
    }

    private void finishActivity() {
        Objects.requireNonNull(getActivity()).finish();
    }

    /**
     * Reads the trimmed title and message, then saves only when the title passes validateRequired;
     * otherwise it shows a toast and keeps the screen open.
     */
    private void submitForm() {
        String title = readText(mTitleText);
        String message1 = readText(message);

        Context context = getContext();

        if (validateRequired(mTitleText)) {
            saveReminder(title, message1, context);
        } else {
            FarmUtils.showToast(getString(R.string.title_fill_required));
        }
    }

    public boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getSupportActionBar must be non-null here; the host activity shown sets its toolbar in
        // onCreate before adding this fragment.
        AppCompatActivity actionBar = (AppCompatActivity) Objects.requireNonNull(getActivity());
        ActionBar actionBarInstance = actionBar.getSupportActionBar();
        actionBarInstance.setTitle(reminderUid != null ? R.string.title_activity_edit_reminder : R.string.title_activity_create_reminder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        alarmEnabled = "true";
        repeatEnabled = "true";

        // Defaults for a new reminder: repeat on, every 1 Day, alarm enabled.
        repeatCount = Integer.toString(1);
        repeatTypeValue = "Day";
        calendar = Calendar.getInstance();
        // Moving the calendar itself carries a minute past 59 into the hour (and day).
        calendar.add(Calendar.MINUTE, 5);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January's 0 is stored as 1.
        month = calendar.get(Calendar.MONTH) + 1;
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        date = dayOfMonth + "/" + month + "/" + year;
        // Minutes are not padded here, so 9:05 shows as "9:5"; onCreateView and save parse it back
        // to the same numbers.
        time = hour + ":" + minute;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.default_save_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_reminder, container, false);

        ButterKnife.bind(this, view);
        // Edit mode: the record's values replace the onCreate defaults, including a fresh
        // Calendar, and the controls are filled from them.
        if (reminderUid != null) {
            Cursor database = reminderAdapter.getReminder(reminderUid);

            if (database != null) {
                ReminderModel remind = reminderAdapter.buildModelInstance(database);
                title = remind.getTitle();
                date = remind.getDate();
                time = remind.getTime();
                repeatEnabled = remind.getRepeat();
                repeatCount = remind.getRepeatNo();
                repeatTypeValue = remind.getRepeatType();
                alarmEnabled = remind.getActive();

                mTitleText.setText(title);
                message.setText(remind.getMessage());
                mDateText.setText(date);
                mTimeText.setText(time);
                mRepeatNoText.setText(repeatCount);
                mRepeatTypeText.setText(repeatTypeValue);

                // Any repeat value other than "false" is shown as repeating.
                if (repeatEnabled.equals("false")) {
                    mRepeatSwitch.setChecked(false);
                    mRepeatText.setText(R.string.repeat_off);
                    FarmUtils.hideView(repeatType);
                    FarmUtils.hideView(repeatNo);
                } else {
                    mRepeatSwitch.setChecked(true);
                    mRepeatText.setText("Every " + repeatCount + " " + repeatTypeValue + "(s)");
                    FarmUtils.showView(repeatType);
                    FarmUtils.showView(repeatNo);
                }
                calendar = Calendar.getInstance();
                alarmReceiver = new AlarmReceiver();

                // Splits the stored strings back into numbers. The record's date must be
                // day/month/year and its time hour:minute, or the parse fails with an exception.
                dateParts = date.split("/");
                timeParts = time.split(":");

                dayOfMonth = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]);
                year = Integer.parseInt(dateParts[2]);
                hour = Integer.parseInt(timeParts[0]);
                minute = Integer.parseInt(timeParts[1]);
                FarmUtils.closeCursor(database);
            } else {
                // A missing record leaves the onCreate defaults in place, and a save still takes
                // the update path because reminderUid stays set.
                FarmUtils.showToast(getString(R.string.nolonger_exists));
            }
        } else {
            // Create mode: show the defaults chosen in onCreate.
            mDateText.setText(date);
            mTimeText.setText(time);
            mRepeatNoText.setText(repeatCount);
            mRepeatTypeText.setText(repeatTypeValue);

            mRepeatText.setText("Every " + repeatCount + " " + repeatTypeValue + "(s)");
        }
        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are 0-based while the field and text use 1-based months, so picking
        // March arrives as 2 and is stored as 3.
        int monthInt = month + 1;
        this.dayOfMonth = dayOfMonth;
        this.month = monthInt;
        this.year = year;
        date = dayOfMonth + "/" + monthInt + "/" + year;
        mDateText.setText(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finishActivity();
            return true;
        } else if (i == R.id.menu_save) {
            submitForm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.repeat_switch)
    public void onSwitchRepeat(View view) {
        boolean on = ((androidx.appcompat.widget.SwitchCompat) view).isChecked();
        if (on) {
            repeatEnabled = "true";
            mRepeatText.setText("Every " + repeatCount + " " + repeatTypeValue + "(s)");
            FarmUtils.showView(repeatType);
            FarmUtils.showView(repeatNo);
        } else {
            repeatEnabled = "false";
            mRepeatText.setText(R.string.repeat_off);
            FarmUtils.hideView(repeatType);
            FarmUtils.hideView(repeatNo);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hour = hourOfDay;
        this.minute = minute;
        // Pads single-digit minutes, so 14 and 7 give "14:07"; hours stay unpadded.
        if (minute < 10) {
            time = hourOfDay + ":0" + minute;
        } else {
            time = hourOfDay + ":" + minute;
        }
        mTimeText.setText(time);
    }

    @OnClick(R.id.RepeatType)
    public void selectRepeatType(View view) {

        // The order and spelling must match the cases in the interval switch;
        // RepeatTypeDialogListener receives this fragment and the same array.
        final String[] items = {"Minute", "Hour", "Day", "Week", "Month"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());

        dialog.setTitle("Select Type");
        dialog.setItems(items, new RepeatTypeDialogListener(this,items));


        // create an alert dialog
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @OnClick(R.id.date)
    public void setDate(View view) {
        Calendar now = Calendar.getInstance();

        DatePickerDialog datePicker;

        // The picker opens on today, not on the date already in the form.
        datePicker = new DatePickerDialog(
                getContext(),
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );

        // Days before today cannot be picked.
        datePicker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        datePicker.show();
    }

    @OnClick(R.id.RepeatNo)
    public void setRepeatNo(View view) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Enter Number");

        final EditText input = new EditText(getContext());
        // Asks for a numeric keyboard, since the count is later read with parseInt. The Ok and
        // Cancel handling lives in the two listener classes.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.setView(input);

        dialog.setPositiveButton("Ok", new RepeatNumberOkListener(this, input));
        dialog.setNegativeButton("Cancel", new RepeatNumberCancelListener(this));
        dialog.show();
    }

    @OnClick(R.id.time)
    public void setTime(View view) {
        Calendar now = Calendar.getInstance();
        // Opens five minutes ahead of now in 12-hour mode; onTimeSet still receives a 24-hour
        // hourOfDay.
        now.add(Calendar.MINUTE, 5);

        TimePickerDialog timePicker = new TimePickerDialog(
                getContext(),
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );

        timePicker.show();
    }

}
