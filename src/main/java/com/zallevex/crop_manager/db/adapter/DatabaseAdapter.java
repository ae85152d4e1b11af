package com.zallevex.crop_manager.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import records.DeletableRecord;
import sync.SyncStatus;

/**
 * Base of the table adapters. Each subclass names its table and the columns that its setBindings
 * binds at positions 1..N; the row's uid is always bound last, at N+1.
 */
public abstract class DatabaseAdapter<Model> {

    protected static final String LOG_TAG = "DatabaseAdapter";

    public enum UpdateMethod {insert, update, replace}

    protected final SQLiteDatabase mDb;
    protected final String mTableName;
    protected final String[] mColumns;

    protected DatabaseAdapter(SQLiteDatabase db, String tableName, String[] columns) {
        mDb = db;
        mTableName = tableName;
        mColumns = columns;
    }

    public abstract Model buildModelInstance(Cursor cursor);

    protected abstract SQLiteStatement setBindings(SQLiteStatement stmt, Model model);

    public void addRecord(Model model, UpdateMethod updateMethod) {
        String columns = String.join(", ", mColumns);
        String sql;
        switch (updateMethod) {
            case update:
                sql = "UPDATE " + mTableName + " SET " + String.join("=?, ", mColumns) + "=? WHERE uid=?";
                break;
            case replace:
                sql = "REPLACE INTO " + mTableName + " (" + columns + ", uid) VALUES (" + placeholders() + ")";
                break;
            default:
                sql = "INSERT INTO " + mTableName + " (" + columns + ", uid) VALUES (" + placeholders() + ")";
        }
        SQLiteStatement statement = mDb.compileStatement(sql);
        try {
            setBindings(statement, model).execute();
        } finally {
            statement.close();
        }
    }

    private String placeholders() {
        StringBuilder builder = new StringBuilder("?");
        for (int i = 0; i < mColumns.length; i++) {
            builder.append(",?");
        }
        return builder.toString();
    }

    protected SQLiteStatement setDeleteBindings(SQLiteStatement stmt, DeletableRecord record) {
        stmt.clearBindings();
        stmt.bindString(1, record.getUid());
        return stmt;
    }

    /**
     * Deletes each listed uid in one transaction.
     */
    public void deleteBulk(List<DeletableRecord> deletableRecords) {
        SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName + " WHERE uid=?");
        try {
            mDb.beginTransaction();
            for (DeletableRecord record : deletableRecords) {
                setDeleteBindings(statement, record).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    /**
     * Returns the _id of the row with this uid, or -1 when there is none.
     */
    public long getID(String uid) {
        try (Cursor cursor = mDb.query(mTableName, new String[]{"_id"}, "uid = ?", new String[]{uid}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Returns the uid of the row with this _id, or null when there is none.
     */
    public String getUID(long id) {
        try (Cursor cursor = mDb.query(mTableName, new String[]{"uid"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public Model getRecord(long id) {
        try (Cursor cursor = mDb.query(mTableName, null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? buildModelInstance(cursor) : null;
        }
    }

    public boolean deleteRecord(long id) {
        return mDb.delete(mTableName, "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteRecord(String uid) {
        return deleteRecord(getID(uid));
    }

    /**
     * Writes a local edit and marks the row for the next sync's upload: a row the server already
     * has becomes UPDATED, a new row stays NOT_SYNCED.
     */
    public int updateRecord(String uid, ContentValues values) {
        ContentValues edited = new ContentValues(values);
        edited.put("sync_status", (isNotNew(uid) ? SyncStatus.UPDATED : SyncStatus.NOT_SYNCED).name());
        return mDb.update(mTableName, edited, "uid = ?", new String[]{uid});
    }

    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, null);
    }

    public Cursor fetchAllRecords(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    /**
     * The rows to upload; the caller passes the unsynced condition.
     */
    public Cursor fetchAllRecordsSync(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, null, where, whereArgs, null, null, orderBy);
    }

    public Cursor fetchAllSyncedRecordsIds(String where, String[] whereArgs, String orderBy) {
        return mDb.query(mTableName, new String[]{"uid"}, where, whereArgs, null, null, orderBy);
    }

    /**
     * True when the record has been uploaded, even if it was edited here since.
     */
    public boolean isSynced(String uid) {
        return DatabaseUtils.queryNumEntries(mDb, mTableName, "uid = ? AND sync_status IN (?, ?)",
                new String[]{uid, SyncStatus.SYNCED.name(), SyncStatus.UPDATED.name()}) > 0;
    }

    /**
     * True when the record has any sync history, which keeps it from being deleted.
     */
    public boolean isNotNew(String uid) {
        return DatabaseUtils.queryNumEntries(mDb, mTableName, "uid = ? AND sync_status <> ?",
                new String[]{uid, SyncStatus.NOT_SYNCED.name()}) > 0;
    }

    /**
     * Marks the rows whose uids are given, already quoted and comma separated, as synced.
     */
    public void updateSynced(String quotedIds) {
        if (quotedIds.isEmpty()) {
            return;
        }
        String[] uids = quotedIds.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < uids.length; i++) {
            uids[i] = uids[i].replaceAll("^'|'$", "");
            placeholders.append(i == 0 ? "?" : ",?");
        }
        ContentValues values = new ContentValues();
        values.put("sync_status", SyncStatus.SYNCED.name());
        mDb.update(mTableName, values, "uid IN (" + placeholders + ")", uids);
    }

    public boolean allRecordsSynced() {
        return getUnSyncedCount() == 0;
    }

    public int getUnSyncedCount() {
        return (int) DatabaseUtils.queryNumEntries(mDb, mTableName, "sync_status <> ?",
                new String[]{SyncStatus.SYNCED.name()});
    }
}
