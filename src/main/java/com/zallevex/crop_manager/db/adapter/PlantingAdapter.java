/*
 * Stores plantings in the plantings table and rebuilds Planting models whose crop, crop variety
 * and field are loaded through their own adapters. Local saves use setBindings through the base
 * class, while insertOrUpdate writes synced records in a separate column order kept by
 * setSyncBindings. Deleting a planting first removes its harvests, treatments, tasks, incomes and
 * expenses, then the row itself. The other methods are read queries: lookups by uid, crop, variety
 * or field, counts of PLANTED rows, filters by status, period or text, distinct seed values, and
 * joined rows for reports and plans. Each returns a cursor that the caller closes.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.List;

import app.helper.FarmUtils;

import enums.PlantingStatus;

import model.Planting;

import sync.SyncStatus;

import records.DeletableRecord;

public class PlantingAdapter extends DatabaseAdapter<Planting> {
    private static final String TAG = "Expense Adapter";

    public PlantingAdapter(SQLiteDatabase db) {
        // setBindings binds these sixteen columns as positions 1 to 16 in this same order, with
        // uid at 17. Changing one list means changing the other to match.
        super(db, "plantings", new String[]{
                "date",
                "crop_id",
                "crop_variety_id",
                "field_id",
                "planted_field_status",
                "first_harvest_date",
                "estimated_yield",
                "status",
                "seed_company",
                "seed_type",
                "seed_lot_number",
                "seed_origin",
                "sync_status",
                "notes",
                "amount",
                "distance"
        });
    }

    /**
     * Returns the adapter held by WalletApplication. This class reaches CropAdapter, FieldAdapter
     * and the dependent adapters through their own getInstance in the same way.
     */
    public static PlantingAdapter getInstance() {
        return WalletApplication.getPlantingAdapter();
    }

    @Override
    public void addRecord(Planting model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public Cursor fetchAllRecords() {
        // Returns every planting, oldest first.
        return mDb.query(mTableName, null,
                null, null, null, null, "date ASC");
    }

    /**
     * selection is a WHERE clause with no bound arguments, and null returns every row. Results
     * come newest first, the reverse of the no-argument form.
     */
    public Cursor fetchAllRecords(String selection) {
        return mDb.query(mTableName, null,
                selection, null, null, null, "date DESC");
    }

    public Cursor getAllByCrop(String selection) {
        // A null id returns null instead of a cursor. Otherwise the cursor is unpositioned and may
        // be empty, and the caller must close it. getAllByCropVariety, getAllByField and
        // getAllByFieldPlanted follow the same rules.
        if (selection != null) {
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "crop_id = ?", new String[]{selection},
                    null, null, "date DESC");
            return mCursor;
        }
        return null;
    }

    public Cursor getAllByCropVariety(String selection) {
        if (selection != null) {
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "crop_variety_id = ?", new String[]{selection},
                    null, null, "date DESC");
            return mCursor;
        }
        return null;
    }

    public int countByCrop(String id) {
        if (id != null) {
            // Counts only rows whose status is PLANTED and skips rows with any other status; a
            // null id gives 0. The count comes from getCount on a full-column cursor, which is
            // closed before returning.
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "crop_id = ? AND status = ? ", new String[]{id, PlantingStatus.PLANTED.name()},
                    null, null, null);
            if (mCursor != null) {
                int count = mCursor.getCount();
                FarmUtils.closeCursor(mCursor);
                return count;
            }
        }
        return 0;
    }

    public int countByCropVariety(String id) {
        if (id != null) {
            // Works like countByCrop, keyed on crop_variety_id.
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "crop_variety_id = ? AND status = ? ", new String[]{id, PlantingStatus.PLANTED.name()},
                    null, null, null);
            if (mCursor != null) {
                int count = mCursor.getCount();
                FarmUtils.closeCursor(mCursor);
                return count;
            }
        }
        return 0;
    }

    public int countByField(String id) {
        if (id != null) {
            // Gives the same PLANTED-only count, keyed on field_id.
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "field_id = ? AND status = ? ", new String[]{id, PlantingStatus.PLANTED.name()},
                    null, null, null);
            if (mCursor != null) {
                int count = mCursor.getCount();
                FarmUtils.closeCursor(mCursor);
                return count;
            }
        }
        return 0;
    }

    public Cursor getAllByField(String selection) {
        if (selection != null) {
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "field_id = ?", new String[]{selection},
                    null, null, "date DESC");
            return mCursor;
        }
        return null;
    }

    public Cursor getAllByFieldPlanted(String selection) {
        if (selection != null) {
            // Unlike getAllByField, this keeps only PLANTED rows.
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "field_id = ? AND status= ? ", new String[]{selection, PlantingStatus.PLANTED.name()},
                    null, null, "date DESC");
            return mCursor;
        }
        return null;
    }

    public Cursor getFieldPlantingStatus(String selection) {
        // Latest planted status of the field
        String query = "select field_id, planted_field_status from plantings where field_id =?"
                + " and status = 'PLANTED' order by date desc limit 1";
        // String.valueOf turns a null selection into the text 'null', so the argument array never
        // holds null. The cursor holds at most one row, with field_id and planted_field_status of
        // the newest PLANTED planting. It is either returned positioned on that row or closed,
        // with null returned.
        Cursor mCursor = this.mDb.rawQuery(query, new String[]{String.valueOf(selection)});
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                return mCursor;
            }
            FarmUtils.closeCursor(mCursor);
        }
        return null;
    }

    public Cursor getPlanting(String id) {
        if (id != null) {
            // Returns the cursor positioned on the matching row, or null for a null id or no
            // match. The caller closes a returned cursor.
            Cursor mCursor = this.mDb.query(mTableName, null,
                    "uid = ?", new String[]{id},
                    null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    return mCursor;
                }
                FarmUtils.closeCursor(mCursor);
            }
        }
        return null;
    }

    @Override
    public Planting buildModelInstance(Cursor cursor) {
        // getColumnIndexOrThrow needs every column named here, so cursors from
        // getFieldPlantingStatus, getSeedCompanies, getSeedTypes, fetchForReport and fetchForPlan
        // cannot be passed to this method.
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String cropId = cursor.getString(cursor.getColumnIndexOrThrow("crop_id"));
        String cropVarietyId = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_id"));
        String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
        String plantedFieldStatus = cursor.getString(cursor.getColumnIndexOrThrow("planted_field_status"));
        String firstHarvestDate = cursor.getString(cursor.getColumnIndexOrThrow("first_harvest_date"));
        float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
        float estimatedYield = cursor.getFloat(cursor.getColumnIndexOrThrow("estimated_yield"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
        String seedCompany = cursor.getString(cursor.getColumnIndexOrThrow("seed_company"));
        String seedType = cursor.getString(cursor.getColumnIndexOrThrow("seed_type"));
        String seedLotNumber = cursor.getString(cursor.getColumnIndexOrThrow("seed_lot_number"));
        String seedOrigin = cursor.getString(cursor.getColumnIndexOrThrow("seed_origin"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String status_sync = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        float distance = cursor.getFloat(cursor.getColumnIndexOrThrow("distance"));

        Planting model = new Planting();
        model.setUid(uid);
        model.setDate(date);
        model.setPlantedFieldStatus(plantedFieldStatus);
        model.setFirstHarvestDate(firstHarvestDate);
        model.setAmount(amount);
        model.setEstimatedYield(estimatedYield);
        model.setStatus(status);
        model.setSeedCompany(seedCompany);
        model.setSeedType(seedType);
        model.setSeedLotNumber(seedLotNumber);
        model.setSeedOrigin(seedOrigin);
        model.setNotes(notes);
        model.setSyncStatus(status_sync);
        model.setDistance(distance);
        // Each non-blank reference costs one more query, so building N rows runs up to 3N lookups;
        // for example, 20 plantings can mean 60 extra queries. When an id is blank or its lookup
        // returns null, that setter is not called.
        if (!FarmUtils.isBlank(cropId)) {
            CropAdapter adapter = CropAdapter.getInstance();
            Cursor mCursor = adapter.getCrop(cropId);
            if (mCursor != null) {
                model.setCrop(adapter.buildModelInstance(mCursor));
            }
            // The lookup cursor is closed after the nested model has been built from it.
            FarmUtils.closeCursor(mCursor);
        }

        if (!FarmUtils.isBlank(cropVarietyId)) {
            CropVarietyAdapter adapter = CropVarietyAdapter.getInstance();
            Cursor mCursor = adapter.getCropVariety(cropVarietyId);
            if (mCursor != null) {
                model.setCropVariety(adapter.buildModelInstance(mCursor));
            }
            FarmUtils.closeCursor(mCursor);
        }

        if (!FarmUtils.isBlank(fieldId)) {
            FieldAdapter adapter = FieldAdapter.getInstance();
            Cursor mCursor = adapter.getField(fieldId);
            if (mCursor != null) {
                model.setField(adapter.buildModelInstance(mCursor));
            }
            FarmUtils.closeCursor(mCursor);
        }

        return model;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, Planting Entity) {
        // Every string getter must return non-null, and so must getCrop, getCropVariety and
        // getField. bindString throws IllegalArgumentException on null, and a null reference fails
        // before binding.
        statement.clearBindings();
        statement.bindString(1, Entity.getDate());
        statement.bindString(2, Entity.getCrop().getUid());
        statement.bindString(3, Entity.getCropVariety().getUid());
        statement.bindString(4, Entity.getField().getUid());
        statement.bindString(5, Entity.getPlantedFieldStatus());
        statement.bindString(6, Entity.getFirstHarvestDate());
        // Positions follow the constructor's column list, so estimated_yield is at 7 and amount at
        // 15 here, unlike setSyncBindings, where amount is at 7.
        statement.bindDouble(7, Entity.getEstimatedYield());
        statement.bindString(8, Entity.getStatus());
        statement.bindString(9, Entity.getSeedCompany());
        statement.bindString(10, Entity.getSeedType());
        statement.bindString(11, Entity.getSeedLotNumber());
        statement.bindString(12, Entity.getSeedOrigin());
        statement.bindString(13, Entity.getSyncStatus());
        statement.bindString(14, Entity.getNotes());
        statement.bindDouble(15, Entity.getAmount());
        statement.bindDouble(16, Entity.getDistance());
        statement.bindString(17, Entity.getUid());

        return statement;
    }

    @Override
    public void deleteBulk(List<DeletableRecord> deletableRecords) {
        // One compiled DELETE is reused across all records and closed in the finally block.
        final SQLiteStatement statement = this.mDb.compileStatement(
                "DELETE FROM " + mTableName + " where uid=?"
        );
        try {
            // All records share one transaction, so a failure in any cascade or delete rolls back
            // the whole batch when endTransaction runs without setTransactionSuccessful.
            mDb.beginTransaction();
            for (DeletableRecord record : deletableRecords) {
                synchronized (this) {
                    // Runs the full cascade in deleteRecord before the bulk statement deletes by
                    // the same uid.
                    deletePlantingRecords(record.getUid());
                    SQLiteStatement deleteRecordStatement = setDeleteBindings(statement, record);
                    deleteRecordStatement.execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    void deletePlantingRecords(String uid) {
        deleteRecord(uid);
    }

    @Override
    public boolean deleteRecord(String uid) {
        // Records that belong to the planting are removed first
        HarvestAdapter.getInstance().deleteForPlanting(uid);
        TreatmentAdapter.getInstance().deleteForPlanting(uid);
        TaskAdapter.getInstance().deleteForPlanting(uid);
        IncomeAdapter.getInstance().deleteForPlanting(uid);
        ExpenseAdapter.getInstance().deleteForPlanting(uid);
        return deleteRecord(getID(uid));
    }

    public void deleteAllForCrop(String uid) {
        // Deletes only rows of this table; unlike deleteRecord, it does not call the dependent
        // adapters for each removed planting. deleteAllForCropVariety and deleteAllForField work
        // the same way on their own column.
        this.mDb.delete(mTableName, "crop_id=?", new String[]{String.valueOf(uid)});
    }

    public void deleteAllForCropVariety(String uid) {
        this.mDb.delete(mTableName, "crop_variety_id=?", new String[]{String.valueOf(uid)});
    }

    public void deleteAllForField(String uid) {
        this.mDb.delete(mTableName, "field_id=?", new String[]{String.valueOf(uid)});
    }

    public void insertOrUpdate(List<app.farm.model.Planting> records) {
        // Takes app.farm.model.Planting, which supplies crop, variety and field as plain ids
        // through getCropId and similar getters, not the nested objects that setBindings reads.
        SQLiteStatement insertStatement = this.mDb.compileStatement(
                "INSERT INTO " + mTableName + " (date, crop_id, crop_variety_id, field_id, planted_field_status, "
                        + "first_harvest_date, amount, estimated_yield, status, seed_company, seed_type, "
                        + "seed_lot_number, seed_origin, notes, sync_status, distance, uid ) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // The UPDATE lists its columns in the same order as the INSERT, so setSyncBindings fills
        // both. uid comes last in each and serves as the key in the UPDATE.
        SQLiteStatement updateStatement = this.mDb.compileStatement(
                "UPDATE " + mTableName + " set date=?, crop_id=?, crop_variety_id=?, field_id=?, "
                        + "planted_field_status=?, first_harvest_date=?, amount=?, estimated_yield=?, status=?, "
                        + "seed_company=?, seed_type=?, seed_lot_number=?, seed_origin=?, notes=?, sync_status=?, "
                        + "distance=? where uid=?");
        try {
            // The batch succeeds or fails as a unit. A uid already stored is overwritten, while a
            // new one updates 0 rows and falls through to the insert.
            mDb.beginTransaction();
            for (app.farm.model.Planting record : records) {
                synchronized (this) {
                    SQLiteStatement updatedStatement = setSyncBindings(updateStatement, record);

                    // Insert only when no existing row was updated
                    int updatedRows = updatedStatement.executeUpdateDelete();
                    if (updatedRows == 0) {
                        SQLiteStatement insertedStatement = setSyncBindings(insertStatement, record);
                        insertedStatement.execute();
                    }
                }

            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }

    }

    /**
     * Positions follow the INSERT and UPDATE column order, which differs from setBindings.
     * sync_status is always bound as SYNCED, whatever the record holds, and every string getter
     * must return non-null.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement statement, app.farm.model.Planting Entity) {
        statement.clearBindings();
        statement.bindString(1, Entity.getDate());
        statement.bindString(2, Entity.getCropId());
        statement.bindString(3, Entity.getCropVarietyId());
        statement.bindString(4, Entity.getFieldId());
        statement.bindString(5, Entity.getPlantedFieldStatus());
        statement.bindString(6, Entity.getFirstHarvestDate());
        statement.bindDouble(7, Entity.getAmount());
        statement.bindDouble(8, Entity.getEstimatedYield());
        statement.bindString(9, Entity.getStatus());
        statement.bindString(10, Entity.getSeedCompany());
        statement.bindString(11, Entity.getSeedType());
        statement.bindString(12, Entity.getSeedLotNumber());
        statement.bindString(13, Entity.getSeedOrigin());
        statement.bindString(14, Entity.getNotes());
        statement.bindString(15, SyncStatus.SYNCED.name());
        statement.bindDouble(16, Entity.getDistance());
        statement.bindString(17, Entity.getUid());

        return statement;
    }

    public Cursor fetchAllRecordsByStatusAndPeriod(String status, String startDate, String endDate) {
        // Handles four cases. No status and no full period returns everything, a period alone
        // filters by date, a status alone filters by status, and both together combine. The date
        // range is used only when both ends are non-blank, so a lone start date is ignored.
        // BETWEEN includes both ends and compares stored text, so dates must be in a form that
        // sorts in date order.
        if (FarmUtils.isBlank(status)) {
            if (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate)) {
                return this.mDb.query(mTableName, null,
                        null,
                        null, null, null,
                        "date DESC");
            }
            return this.mDb.query(mTableName, null,
                    "date BETWEEN ? AND ?",
                    new String[]{startDate, endDate}, null, null,
                    "date DESC");
        }
        if (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate)) {
            return this.mDb.query(mTableName, null,
                    "status = ?",
                    new String[]{status}, null, null,
                    "date DESC");
        }
        return this.mDb.query(mTableName, null,
                "status = ? AND date BETWEEN ? AND ?",
                new String[]{status, startDate, endDate}, null, null,
                "date DESC");
    }

    public Cursor getSeedCompanies() {
        // Returns distinct non-empty seed companies in sorted order. Both tests are needed: NULL
        // passes "is not ''", and '' passes "is not null".
        String sql = "select distinct seed_company from plantings where seed_company is not ''  AND "
                + "seed_company is not null order by seed_company";
        Cursor cursor = this.mDb.rawQuery(sql, null);

        return cursor;
    }

    public Cursor getSeedTypes() {
        // Works like getSeedCompanies, applied to seed_type.
        String sql = "select distinct seed_type from plantings where seed_type is not ''  AND "
                + "seed_type is not null order by seed_type";
        Cursor cursor = this.mDb.rawQuery(sql, null);

        return cursor;
    }

    public Cursor fetchByFilter(String constraint) {
        // The LEFT JOINs keep plantings whose crop, variety or field row is missing, so they can
        // still match on notes or on any name that does exist.
        String sql = "SELECT p.* FROM plantings p LEFT JOIN fields f ON p.field_id = f.uid "
                + "LEFT JOIN crops c ON p.crop_id = c.uid  LEFT JOIN crop_varieties cv  ON p.crop_variety_id = cv.uid "
                + " WHERE c.name like ? OR p.notes like ? OR cv.name like ? OR f.name like ? ORDER BY p.date DESC";
        // Wraps the text for a substring match, so 'corn' becomes '%corn%'. Any % or _ in the
        // constraint also acts as a wildcard.
        String pattern = "%" + constraint + "%";
        return this.mDb.rawQuery(sql, new String[]{pattern, pattern, pattern, pattern});
    }

    public Cursor fetchForReport(String field_id, String crop_id, String fromDate, String toDate) {
        // Arguments are added in the order their placeholders appear: field, then crop, then the
        // two dates. 'default' for field_id or crop_id means no filter on that column, and both
        // must be non-null because equals is called on them.
        List<String> args = new ArrayList<>();
        String fieldAdd = "";
        if (!field_id.equals("default")) {
            fieldAdd = " WHERE p.field_id = ? ";
            args.add(field_id);
        }
        String cropAdd = "";
        if (field_id.equals("default")) {
            if (!crop_id.equals("default")) {
                cropAdd = " WHERE p.crop_id = ? ";
                args.add(crop_id);
            }
        } else {
            if (!crop_id.equals("default")) {
                cropAdd = " AND p.crop_id = ? ";
                args.add(crop_id);
            }
        }
        String dateAdd;
        // The first filter used opens the WHERE clause, and later ones join with AND. For example,
        // field 'default' and crop 'c1' give ' WHERE p.crop_id = ? ' plus ' AND p.date BETWEEN ?
        // AND ? ', with arguments c1, fromDate, toDate.
        if (field_id.equals("default") && crop_id.equals("default")) {
            dateAdd = " WHERE p.date BETWEEN ? AND ? ";
        } else {
            dateAdd = " AND p.date BETWEEN ? AND ? ";
        }

        // Grouping by planting sums its harvests into harvested, which is NULL when it has none.
        // planting_name is NULL when the crop or variety row is missing, because || with NULL
        // gives NULL.
        String sql = "SELECT p.uid as planting_uid, p.status as plating_status, p.date as planted_date, "
                + "p.amount as planted, p.estimated_yield, c.name||', '|| cv.name as planting_name, "
                + "f.name as field_name, sum(h.amount) as harvested, harvest_unit, p.notes FROM plantings p "
                + "LEFT JOIN fields f ON p.field_id = f.uid LEFT JOIN crops c ON p.crop_id = c.uid  "
                + "LEFT JOIN crop_varieties cv  ON p.crop_variety_id = cv.uid "
                + "LEFT JOIN harvests h ON h.planting_id = p.uid "
                + fieldAdd + cropAdd + dateAdd
                + " GROUP BY planting_uid  ORDER BY planted_date desc";

        // Without a period the date range is left out
        if (fromDate == null && toDate == null) {
            // The query is rebuilt without dateAdd and no date arguments are added, so the
            // argument count stays equal to the placeholder count.
            sql = "SELECT p.uid as planting_uid, p.status as plating_status, p.date as planted_date, "
                    + "p.amount as planted, p.estimated_yield, c.name||', '|| cv.name as planting_name, "
                    + "f.name as field_name, sum(h.amount) as harvested, harvest_unit, p.notes FROM plantings p "
                    + "LEFT JOIN fields f ON p.field_id = f.uid LEFT JOIN crops c ON p.crop_id = c.uid  "
                    + "LEFT JOIN crop_varieties cv ON p.crop_variety_id = cv.uid "
                    + "LEFT JOIN harvests h ON h.planting_id = p.uid "
                    + fieldAdd + cropAdd
                    + " GROUP BY planting_uid  ORDER BY planted_date desc";
        } else {
            args.add(String.valueOf(fromDate));
            args.add(String.valueOf(toDate));
        }

        return this.mDb.rawQuery(sql, args.toArray(new String[0]));
    }

    public Cursor fetchForPlan(String crop_id) {
        // 'default' means every crop. In that case no placeholder is added and the argument array
        // is null, which rawQuery accepts.
        String cropAdd = crop_id.equals("default") ? "" : " AND p.crop_id= ? ";
        String[] args = crop_id.equals("default") ? null : new String[]{crop_id};

        // Returns only PLANTED rows, joined to their crop, variety and field names and the
        // variety's harvest_window, sorted by field name.
        String sql = "SELECT p.uid as puid, p.crop_id, date, c.name as crop_name, p.crop_variety_id, "
                + "cv.name as crop_variety_name, cv.harvest_window,  p.field_id, amount, planted_field_status, "
                + "first_harvest_date, f.name as field_name   FROM plantings p "
                + "LEFT JOIN fields f ON p.field_id = f.uid LEFT JOIN crops c ON p.crop_id = c.uid  "
                + "LEFT JOIN crop_varieties cv ON p.crop_variety_id = cv.uid  WHERE p.status ='PLANTED' "
                + cropAdd
                + "ORDER BY field_name";
        return this.mDb.rawQuery(sql, args);
    }
}
