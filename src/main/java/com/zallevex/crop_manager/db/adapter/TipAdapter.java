/*
 * Reads and writes rows in the "tips" table as TipModel objects, each with a title, message, date,
 * uid and an integer seen value. Lookups are by uid, by substring match on title or message, or a
 * full scan in a caller-given order. updateRecord changes columns of one row selected by uid.
 */
package com.zallevex.crop_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import model.TipModel;

public class TipAdapter extends DatabaseAdapter<TipModel> {

    public TipAdapter(SQLiteDatabase db) {
        // seen is not in this column list, so setBindings never writes it. In this class it
        // changes only through updateRecord.
        super(db, "tips", new String[]{"title", "message", "date"});
    }

    public static TipAdapter getInstance() {
        return WalletApplication.getTipAdapter();
    }

    @Override
    public void addRecord(TipModel record, UpdateMethod method) {
        super.addRecord(record, method);
    }

    @Override
    public TipModel buildModelInstance(Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        int seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen"));
        TipModel record = new TipModel();
        record.setUid(uid);
        record.setTitle(title);
        record.setMessage(message);
        record.setDate(date);
        record.setSeen(seen);

        return record;
    }

    /**
     * sortOrder is passed as the raw ORDER BY text, and null leaves the order unspecified.
     */
    public Cursor fetchAllRecords(String sortOrder) {
        return mDb.query(mTableName, null, null, null,
                null, null, sortOrder);

    }

    public Cursor fetchNotesFilter(String filter) {
        // The search term is wrapped in % and matched against both title and message. An empty
        // filter therefore matches every row whose title or message is non-null.
        String pattern = "%" + filter + "%";
        String query = "SELECT * FROM tips WHERE title like ? OR message like ?";
        return mDb.rawQuery(query, new String[]{pattern, pattern});
    }

    public Cursor getTip(String id) {
        // id must be non-null, because a null selection argument makes the query throw. A cursor
        // that is returned sits on its first row and is the caller's to close.
        Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, TipModel record) {
        statement.clearBindings();
        statement.bindString(1, record.getTitle());
        statement.bindString(2, record.getMessage());
        statement.bindString(3, record.getDate());
        statement.bindString(4, record.getUid());

        return statement;
    }

    @Override
    public int updateRecord(String id, ContentValues values) {
        // Returns the number of rows updated, which is 0 when no tip has that uid.
        return mDb.update(mTableName, values,
                "uid=?", new String[]{id});
    }

}
