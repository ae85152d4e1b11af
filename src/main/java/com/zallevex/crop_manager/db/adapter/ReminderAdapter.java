/*
 * Stores reminders in the reminders table and maps rows to ReminderModel objects. The
 * constructor's nine columns and setBindings use one shared order, with uid bound after them, so
 * saves made through the base class line up with the table. Read methods return cursors: all rows
 * in a chosen order, a text search over title and message, or one reminder by uid.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import model.ReminderModel;

public class ReminderAdapter extends DatabaseAdapter<ReminderModel> {
    public ReminderAdapter(SQLiteDatabase db) {
        // setBindings binds these nine columns as positions 1 to 9 in this order and uid at 10.
        // next_fire_time is the only one bound as a long.
        super(db, "reminders", new String[]{
                "date",
                "title",
                "message",
                "time",
                "repeat",
                "repeat_no",
                "repeat_type",
                "active",
                "next_fire_time"
        });
    }

    public static ReminderAdapter getInstance() {
        return WalletApplication.getReminderAdapter();
    }

    @Override
    public void addRecord(ReminderModel model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    public Cursor fetchAllRecords(String sortBy) {
        // sortBy becomes the ORDER BY clause as given, and null leaves the row order to SQLite.
        return mDb.query(mTableName, null,
                null, null, null,
                null, sortBy);
    }

    @Override
    public ReminderModel buildModelInstance(Cursor cursor) {
        // Reads the current row; all ten columns must be present or getColumnIndexOrThrow throws.
        // Every field except next_fire_time is read as text, including repeat_no and active.
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        String time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
        String repeat = cursor.getString(cursor.getColumnIndexOrThrow("repeat"));
        String repeatNo = cursor.getString(cursor.getColumnIndexOrThrow("repeat_no"));
        String repeatType = cursor.getString(cursor.getColumnIndexOrThrow("repeat_type"));
        String active = cursor.getString(cursor.getColumnIndexOrThrow("active"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        long nextFireTime = cursor.getLong(cursor.getColumnIndexOrThrow("next_fire_time"));

        ReminderModel model = new ReminderModel();
        model.setUid(uid);
        model.setTitle(title);
        model.setMessage(message);
        model.setDate(date);
        model.setTime(time);
        model.setRepeat(repeat);
        model.setRepeatNo(repeatNo);
        model.setRepeatType(repeatType);
        model.setActive(active);
        model.setNextFireTime(nextFireTime);

        return model;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, ReminderModel Entity) {
        // Every string getter must return non-null, because bindString throws
        // IllegalArgumentException on null.
        statement.clearBindings();
        statement.bindString(1, Entity.getDate());
        statement.bindString(2, Entity.getTitle());
        statement.bindString(3, Entity.getMessage());
        statement.bindString(4, Entity.getTime());
        statement.bindString(5, Entity.getRepeat());
        statement.bindString(6, Entity.getRepeatNo());
        statement.bindString(7, Entity.getRepeatType());
        statement.bindString(8, Entity.getActive());
        statement.bindLong(9, Entity.getNextFireTime());
        statement.bindString(10, Entity.getUid());

        return statement;
    }

    public Cursor fetchRemindersFilter(String constraint) {
        String sql = "SELECT * FROM reminders WHERE title like ? OR message like ?";
        // Matches the text anywhere in title or message, so 'water' becomes '%water%'. Any % or _
        // in the constraint acts as a wildcard.
        String pattern = "%" + constraint + "%";
        return this.mDb.rawQuery(sql, new String[]{pattern, pattern});
    }

    public Cursor getReminder(String id) {
        Cursor mCursor = this.mDb.query(mTableName, null,
                "uid = ?", new String[]{id},
                null, null, null);

        if (mCursor != null) {
            // Returns the cursor on the found row for the caller to close. When no reminder has
            // that uid, the cursor is closed and null is returned.
            if (mCursor.moveToFirst()) {
                return mCursor;
            }
            mCursor.close();
        }
        return null;
    }
}
