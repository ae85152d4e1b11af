/*
 * Stores and reads farm task rows in the "tasks" SQLite table, converting cursor rows into
 * TaskModel objects and model fields into bound statement parameters. Most reads return cursors
 * sorted newest date first, filtered by plan status, date range, field, planting, or a free-text
 * match against joined field, crop and variety names. Local TaskModel writes go through the base
 * class's addRecord with setBindings. Synced TaskPlan lists go through insertOrUpdate with
 * setSyncBindings, which stamps every row SYNCED. Both binders fill nine positions in the same
 * column order with uid last, so one binder fits both the UPDATE and the INSERT statement.
 */
package com.zallevex.crop_manager.db.adapter;

import app.farm.model.TaskPlan;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.List;

import app.helper.FarmUtils;

import sync.SyncStatus;

import model.TaskModel;

import records.DeletableRecord;

public class TaskAdapter extends DatabaseAdapter<TaskModel> {

    public TaskAdapter(SQLiteDatabase db) {
        // The column order here matches binding positions 1 to 8 in setBindings; uid is not named
        // in this list but is bound ninth there.
        super(db, "tasks", new String[]{"name", "date", "field_id", "specific_to_planting", "planting_id", "notes", "sync_status", "plan_status"});
    }

    public static TaskAdapter getInstance() {
        // Hands back the adapter held by the application object instead of constructing a new one.
        return WalletApplication.getTaskAdapter();
    }

    @Override
    public void addRecord(TaskModel task, UpdateMethod method) {
        // Only delegates; all insert or replace behaviour comes from the base class together with
        // setBindings below.
        super.addRecord(task, method);
    }

    @Override
    public TaskModel buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        // uid is read even though it is not in the constructor's column list, so the table must
        // still have a uid column or getColumnIndexOrThrow throws.
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
        String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
        String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String planStatus = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

        // field_id and planting_id are not stored on the model as raw strings; instead the linked
        // planting and field objects are loaded and attached below.
        TaskModel taskModel = new TaskModel();
        taskModel.setName(name);
        taskModel.setUid(uid);
        taskModel.setDate(date);
        taskModel.setSpecificToPlanting(specificToPlanting);
        taskModel.setNotes(notes);
        taskModel.setSyncStatus(syncStatus);
        taskModel.setPlanStatus(planStatus);

        // A blank id skips the lookup, and a null cursor from getPlanting also leaves the planting
        // unset. Each lookup is a separate query, so building N tasks can cost up to 2N extra
        // queries.
        if (!FarmUtils.isBlank(plantingId)) {
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
            if (plantingCursor != null) {
                taskModel.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
            }
            // The cursor is closed once the planting model has been built from it, because the
            // model already holds the copied values.
            FarmUtils.closeCursor(plantingCursor);
        }

        // Same pattern as the planting lookup: a blank field_id or no matching field leaves the
        // field unset.
        if (!FarmUtils.isBlank(fieldId)) {
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor fieldCursor = fieldAdapter.getField(fieldId);
            if (fieldCursor != null) {
                taskModel.setField(fieldAdapter.buildModelInstance(fieldCursor));
            }
            FarmUtils.closeCursor(fieldCursor);
        }

        return taskModel;
    }

    @Override
    public void deleteBulk(List<DeletableRecord> records) {
        // One compiled DELETE keyed by uid is reused for every record. setDeleteBindings rebinds
        // it for each record before it runs.
        StringBuilder sql = new StringBuilder("DELETE FROM ")
                .append(mTableName)
                .append(" where uid=?");
        SQLiteStatement statement = mDb.compileStatement(sql.toString());
        try {
            // All deletes share one transaction, so an exception on any record leaves every row in
            // the batch undeleted.
            mDb.beginTransaction();
            for (DeletableRecord record : records) {
                statement = setDeleteBindings(statement, record);
                statement.execute();
            }
            // Without this call, endTransaction below rolls the whole batch back.
            mDb.setTransactionSuccessful();
        } finally {
            // Ending the transaction and closing the statement happen whether the loop finished or
            // threw.
            mDb.endTransaction();
            statement.close();
        }
    }

    public int deleteForField(String fieldId) {
        // Returns the number of rows removed. String.valueOf turns a null id into the text "null",
        // which is then bound as an ordinary value.
        return mDb.delete(mTableName, "field_id=?", new String[]{String.valueOf(fieldId)});
    }

    public int deleteForPlanting(String plantingId) {
        return mDb.delete(mTableName, "planting_id=?", new String[]{String.valueOf(plantingId)});
    }

    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null,
                null, null, "date DESC");
    }

    /**
     * planStatus is used as the whole raw WHERE clause, not as a bound value. The caller must pass
     * a complete condition, and null returns every row.
     */
    public Cursor fetchAllRecords(String planStatus) {
        return mDb.query(mTableName, null, planStatus, null,
                null, null, "date DESC");
    }

    public Cursor fetchAllRecordsByPlanAndPeriod(String planStatus, String from, String to) {
        // Four cases follow. With no status and no full range, every row is returned. A status
        // alone filters on plan_status. A range alone filters on date. Both together combine the
        // two. BETWEEN includes both end values.
        if (FarmUtils.isBlank(planStatus)) {
            // If only one of from or to is given, the date filter is dropped entirely rather than
            // applied one-sided.
            if (!FarmUtils.isBlank(from) && !FarmUtils.isBlank(to)) {
                String selection = "date BETWEEN ? AND ?";
                return mDb.query(mTableName, null, selection, new String[]{from, to},
                        null, null, "date DESC");
            }else{
                return mDb.query(mTableName, null, null, null,
                        null, null, "date DESC");
            }
        }else{
            if (!FarmUtils.isBlank(from) && !FarmUtils.isBlank(to)) {
                String selection = "plan_status = ? AND date BETWEEN ? AND ?";
                return mDb.query(mTableName, null, selection, new String[]{planStatus, from, to},
                        null, null, "date DESC");
            }else{
                String selection = "plan_status = ?";
                return mDb.query(mTableName, null, selection, new String[]{planStatus},
                        null, null, "date DESC");
            }

        }

    }

    public Cursor fetchByFilter(String filter) {
        // The filter is wrapped in % wildcards, so any % or _ it contains also acts as a wildcard.
        // SQLite LIKE ignores ASCII case by default.
        String pattern = "%" + filter + "%";
        // LEFT JOINs keep tasks that have no field or planting. For those tasks the joined names
        // are NULL and never match, so only the task's own name and notes can match. The same
        // pattern is bound five times, once per placeholder.
        String query = "SELECT p.* FROM tasks p " +
                "LEFT JOIN fields f ON p.field_id = f.uid " +
                "LEFT JOIN plantings pl ON p.planting_id = pl.uid " +
                "LEFT JOIN crops c ON pl.crop_id = c.uid " +
                "LEFT JOIN crop_varieties cv ON pl.crop_variety_id = cv.uid "+
                " WHERE f.name like ? OR p.name like ? " +
                " OR c.name like ? " +
                " OR cv.name like ? " +
                " OR p.notes like ? ORDER BY p.date DESC";

        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern});
    }

    public Cursor getAllByPlanting(String planting_id) {
        // A null id yields a null cursor rather than an empty one, so callers must check for null
        // before use.
        return planting_id == null ? null
                : mDb.query(mTableName, null, "planting_id = ?", new String[]{ planting_id },
                null, null, "date DESC");
    }

    public Cursor getNames() {
        // Returns one row per distinct non-empty task name, in alphabetical order.
        String query = "select distinct name from tasks where name is not '' " +
                " AND name is not null order by name";
        return mDb.rawQuery(query, null);
    }

    public Cursor getTask(String id) {
        if (id != null) {
            // On a match, the cursor is returned already positioned on its first row and the
            // caller must close it. On no match, it is closed here and null is returned.
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor;
            }
            FarmUtils.closeCursor(cursor);
        }
        return null;
    }

    public Cursor getTasks(String from, String to, String fieldId) {
        String query;
        List<String> args = new ArrayList<>();
        // Only when both bounds are null is the date filter omitted. If just one is null, the date
        // branch runs and String.valueOf binds the text "null" for it.
        if(from==null && to==null){
            // fieldId "default" means no field filter. fieldId must be non-null, since equals is
            // called on it.
            query = "SELECT * FROM tasks"+(fieldId.equals("default")? "" : " WHERE field_id= ? ");
        }else{
            query = "SELECT * FROM tasks WHERE date BETWEEN ? AND ? " +
                    (fieldId.equals("default")? "" : " AND field_id= ? ");
            args.add(String.valueOf(from));
            args.add(String.valueOf(to));
        }
        // Arguments are appended in placeholder order: from, to, then the field id. For example,
        // with a range and field F, the arguments are [from, to, F].
        if (!fieldId.equals("default")) {
            args.add(fieldId);
        }
        query += " order by date DESC";

        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Builds exactly the same query and argument list as getTasks.
     */
    public Cursor getTasksByPeriod(String from, String to, String fieldId) {
        String query;
        List<String> args = new ArrayList<>();
        if(from==null && to==null){
            query = "SELECT * FROM tasks"+(fieldId.equals("default")? "" : " WHERE field_id= ? ");
        }else{
            query = "SELECT * FROM tasks WHERE date BETWEEN ? AND ? " +
                    (fieldId.equals("default")? "" : " AND field_id= ? ");
            args.add(String.valueOf(from));
            args.add(String.valueOf(to));
        }
        if (!fieldId.equals("default")) {
            args.add(fieldId);
        }
        query += " order by date DESC";

        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    public void insertOrUpdate(List<TaskPlan> taskPlans) {
        // The INSERT column list puts uid ninth, matching the last position in setSyncBindings.
        StringBuilder insertSQL = new StringBuilder("INSERT INTO ")
                .append(mTableName)
                .append(" (name").append(", date")
                .append(", field_id").append(", specific_to_planting")
                .append(", planting_id").append(", notes")
                .append(", sync_status").append(", plan_status")
                .append(", uid )").append(" VALUES (?,?,?,?,?,?,?,?,?)");
        SQLiteStatement insertStatement = mDb.compileStatement(insertSQL.toString());
        // The UPDATE sets the same eight columns in the same order and keys on uid as the ninth
        // placeholder. That lets one binder serve both statements.
        StringBuilder updateSQL = new StringBuilder("UPDATE ")
                .append(mTableName)
                .append(" set name=?").append(", date=?")
                .append(", field_id=?").append(", specific_to_planting=?")
                .append(", planting_id=?").append(", notes=?")
                .append(", sync_status=?").append(", plan_status=?").append(" where uid=?");
        SQLiteStatement updateStatement = mDb.compileStatement(updateSQL.toString());
        SQLiteStatement statement;
        try {
            // The whole list is applied in one transaction, so a failure on any plan commits none
            // of them.
            mDb.beginTransaction();
            for (TaskPlan taskPlan : taskPlans) {
                // Each record's update-then-insert pair runs under this adapter's monitor, so it
                // cannot interleave with other code synchronized on the same adapter.
                synchronized (this) {
                    // Update the existing row first; insert only when no row matched the uid
                    statement = setSyncBindings(updateStatement, taskPlan);
                    // executeUpdateDelete returns the number of rows changed. Zero means no row
                    // has this uid, so the record is inserted instead.
                    if (statement.executeUpdateDelete() == 0) {
                        statement = setSyncBindings(insertStatement, taskPlan);
                        statement.execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached. Both compiled
            // statements are closed either way.
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, TaskModel record) {
        // Clearing first ensures that no value from a previously bound record lingers on the
        // reused statement.
        statement.clearBindings();
        // Android's bindString rejects null with IllegalArgumentException. Only date is given an
        // empty-string substitute here, so every other getter must return non-null.
        statement.bindString(1, record.getName());
        statement.bindString(2, record.getDate() == null ? "" : record.getDate());
        statement.bindString(3, record.getFieldId());
        statement.bindString(4, record.getSpecificToPlanting());
        statement.bindString(5, record.getPlantingId());
        statement.bindString(6, record.getNotes());
        statement.bindString(7, record.getSyncStatus());
        statement.bindString(8, record.getPlanStatus());
        statement.bindString(9, record.getUid());

        return statement;
    }

    protected SQLiteStatement setSyncBindings(SQLiteStatement statement, TaskPlan record) {
        // Null field and planting ids become "" and a null plan status becomes "DONE". The sync
        // status is always SYNCED whatever the record says. Name, date, specificToPlanting, notes
        // and uid still must be non-null for bindString.
        statement.clearBindings();
        statement.bindString(1, record.getName());
        statement.bindString(2, record.getDate());
        statement.bindString(3, record.getFieldId() != null? record.getFieldId() : "");
        statement.bindString(4, record.getSpecificToPlanting());
        statement.bindString(5, record.getPlantingId()!= null? record.getPlantingId() : "");
        statement.bindString(6, record.getNotes());
        statement.bindString(7, SyncStatus.SYNCED.name());
        statement.bindString(8, record.getPlanStatus()!= null? record.getPlanStatus() : "DONE");
        statement.bindString(9, record.getUid());

        return statement;
    }
}
