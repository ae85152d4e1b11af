/*
 * Maps rows of the crop_varieties table to CropVariety objects, each linked to its parent Crop,
 * and handles deletes, sync imports and lookups by crop. Building a model also reads the parent
 * crop through CropAdapter.getCrop. Deletion removes a variety's plantings through PlantingAdapter
 * before the variety row, inside one transaction. insertOrUpdate upserts synced
 * app.farm.model.CropVariety records by uid. CropAdapter calls deleteForCrop when a crop is
 * removed.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import sync.SyncStatus;

import model.CropVariety;

import records.DeletableRecord;


import app.helper.FarmUtils;

public class CropVarietyAdapter extends DatabaseAdapter<CropVariety> {

    private static final String TAG = "Expense Adapter";

    public CropVarietyAdapter(SQLiteDatabase db) {
        // setBindings binds these columns in this order, with sync_status before notes, and uid
        // follows at position 9.
        super(db, "crop_varieties", new String[]{
                "crop_id",
                "name",
                "light_profile",
                "field_type",
                "days_to_maturity",
                "harvest_window",
                "sync_status",
                "notes",
        });
    }

    public static CropVarietyAdapter getInstance() {
        return WalletApplication.getCropVarietyAdapter();
    }

    @Override
    public void addRecord(final CropVariety record, final UpdateMethod updateMethod) {
        super.addRecord(record, updateMethod);
    }

    @Override
    public CropVariety buildModelInstance(final Cursor cursor) {
        // Every column is looked up by name, so a missing one throws IllegalArgumentException. The
        // integer columns are read with getInt, so SQLite converts any stored text or NULL to an
        // int.
        final String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        final String cropId = cursor.getString(cursor.getColumnIndexOrThrow("crop_id"));
        final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        final String lightProfile = cursor.getString(cursor.getColumnIndexOrThrow("light_profile"));
        final String fieldType = cursor.getString(cursor.getColumnIndexOrThrow("field_type"));
        final int daysToMaturity = cursor.getInt(cursor.getColumnIndexOrThrow("days_to_maturity"));
        final int harvestWindow = cursor.getInt(cursor.getColumnIndexOrThrow("harvest_window"));
        final String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        final String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        final CropVariety variety = new CropVariety();
        variety.setUid(uid);
        variety.setName(name);
        variety.setLightProfile(lightProfile);
        variety.setFieldType(fieldType);
        variety.setDaysToMaturity(daysToMaturity);
        variety.setHarvestWindow(harvestWindow);
        variety.setNotes(notes);
        variety.setSyncStatus(syncStatus);

        // The parent crop is loaded only when crop_id is not blank; otherwise, or when no crop has
        // that uid, the variety's crop stays unset. The crop cursor is closed here because getCrop
        // leaves that to its caller.
        if (!FarmUtils.isBlank(cropId)) {
            CropAdapter cropAdapter = CropAdapter.getInstance();
            Cursor cropCursor = cropAdapter.getCrop(cropId);
            if (cropCursor != null) {
                variety.setCrop(cropAdapter.buildModelInstance(cropCursor));
            }
            FarmUtils.closeCursor(cropCursor);
        }

        return variety;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, final CropVariety variety) {
        stmt.clearBindings();
        // Needs a variety whose crop is set, because the crop_id value comes from
        // getCrop().getUid(). Bindings are cleared because the statement is reused. The two int
        // fields go through bindLong, and null notes become an empty string.
        stmt.bindString(1, variety.getCrop().getUid());
        stmt.bindString(2, variety.getName());
        stmt.bindString(3, variety.getLightProfile());
        stmt.bindString(4, variety.getFieldType());
        stmt.bindLong(5, variety.getDaysToMaturity());
        stmt.bindLong(6, variety.getHarvestWindow());
        stmt.bindString(7, variety.getSyncStatus());
        stmt.bindString(8, variety.getNotes() != null ? variety.getNotes() : "");
        stmt.bindString(9, variety.getUid());
        return stmt;
    }

    @Override
    public void deleteBulk(final List<DeletableRecord> deletableRecords) {
        String updateQuery = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement statement = mDb.compileStatement(updateQuery);
        try {
            mDb.beginTransaction();
            for (final DeletableRecord deletableRecord : deletableRecords) {
                // Plantings of the variety are removed before the variety row itself. If any step
                // throws, setTransactionSuccessful is skipped and endTransaction rolls back the
                // work done on mDb.
                deleteCropVarietyRecords(deletableRecord.getUid());
                setDeleteBindings(statement, deletableRecord).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    /**
     * Deletes each planting of the variety individually through deleteRecord, then calls
     * deleteAllForCropVariety for the same uid.
     */
    void deleteCropVarietyRecords(final String uid) {
        PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
        Cursor cursor = plantingAdapter.getAllByCropVariety(uid);
        while (cursor.moveToNext()) {
            String cropUid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
            plantingAdapter.deleteRecord(cropUid);
        }

        FarmUtils.closeCursor(cursor);
        plantingAdapter.deleteAllForCropVariety(uid);
    }

    public int deleteForCrop(String cropId) {
        String where = "crop_id=?";
        // Returns the number of rows removed, and 0 when the crop has no varieties. String.valueOf
        // turns a null cropId into the text "null", which is then matched literally.
        return mDb.delete(mTableName, where, new String[]{String.valueOf(cropId)});
    }

    public void insertOrUpdate(List<app.farm.model.CropVariety> cropVarieties) {
        String createQuery = "INSERT INTO " + mTableName + " (" +
                "crop_id, " +
                "name, " +
                "light_profile, " +
                "field_type, " +
                "days_to_maturity, " +
                "harvest_window, " +
                "notes, " +
                "sync_status, " +
                "uid ) " +
                "VALUES (?,?,?,?,?,?,?,?,?)";

        String updateQuery = "UPDATE " + mTableName + " set " +
                "crop_id=?, " +
                "name=?, " +
                "light_profile=?, " +
                "field_type=?, " +
                "days_to_maturity=?, " +
                "harvest_window=?, " +
                "notes=?, " +
                "sync_status=?" +
                " where " +
                "uid=?";

        SQLiteStatement createStatement = mDb.compileStatement(createQuery);
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try {
            mDb.beginTransaction();
            for (final app.farm.model.CropVariety variety : cropVarieties) {
                // Zero updated rows means no variety has this uid yet, so the same values are
                // inserted. Example: a new uid updates 0 rows and gets inserted, while a repeat of
                // it updates 1 row.
                final int rowsUpdated = setSyncBindings(updateStatement, variety).executeUpdateDelete();
                if (rowsUpdated == 0) {
                    setSyncBindings(createStatement, variety).execute();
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
     * Unlike setBindings, this places notes at 7 and sync_status at 8, matching the column order
     * of both SQL strings in insertOrUpdate. The crop id comes straight from getCropId, with no
     * lookup of the parent crop, and each row is marked SYNCED.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement stmt, final app.farm.model.CropVariety variety) {
        stmt.clearBindings();
        stmt.bindString(1, variety.getCropId());
        stmt.bindString(2, variety.getName());
        stmt.bindString(3, variety.getLightProfile());
        stmt.bindString(4, variety.getFieldType());
        stmt.bindLong(5, variety.getDaysToMaturity());
        stmt.bindLong(6, variety.getHarvestWindow());
        stmt.bindString(7, variety.getNotes() != null ? variety.getNotes() : "");
        stmt.bindString(8, SyncStatus.SYNCED.name());
        stmt.bindString(9, variety.getUid());
        return stmt;
    }

    /**
     * Returns a cursor on the first matching row, or null when uid is null or nothing matches; the
     * caller closes a returned cursor.
     */
    public Cursor getCropVariety(String uid) {
        if (uid != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{uid}, null, null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    return cursor;
                FarmUtils.closeCursor(cursor);
            }
        }
        return null;
    }

    public int countByCrop(String cropId) {
        if (cropId != null) {
            Cursor cursor = mDb.query(mTableName, null, "crop_id = ?", new String[]{cropId}, null, null,
                    null);
            if (cursor != null) {
                // Counts by fetching every matching row and reading getCount; a null cropId gives
                // 0.
                int count = cursor.getCount();
                FarmUtils.closeCursor(cursor);
                return count;
            }
        }
        return 0;
    }

    @Override
    public Cursor fetchAllRecords() {
        // Returns all varieties of every crop, sorted by name without regard to letter case.
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    public Cursor fetchAllRecords(String order) {
        // Excludes the row with uid 'default'. order goes verbatim into ORDER BY, and null leaves
        // the order to SQLite.
        return mDb.query(mTableName, null, "uid <> 'default'", null, null, null, order);
    }

    /**
     * Returns null instead of a cursor when cropId is null, so callers must check before
     * iterating.
     */
    public Cursor getAllByCrop(final String cropId) {
        if (cropId != null) {
            return mDb.query(mTableName, null,
                    "crop_id = ?",
                    new String[]{cropId}, null, null,
                    "name COLLATE NOCASE ASC");
        }
        return null;
    }

    /**
     * Also returns the row whose uid is 'default' alongside the crop's varieties. Sorting is by
     * plain name, so unlike getAllByCrop it is case-sensitive; a null cropId returns null.
     */
    public Cursor getAllByCropSelection(final String cropId) {
        if (cropId != null) {
            return mDb.query(mTableName, null,
                    "crop_id = ? OR uid=?",
                    new String[]{cropId, "default"}, null, null,
                    "name");
        }
        return null;
    }

}
