/*
 * Maps rows of the crops table to Crop objects and back, and handles bulk deletion and sync
 * imports for that table. Bulk deletion first removes each crop's plantings and varieties through
 * PlantingAdapter and CropVarietyAdapter, then deletes the crop row, all inside one transaction on
 * mDb. insertOrUpdate applies incoming CropProfile records as upserts: it tries an UPDATE by uid
 * and falls back to an INSERT. Lookup methods return raw cursors that the caller must close.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import sync.SyncStatus;

import model.Crop;

import records.DeletableRecord;

import app.farm.model.CropProfile;

import app.helper.FarmUtils;

public class CropAdapter extends DatabaseAdapter<Crop> {

    private static final String TAG = "Expense Adapter";

    public CropAdapter(SQLiteDatabase db) {
        // setBindings below binds name, harvest_unit and notes in this same order, then uid at
        // position 4.
        super(db, "crops", new String[]{
                "name",
                "harvest_unit",
                "notes",
        });
    }

    /**
     * Returns the adapter held by WalletApplication rather than building a new one.
     */
    public static CropAdapter getInstance() {
        return WalletApplication.getCropAdapter();
    }

    @Override
    public void addRecord(final Crop record, final UpdateMethod updateMethod) {
        super.addRecord(record, updateMethod);
    }

    @Override
    public Crop buildModelInstance(final Cursor cursor) {
        // Columns are looked up by name, so a cursor without uid, name, harvest_unit, notes or
        // sync_status throws IllegalArgumentException; the cursor must already be positioned on a
        // row.
        final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        final String harvestUnit = cursor.getString(cursor.getColumnIndexOrThrow("harvest_unit"));
        final String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        final String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        final Crop crop = new Crop();
        crop.setName(name);
        crop.setUid(uid);
        crop.setHarvestUnit(harvestUnit);
        crop.setNotes(notes);
        crop.setSyncStatus(syncStatus);

        return crop;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, final Crop crop) {
        // Bindings are cleared first because one compiled statement is reused across records;
        // bindString rejects null, so name, harvest unit, notes and uid must all be non-null.
        stmt.clearBindings();
        stmt.bindString(1, crop.getName());
        stmt.bindString(2, crop.getHarvestUnit());
        stmt.bindString(3, crop.getNotes());
        stmt.bindString(4, crop.getUid());
        return stmt;
    }

    @Override
    public void deleteBulk(final List<DeletableRecord> deletableRecords) {
        String updateQuery = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement statement = mDb.compileStatement(updateQuery);
        try {
            mDb.beginTransaction();
            for (final DeletableRecord deletableRecord : deletableRecords) {
                // The crop's plantings and varieties are removed before its own row. If any step
                // throws, setTransactionSuccessful is skipped and endTransaction rolls back the
                // work done on mDb.
                synchronized (this) {
                    this.deleteCropRecords(deletableRecord.getUid());
                    setDeleteBindings(statement, deletableRecord).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    /**
     * Deletes each planting of the crop one at a time through deleteRecord, then calls
     * deleteAllForCrop for the same uid, and finally drops every variety whose crop_id equals uid.
     */
    void deleteCropRecords(final String uid) {
        PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
        Cursor cursor = plantingAdapter.getAllByCrop(uid);
        while (cursor.moveToNext()) {
            String cropUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            plantingAdapter.deleteRecord(cropUid);
        }

        FarmUtils.closeCursor(cursor);

        plantingAdapter.deleteAllForCrop(uid);

        CropVarietyAdapter varietyAdapter = CropVarietyAdapter.getInstance();
        varietyAdapter.deleteForCrop(uid);
    }

    public void insertOrUpdate(List<CropProfile> cropProfiles) {
        String createQuery = "INSERT INTO " + mTableName + " (" +
                "name, " +
                "harvest_unit, " +
                "notes, " +
                "sync_status, " +
                "uid ) " +
                "VALUES (?,?,?,?,?)";

        String updateQuery = "UPDATE " + mTableName + " set " +
                "name=?, " +
                "harvest_unit=?, " +
                "notes=?, " +
                "sync_status=? where " +
                "uid=?";

        SQLiteStatement createStatement = mDb.compileStatement(createQuery);
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try {
            mDb.beginTransaction();
            for (final CropProfile cropProfile : cropProfiles) {
                synchronized (this) {
                    // The UPDATE reports how many rows matched uid, and zero means the crop is not
                    // stored yet. For example, a profile with a new uid updates 0 rows and is
                    // inserted, while sending it again updates 1 row and inserts nothing.
                    final int rowsUpdated = setSyncBindings(updateStatement, cropProfile).executeUpdateDelete();
                    if (rowsUpdated == 0) {
                        setSyncBindings(createStatement, cropProfile).execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            createStatement.close();
            updateStatement.close();
        }
    }

    /**
     * Binds in the column order shared by both statements, with uid last, where it fills the
     * UPDATE's WHERE clause or the INSERT's final value. Null notes become an empty string because
     * bindString rejects null, and every imported row is marked SYNCED.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement stmt, final CropProfile record) {
        stmt.clearBindings();
        stmt.bindString(1, record.getName());
        stmt.bindString(2, record.getHarvestUnit());
        stmt.bindString(3, record.getNotes() != null ? record.getNotes() : "");
        stmt.bindString(4, SyncStatus.SYNCED.name());
        stmt.bindString(5, record.getUid());
        return stmt;
    }

    /**
     * Returns a cursor already moved to the matching row, or null when uid is null or nothing
     * matches; an empty cursor is closed before returning null, and a returned cursor must be
     * closed by the caller.
     */
    public Cursor getCrop(String uid) {
        if (uid != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    return cursor;
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Cursor fetchAllRecords() {
        // Returns all rows, sorted by name without regard to letter case.
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllRecords(String order) {
        // Leaves out the row whose uid is 'default'. order is used verbatim as the ORDER BY
        // clause, and null leaves row order to SQLite.
        return mDb.query(mTableName, null, "uid <> 'default'", null, null, null, order);
    }

}
