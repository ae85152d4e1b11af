/*
 * Stores field rows in the "fields" table and reads them back as FieldModel objects, with lookup
 * by uid, listing, type filter and text search. Almost every query leaves out the row whose uid is
 * 'default'; only the no-argument fetchAllRecords keeps it. Deleting a field first clears its
 * tasks, treatments, plantings, expenses and incomes through the other adapters, then removes the
 * field row. insertOrUpdate writes a batch of FieldRecord objects inside one transaction, trying
 * an update for each and inserting only when no row matched, and stamps each row as SYNCED.
 */
package com.zallevex.crop_manager.db.adapter;

import app.farm.model.FieldRecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import model.FieldModel;

import app.helper.FarmUtils;

import records.DeletableRecord;

import sync.SyncStatus;

public class FieldAdapter extends DatabaseAdapter<FieldModel> {

    private final static String TAG = "Expense Adapter";

    public FieldAdapter(SQLiteDatabase database) {
        // The column array fixes the bind order that setBindings follows: six data columns, then
        // uid as the seventh value.
        super(database, "fields", new String[]{"name", "light_profile", "type", "status", "size", "notes"});
    }

    /**
     * Returns the adapter held by WalletApplication, so every caller shares the same database
     * handle.
     */
    public static FieldAdapter getInstance(){
        return WalletApplication.getFieldAdapter();
    }

    @Override
    public void addRecord(FieldModel field, UpdateMethod method) {
        super.addRecord(field, method);
    }

    /**
     * Returns a cursor already on its first row, and the caller must close it. Returns null when
     * fieldId is null or no row has that uid; an empty cursor is closed before null is returned.
     */
    public Cursor getField(String fieldId){
        if(fieldId != null){
            String whereClause = "uid = ?";
            Cursor cursor = mDb.query(mTableName, null, whereClause, new String[]{fieldId}, null, null, null);
            if(cursor != null){
                if(cursor.moveToFirst()){
                    return cursor;
                }
                FarmUtils.closeCursor(cursor);
            }
        }
        return null;
    }

    /**
     * Counts the rows whose uid is not 'default'. The count is taken only after moveToFirst
     * succeeds, so an empty table gives 0.
     */
    public int getTotalCount(){
        String where = "uid <> 'default'";
        Cursor cursor = mDb
                .query(mTableName, null, where, null, null, null, null);
        int count = 0;
        if(cursor != null){
            if(cursor.moveToFirst()){
                count = cursor.getCount();
            }
        }
        FarmUtils.closeCursor(cursor);
        return count;
    }

    @Override
    public Cursor fetchAllRecords(){
        // Lists every row, the 'default' one included, sorted by name with case ignored.
        return mDb.query(mTableName, null, null, null, null, null, "name COLLATE NOCASE ASC");
    }

    /**
     * Unlike the no-argument version, this one leaves out the 'default' row and sorts by the
     * column text the caller passes.
     */
    public Cursor fetchAllRecords(String orderBy){
        String where = "uid <> 'default'";
        return mDb.query(mTableName, null, where, null, null, null, orderBy);
    }
    public Cursor fetchAllRecordsByType(String type){
        // A blank type means no type filter: the call lists every non-default field by name.
        if(FarmUtils.isBlank(type)) {
            String where = "uid <> 'default'";
            return mDb.query(mTableName, null, where, null, null, null, "name COLLATE NOCASE ASC");
        }
        String where = "type = ? AND uid <> 'default'";
        return mDb.query(mTableName, null, where, new String[]{type}, null, null, "name COLLATE NOCASE ASC");
    }
    public Cursor fetchByFilter(String filter){
        // The filter is wrapped in % signs, so it matches anywhere in a value. For example "north"
        // matches "North Plot" and "Upper North". The same pattern is bound to each of the five
        // LIKE placeholders.
        String like = "%" + filter + "%";
        String sql = "SELECT m.* FROM fields m " +
                " WHERE (m.name like ?" +
                " OR m.light_profile like ?" +
                " OR m.type like ?" +
                " OR m.status like ?" +
                " OR m.size like ? )" +
                " AND uid <> 'default'" +
                "ORDER BY m.name COLLATE NOCASE ASC";
        return mDb.rawQuery(sql, new String[]{like, like, like, like, like});
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement sqLiteStatement, FieldModel field) {
        // Clearing first stops values from a previous use of the same statement carrying over. The
        // uid is bound last at 7, after the six columns listed in the constructor.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, field.getName());
        sqLiteStatement.bindString(2, field.getLightProfile());
        sqLiteStatement.bindString(3, field.getType());
        sqLiteStatement.bindString(4, field.getStatus());
        sqLiteStatement.bindDouble(5, field.getSize());
        sqLiteStatement.bindString(6, field.getNotes());
        sqLiteStatement.bindString(7, field.getUid());
        return sqLiteStatement;
    }

    SQLiteStatement setSyncBindings(SQLiteStatement sqLiteStatement, FieldRecord field) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindString(1, field.getName());
        sqLiteStatement.bindString(2, field.getLightProfile());
        sqLiteStatement.bindString(3, field.getType());
        sqLiteStatement.bindString(4, field.getStatus());
        sqLiteStatement.bindDouble(5, field.getSize());
        // Missing notes from a synced record are stored as an empty string, since bindString takes
        // no null.
        sqLiteStatement.bindString(6, field.getNotes() != null ? field.getNotes() : "");
        // Every row written from synced data is marked SYNCED. The uid goes last at 8 because it
        // fills the WHERE of the update and the last insert column.
        sqLiteStatement.bindString(7, SyncStatus.SYNCED.name());
        sqLiteStatement.bindString(8, field.getUid());
        return sqLiteStatement;
    }

    @Override
    public boolean deleteRecord(String uid) {
        // Dependent rows in the five linked tables are removed before the field row, so none are
        // left pointing at a uid that no longer exists.
        TaskAdapter.getInstance().deleteForField(uid);
        TreatmentAdapter.getInstance().deleteForField(uid);
        PlantingAdapter.getInstance().deleteAllForField(uid);
        ExpenseAdapter.getInstance().deleteAllForField(uid);
        IncomeAdapter.getInstance().deleteAllForField(uid);

        // Looks up the numeric row id for the uid and hands it to the base class's id-based
        // delete.
        return deleteRecord(getID(uid));
    }

    @Override
    public FieldModel buildModelInstance(Cursor cursor) {
        int idIndex = cursor.getColumnIndexOrThrow("uid");
        int nameIndex = cursor.getColumnIndexOrThrow("name");
        int lightProfileIndex = cursor.getColumnIndexOrThrow("light_profile");
        int typeIndex = cursor.getColumnIndexOrThrow("type");
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int sizeIndex = cursor.getColumnIndexOrThrow("size");
        int notesIndex = cursor.getColumnIndexOrThrow("notes");
        int syncStatusIndex = cursor.getColumnIndexOrThrow("sync_status");

        String id = cursor.getString(idIndex);
        String name = cursor.getString(nameIndex);
        String lightProfile = cursor.getString(lightProfileIndex);
        String type = cursor.getString(typeIndex);
        String status = cursor.getString(statusIndex);
        // Size is read as a float, although setBindings writes it with bindDouble.
        float size = cursor.getFloat(sizeIndex);
        String notes = cursor.getString(notesIndex);
        String syncStatus = cursor.getString(syncStatusIndex);

        FieldModel field = new FieldModel();
        field.setName(name);
        field.setUid(id);
        field.setStatus(status);
        field.setLightProfile(lightProfile);
        field.setType(type);
        field.setSize(size);
        field.setNotes(notes);
        field.setSyncStatus(syncStatus);

        return field;
    }

    @Override
    public void deleteBulk(List<DeletableRecord> toDelete) {
        // One compiled DELETE statement is reused for every record. It is closed in the finally
        // block even when a delete throws.
        SQLiteStatement sqLiteStatement = mDb.compileStatement("DELETE FROM " + mTableName + " where uid=?");
        try{
            mDb.beginTransaction();
            for(DeletableRecord d : toDelete){
                // Each record's linked rows and its own row are deleted together while the
                // adapter's lock is held.
                synchronized (this){
                    // Delete associated records
                    deleteFieldRecords(d.getUid());

                    // Delete
                    setDeleteBindings(sqLiteStatement, d).execute();
                }
            }
            // The transaction is marked successful only after the loop ends. An exception skips
            // this line, so endTransaction rolls back every delete in the batch.
            mDb.setTransactionSuccessful();
        } finally{
            mDb.endTransaction();
            sqLiteStatement.close();
        }
    }

    /**
     * Clears everything tied to one field, and runs before the field row itself is deleted in
     * deleteBulk.
     */
    void deleteFieldRecords(String fieldId){
        PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
        TaskAdapter taskAdapter = TaskAdapter.getInstance();
        TreatmentAdapter treatmentAdapter = TreatmentAdapter.getInstance();
        IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
        ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

        // Delete each planting of the field one by one
        Cursor plantingCursor = plantingAdapter.getAllByField(fieldId);
        // Each planting is deleted through its own deleteRecord, so whatever that method removes
        // for a planting runs here too. The bulk call for plantings below then clears the field's
        // plantings again.
        while (plantingCursor.moveToNext()) {
            String plantingId = plantingCursor.getString(plantingCursor.getColumnIndexOrThrow("uid"));
            plantingAdapter.deleteRecord(plantingId);
        }
        // The planting cursor is closed before the later adapters issue their own statements.
        FarmUtils.closeCursor(plantingCursor);

        // Delete tasks
        taskAdapter.deleteForField(fieldId);
        // Delete treatments
        treatmentAdapter.deleteForField(fieldId);
        // Delete plantings
        plantingAdapter.deleteAllForField(fieldId);
        // Delete expenses
        expenseAdapter.deleteAllForField(fieldId);
        // Delete incomes
        incomeAdapter.deleteAllForField(fieldId);
    }

    /**
     * The update and insert statements are compiled once and rebound for each record. The whole
     * batch is one transaction, so a failure part way through rolls back every record.
     */
    public void insertOrUpdate(List<FieldRecord> fields) {
        String insertQuery = "INSERT INTO " + mTableName +
                " (name, light_profile, type, status, size, notes, sync_status, uid ) VALUES ( ?,?,?,?,?,?,?,? )";
        SQLiteStatement insertStatement = mDb.compileStatement(insertQuery);

        String updateQuery = "UPDATE " + mTableName +
                " set name=?, light_profile=?, type=?, status=?, size=?, notes=?, sync_status=? where uid=?";
        SQLiteStatement updateStatement = mDb.compileStatement(updateQuery);

        try{
            mDb.beginTransaction();
            for(FieldRecord r : fields){
                // The update runs first. If it changes 0 rows the uid is new, and the same values
                // are bound to the insert. For example, a batch holding one known uid and one
                // unknown uid gives one update and one insert.
                synchronized (this){
                    // update if exists
                    if(setSyncBindings(updateStatement, r).executeUpdateDelete() == 0){
                        setSyncBindings(insertStatement, r).execute();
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
