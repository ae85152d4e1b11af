/*
 * Stores harvest rows in the "harvests" table and rebuilds Harvest objects, attaching each one's
 * planting through PlantingAdapter. Deleting harvests, singly, in bulk or by planting, first
 * removes the linked incomes through IncomeAdapter. Report queries join harvests to plantings,
 * fields, crops and crop varieties. Optional field, crop and date filters are put together into
 * one WHERE clause with bound arguments. insertOrUpdate merges a batch of synced harvests in one
 * transaction, trying an update first and inserting when no row matched.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.List;

import model.Harvest;

import app.helper.FarmUtils;

import records.DeletableRecord;

import sync.SyncStatus;

public class HarvestAdapter extends DatabaseAdapter<Harvest> {
    private final static String TAG = "HarvestAdapter";
    public HarvestAdapter(SQLiteDatabase database) {
        // The column order here is the bind order used by setBindings, with uid bound after these
        // eleven columns as value 12.
        super(database, "harvests", new String[]{"date", "planting_id", "amount", "batch_no", "harvest_quality", "harvest_final", "notes", "sync_status", "amount_rejected", "unit_cost", "amount_income"});
    }

    public static HarvestAdapter getInstance(){
        return WalletApplication.getHarvestAdapter();
    }

    @Override
    public void addRecord(Harvest harvest, UpdateMethod method) {
        super.addRecord(harvest, method);
    }

    @Override
    public boolean deleteRecord(String uid) {
        // Incomes that point at this harvest are deleted before the harvest row itself.
        IncomeAdapter.getInstance().deleteAllForHarvest(uid);
        return deleteRecord(getID(uid));
    }

    @Override
    public void deleteBulk(List<DeletableRecord> toDelete) {
        // All deletes share one transaction and one compiled statement. If any record throws,
        // setTransactionSuccessful is never reached and the whole batch rolls back.
        SQLiteStatement sqLiteStatement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");
        try{
            mDb.beginTransaction();
            for(DeletableRecord d : toDelete){
                synchronized (this){
                    // Delete linked incomes
                    IncomeAdapter.getInstance().deleteAllForHarvest(d.getUid());
                    // Delete record
                    setDeleteBindings(sqLiteStatement, d).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally{
            mDb.endTransaction();
            sqLiteStatement.close();
        }
    }

    /**
     * Returns how many harvest rows were deleted. plantingId must not be null here:
     * getAllByPlanting returns null for it, and the loop would then fail on the cursor.
     */
    public int deleteForPlanting(String plantingId){
        // Delete, one harvest at a time, all incomes linked to this planting
        IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
        Cursor cursor = getAllByPlanting(plantingId);
        while(cursor.moveToNext()){
            incomeAdapter.deleteAllForHarvest(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        }
        FarmUtils.closeCursor(cursor);

        // Harvests are deleted only after each harvest's incomes are gone, because income deletion
        // is keyed by harvest uid.
        return mDb.delete(mTableName, "planting_id = ?", new String[]{plantingId});
    }

    @Override
    public Harvest buildModelInstance(Cursor cursor) {
        int idIndex = cursor.getColumnIndexOrThrow("uid");
        int plantingIdIndex = cursor.getColumnIndexOrThrow("planting_id");
        int dateIndex = cursor.getColumnIndexOrThrow("date");
        int batchNoIndex = cursor.getColumnIndexOrThrow("batch_no");
        int qualityIndex = cursor.getColumnIndexOrThrow("harvest_quality");
        int finalIndex = cursor.getColumnIndexOrThrow("harvest_final");
        int amountIndex = cursor.getColumnIndexOrThrow("amount");
        int notesIndex = cursor.getColumnIndexOrThrow("notes");
        int syncStatusIndex = cursor.getColumnIndexOrThrow("sync_status");
        int amountRejectedIndex = cursor.getColumnIndexOrThrow("amount_rejected");
        int unitCostIndex = cursor.getColumnIndexOrThrow("unit_cost");
        int amountIncomeIndex = cursor.getColumnIndexOrThrow("amount_income");

        String id = cursor.getString(idIndex);
        String plantingId = cursor.getString(plantingIdIndex);
        String date = cursor.getString(dateIndex);
        String batchNo = cursor.getString(batchNoIndex);
        String quality = cursor.getString(qualityIndex);
        String harvestFinal = cursor.getString(finalIndex);
        float amount = cursor.getFloat(amountIndex);
        String notes = cursor.getString(notesIndex);
        String status = cursor.getString(syncStatusIndex);
        float rejected = cursor.getFloat(amountRejectedIndex);
        double unitCost = cursor.getDouble(unitCostIndex);
        double amountIncome = cursor.getDouble(amountIncomeIndex);

        Harvest harvest = new Harvest();
        harvest.setUid(id);
        harvest.setDate(date);
        harvest.setBatchNo(batchNo);
        harvest.setHarvestQuality(quality);
        harvest.setHarvestFinal(harvestFinal);
        harvest.setAmount(amount);
        harvest.setNotes(notes);
        harvest.setSyncStatus(status);
        harvest.setAmountRejected(rejected);
        harvest.setUnitCost(unitCost);
        harvest.setAmountIncome(amountIncome);

        // A harvest with a planting id gets a full planting model, built by a second query for
        // each harvest. The planting is left unset when the id is blank or no matching planting
        // row is found.
        if(!FarmUtils.isBlank(plantingId)){
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            // Planting
            Cursor cSelected = plantingAdapter.getPlanting(plantingId);
            if(cSelected != null){
                harvest.setPlanting(plantingAdapter.buildModelInstance(cSelected));
            }
            FarmUtils.closeCursor(cSelected);
        }
        return harvest;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement sqLiteStatement, Harvest harvest) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, harvest.getDate());
        // The planting must be set on the model, since its uid is read directly for the
        // planting_id column.
        sqLiteStatement.bindString(2, harvest.getPlanting().getUid());
        sqLiteStatement.bindDouble(3, harvest.getAmount());
        sqLiteStatement.bindString(4, harvest.getBatchNo());
        sqLiteStatement.bindString(5, harvest.getHarvestQuality());
        sqLiteStatement.bindString(6, harvest.getHarvestFinal());
        sqLiteStatement.bindString(7, harvest.getNotes());
        sqLiteStatement.bindString(8, harvest.getSyncStatus());
        sqLiteStatement.bindDouble(9, harvest.getAmountRejected());
        sqLiteStatement.bindDouble(10, harvest.getUnitCost());
        sqLiteStatement.bindDouble(11, harvest.getAmountIncome());
        sqLiteStatement.bindString(12, harvest.getUid());
        return sqLiteStatement;
    }

    /**
     * Binds the same twelve positions as setBindings, but takes the planting id from a plain field
     * and always writes SYNCED as the sync status.
     */
    protected SQLiteStatement setSyncBindings(SQLiteStatement sqLiteStatement, app.farm.model.Harvest harvest) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, harvest.getDate());
        sqLiteStatement.bindString(2, harvest.getPlantingId());
        sqLiteStatement.bindDouble(3, harvest.getAmount());
        sqLiteStatement.bindString(4, harvest.getBatchNo());
        sqLiteStatement.bindString(5, harvest.getHarvestQuality());
        sqLiteStatement.bindString(6, harvest.getHarvestFinal());
        sqLiteStatement.bindString(7, harvest.getNotes());
        sqLiteStatement.bindString(8, SyncStatus.SYNCED.name());
        sqLiteStatement.bindDouble(9, harvest.getAmountRejected());
        sqLiteStatement.bindDouble(10, harvest.getUnitCost());
        sqLiteStatement.bindDouble(11, harvest.getAmountIncome());
        sqLiteStatement.bindString(12, harvest.getUid());
        return sqLiteStatement;
    }

    @Override
    public Cursor fetchAllRecords(){
        // Lists every harvest, newest date first, with no 'default' filter.
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }
    /**
     * Leaves out any row whose uid is 'default' and sorts by the column text the caller passes.
     */
    public Cursor fetchAllRecords(String orderBy){
        String where = "uid <> 'default'";
        return mDb.query(mTableName, null, where, null, null, null, orderBy);
    }

    /**
     * Returns null for a null id. Otherwise it returns an unpositioned cursor of that planting's
     * harvests, newest first.
     */
    public Cursor getAllByPlanting(String plantingId){
        if(plantingId != null){
            String whereClause = "planting_id = ?";
            return mDb.query(mTableName, null, whereClause, new String[]{plantingId}, null, null, "date DESC");
        }
        return null;
    }

    public int getNextBatchNo(String plantingId){
        // The next batch number is the existing harvest count for the planting plus one. For
        // example, 3 harvests give 4, and a planting with none gives 1. If the cursor has no first
        // row, the starting value of 1 is returned.
        String SQL = "select count(*) as count from harvests where planting_id = ?";
        Cursor cursor = mDb.rawQuery(SQL, new String[]{String.valueOf(plantingId)});
        int count = 1;
        if(null != cursor){
            if(cursor.moveToFirst()){
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                count += 1;
                cursor.close();
            }
        }
        return count;
    }

    public Cursor getHarvestQuality(){
        // Gives each non-empty quality label once, in sorted order, for all harvests.
        String SQL = "select distinct harvest_quality from harvests where harvest_quality is not '' "
                + " AND harvest_quality is not null order by harvest_quality";
        return mDb.rawQuery(SQL, null);
    }

    /**
     * Returns a cursor on the first matching row, for the caller to close. Returns null for a null
     * id or no match, closing the empty cursor first.
     */
    public Cursor getHarvest(String harvestId){
        if(harvestId != null){
            String whereClause = "uid = ?";
            Cursor cursor = mDb.query(mTableName, null, whereClause, new String[]{harvestId}, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    return cursor;
                }
                cursor.close();
            }
        }
        return null;
    }

    public Cursor fetchAllRecordsByPeriod(String start, String end){
        // If either bound is blank, no date filter is applied at all. Otherwise BETWEEN includes
        // both end dates.
        if(FarmUtils.isBlank(start) || FarmUtils.isBlank(end)){
            return mDb.query(mTableName, null, null, null, null, null, "date DESC");
        }
        String where = "date BETWEEN ? AND ?";
        return mDb.query(mTableName, null, where, new String[]{start, end}, null, null, "date DESC");
    }

    public Cursor fetchByFilter(String filter){
        String like = "%" + filter + "%";
        // The same wrapped pattern is tested against crop name, planting notes, variety name,
        // field name and harvest amount. Any one match is enough, and results are ordered by the
        // planting's date.
        String SQL = "SELECT h.* FROM harvests h" +
                " LEFT JOIN plantings p" +
                " ON h.planting_id = p.uid" +
                " LEFT JOIN fields f" +
                " ON p.field_id = f.uid" +
                " LEFT JOIN crops c" +
                " ON p.crop_id = c.uid " +
                " LEFT JOIN crop_varieties cv " +
                " ON p.crop_variety_id = cv.uid " +
                " WHERE c.name like ?" +
                " OR p.notes like ?" +
                " OR cv.name like ?" +
                " OR f.name like ?" +
                " OR h.amount like ?" +
                " ORDER BY p.date DESC";
        return mDb.rawQuery(SQL, new String[]{like, like, like, like, like});
    }

    /**
     * Returns one row per crop and variety pair, with total amount, latest harvest date, summed
     * income and summed rejected amount. The string "default" for fieldId or cropId means no
     * filter on it. Both must be non-null because equals is called on them.
     */
    public Cursor fetchForReport(String fieldId, String cropId, String startDate, String endDate){
        List<String> args = new ArrayList<>();
        String fieldFilter = "";
        // The first filter that applies opens the WHERE clause, and args are added in the same
        // order as their placeholders.
        if(!fieldId.equals("default")) {
            fieldFilter = " WHERE p.field_id = ? ";
            args.add(fieldId);
        }
        String cropFilter = "";
        // With no field filter, the crop filter has to start the WHERE itself; otherwise it is
        // joined with AND.
        if(fieldId.equals("default")){
            if(!cropId.equals("default")) {
                cropFilter = " WHERE p.crop_id = ? ";
                args.add(cropId);
            }
        } else if(!cropId.equals("default")){
                cropFilter = " AND p.crop_id = ? ";
                args.add(cropId);
        }
        String dateFilter = "";
        // The date clause joins with AND when a field or crop filter already opened the WHERE. For
        // example, fieldId "default", cropId "c1" and both dates give " WHERE p.crop_id = ? AND
        // h.date BETWEEN ? AND ?" with args [c1, start, end].
        if(!fieldId.equals("default") || !cropId.equals("default")) {
            dateFilter = " AND h.date BETWEEN ? AND ? ";
        } else {
            dateFilter = " WHERE h.date BETWEEN ? AND ? ";
        }
        String SQL = "";
        // The date filter is dropped only when both dates are null. If just one is null, the date
        // branch is still used.
        if(startDate == null && endDate == null) {
            SQL = "SELECT c.uid as crop_uid, c.harvest_unit, c.name as crop_name, cv.uid as crop_variety_id," +
                    " cv.name as crop_variety_name, sum(h.amount) as total," +
                    "  max(h.date) as last_harvest," + " sum(h.amount_income) as income," +
                    " sum(h.amount_rejected) as total_amount_rejected" +
                    " FROM harvests h" +
                    " LEFT JOIN plantings p" +
                    " ON h.planting_id = p.uid" +
                    " LEFT JOIN fields f" +
                    " ON p.field_id = f.uid" +
                    " LEFT JOIN crops c" +
                    " ON p.crop_id = c.uid " +
                    " LEFT JOIN crop_varieties cv" +
                    "  ON p.crop_variety_id = cv.uid " + fieldFilter + cropFilter +
                    "GROUP BY crop_uid, crop_variety_id " +
                    "ORDER BY crop_name";
        } else {
            SQL = "SELECT c.uid as crop_uid, c.harvest_unit, c.name as crop_name, cv.uid as crop_variety_id," +
                    " cv.name as crop_variety_name, sum(h.amount) as total," +
                    " max(h.date) as last_harvest" + ", sum(h.amount_income) as income," +
                    " sum(h.amount_rejected) as total_amount_rejected" +
                    " FROM harvests h" +
                    " LEFT JOIN plantings p" +
                    " ON h.planting_id = p.uid" +
                    " LEFT JOIN fields f" +
                    " ON p.field_id = f.uid" +
                    " LEFT JOIN crops c" +
                    " ON p.crop_id = c.uid " +
                    " LEFT JOIN crop_varieties cv" +
                    "  ON p.crop_variety_id = cv.uid " + fieldFilter + cropFilter + dateFilter +
                    " GROUP BY crop_uid, crop_variety_id  ORDER BY crop_name, crop_variety_name";
            // The date arguments are added after any field and crop ids, matching where dateFilter
            // sits in the SQL.
            args.add(String.valueOf(startDate));
            args.add(String.valueOf(endDate));
        }
        return mDb.rawQuery(SQL, args.toArray(new String[0]));
    }

    /**
     * Builds its WHERE clause exactly as fetchForReport does, but returns one ungrouped row per
     * harvest, newest first, with batch, quality, cost and notes.
     */
    public Cursor fetchForReportPdf(String fieldId, String cropId, String startDate, String endDate){
        List<String> args = new ArrayList<>();
        String fieldFilter = "";
        if(!fieldId.equals("default")) {
            fieldFilter = " WHERE p.field_id = ? ";
            args.add(fieldId);
        }
        String cropFilter = "";
        if(fieldId.equals("default")){
            if(!cropId.equals("default")) {
                cropFilter = " WHERE p.crop_id = ? ";
                args.add(cropId);
            }
        } else if(!cropId.equals("default")){
            cropFilter = " AND p.crop_id = ? ";
            args.add(cropId);
        }
        String dateFilter = "";
        if(!fieldId.equals("default") || !cropId.equals("default")) {
            dateFilter = " AND h.date BETWEEN ? AND ? ";
        } else {
            dateFilter = " WHERE h.date BETWEEN ? AND ? ";
        }
        String SQL = "";
        if(startDate == null && endDate == null) {
            SQL = "SELECT c.uid as crop_uid, c.harvest_unit, c.name as crop_name, cv.uid as crop_variety_id," +
                    " cv.name as crop_variety_name, h.amount," +
                    "  h.date , amount_income, amount_rejected, unit_cost, batch_no, harvest_quality, harvest_final," +
                    " h.notes " +
                    " FROM harvests h" +
                    " LEFT JOIN plantings p" +
                    " ON h.planting_id = p.uid" +
                    " LEFT JOIN fields f" +
                    " ON p.field_id = f.uid" +
                    " LEFT JOIN crops c" +
                    " ON p.crop_id = c.uid " +
                    " LEFT JOIN crop_varieties cv" +
                    "  ON p.crop_variety_id = cv.uid " + fieldFilter + cropFilter +
                    " ORDER BY h.date desc";
        } else {
            SQL = "SELECT c.uid as crop_uid, c.harvest_unit, c.name as crop_name, cv.uid as crop_variety_id," +
                    " cv.name as crop_variety_name, h.amount," +
                    "  h.date , amount_income, amount_rejected, unit_cost, batch_no, harvest_quality, harvest_final," +
                    " h.notes" +
                    " FROM harvests h" +
                    " LEFT JOIN plantings p" +
                    " ON h.planting_id = p.uid" +
                    " LEFT JOIN fields f" +
                    " ON p.field_id = f.uid" +
                    " LEFT JOIN crops c" +
                    " ON p.crop_id = c.uid " +
                    " LEFT JOIN crop_varieties cv" +
                    "  ON p.crop_variety_id = cv.uid " + fieldFilter + cropFilter + dateFilter +
                    " ORDER BY h.date desc";
            args.add(String.valueOf(startDate));
            args.add(String.valueOf(endDate));
        }

        return mDb.rawQuery(SQL, args.toArray(new String[0]));
    }

    /**
     * Both statements are compiled once and rebound for each harvest, and the batch commits as one
     * transaction.
     */
    public void insertOrUpdate(List<app.farm.model.Harvest> harvests) {
        String insertQuery = "INSERT INTO " + mTableName +
                " (date, planting_id, amount, batch_no, harvest_quality, harvest_final," +
                " notes, sync_status, amount_rejected, unit_cost, amount_income, uid ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement insertStatement = mDb.compileStatement(insertQuery);

        String updateQuery = "UPDATE " + mTableName +
                " set date=?, planting_id=?, amount=?, batch_no=?, harvest_quality=?, harvest_final=?," +
                " notes=?, sync_status=?, amount_rejected=?, unit_cost=?, amount_income=? where uid=?";
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try{
            mDb.beginTransaction();
            for(app.farm.model.Harvest h : harvests){
                // The update is tried first under the adapter's lock. If it changes 0 rows the uid
                // is not stored yet, so the same values are bound to the insert.
                synchronized (this){
                    // update if exists
                    if(setSyncBindings(updateStatement, h).executeUpdateDelete() == 0){
                        setSyncBindings(insertStatement, h).execute();
                    }
                }
            }

            mDb.setTransactionSuccessful();
        } finally{
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
    }
}
