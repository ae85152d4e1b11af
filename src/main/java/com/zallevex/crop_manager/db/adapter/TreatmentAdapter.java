/*
 * Manages the "treatments" table, mapping rows to TreatmentModel objects and resolving each row's
 * linked planting and field through their own adapters. Queries filter by plan status, treatment
 * type, date range, field or planting, or by free text across joined field, crop and variety
 * names. getTreatmentsTotal counts rows for one type. Local models are written through the base
 * class with setBindings. Synced Application lists are upserted by insertOrUpdate with
 * setSyncBindings. The two binders use different positions for amount and product_used, each
 * matching its own statement's column order.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.List;

import app.farm.model.Application;

import app.helper.FarmUtils;

import enums.TreatmentType;

import sync.SyncStatus;

import model.TreatmentModel;

import records.DeletableRecord;

public class TreatmentAdapter extends DatabaseAdapter<TreatmentModel> {

    public TreatmentAdapter(SQLiteDatabase db) {
        // Here amount comes before product_used, matching setBindings positions 7 and 8. The sync
        // INSERT and UPDATE list product_used first instead.
        super(db, "treatments", new String[]{"name", "date",
                "field_id", "specific_to_planting", "planting_id",
                "type", "amount", "product_used",
                "notes", "sync_status", "plan_status"});
    }

    public static TreatmentAdapter getInstance() {
        return WalletApplication.getTreatmentAdapter();
    }

    @Override
    public void addRecord(TreatmentModel treatment, UpdateMethod method) {
        super.addRecord(treatment, method);
    }

    @Override
    public TreatmentModel buildModelInstance(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
        String specificToPlanting = cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
        String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        String productUsed = cursor.getString(cursor.getColumnIndexOrThrow("product_used"));
        // amount is read as a float, though both binders write it with bindDouble.
        float amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
        String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String planStatus = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

        TreatmentModel treatmentModel = new TreatmentModel();
        treatmentModel.setName(name);
        treatmentModel.setUid(uid);
        treatmentModel.setDate(date);
        treatmentModel.setSpecificToPlanting(specificToPlanting);
        treatmentModel.setType(type);
        treatmentModel.setProductUsed(productUsed);
        treatmentModel.setAmount(amount);
        treatmentModel.setNotes(notes);
        treatmentModel.setSyncStatus(syncStatus);
        treatmentModel.setPlanStatus(planStatus);

        // A blank planting_id or a missing planting row leaves the planting unset. Each linked
        // lookup is its own query, closed right after the model is built.
        if (!FarmUtils.isBlank(plantingId)) {
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
            if (plantingCursor != null) {
                treatmentModel.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
            }
            FarmUtils.closeCursor(plantingCursor);
        }

        if (!FarmUtils.isBlank(fieldId)) {
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor fieldCursor = fieldAdapter.getField(fieldId);
            if (fieldCursor != null) {
                treatmentModel.setField(fieldAdapter.buildModelInstance(fieldCursor));
            }
            FarmUtils.closeCursor(fieldCursor);
        }

        return treatmentModel;
    }

    @Override
    public void deleteBulk(List<DeletableRecord> records) {
        // Reuses one compiled DELETE by uid for every record, all inside one transaction, so any
        // failure leaves the whole batch undeleted.
        StringBuilder sql = new StringBuilder("DELETE FROM ")
                .append(mTableName)
                .append(" where uid=?");
        SQLiteStatement statement = mDb.compileStatement(sql.toString());
        try {
            mDb.beginTransaction();
            for (DeletableRecord record : records) {
                statement = setDeleteBindings(statement, record);
                statement.execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            statement.close();
        }
    }

    public int deleteForField(String fieldId) {
        // Returns the number of rows removed. A null id is bound as the text "null".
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
     * planStatus becomes the raw WHERE clause rather than a bound value, and null returns every
     * row.
     */
    public Cursor fetchAllRecords(String planStatus) {
        return mDb.query(mTableName, null, planStatus, null,
                null, null, "date DESC");
    }



    /**
     * Type and plan status are matched as substrings. For example, an empty treatmentType becomes
     * "%%", which matches any non-null type, and a null becomes "%null%". Rows whose type or
     * plan_status is NULL never match LIKE.
     */
    public Cursor fetchAllRecordsByStatusAndPeriod(String planStatus, String treatmentType,
                                                   String from, String to) {
        // The date range applies only when both ends are non-blank; otherwise only the two LIKE
        // conditions filter.
        if (!FarmUtils.isBlank(from) && !FarmUtils.isBlank(to)) {
            String selection = "type like ? and plan_status like ? AND "
                    +"date BETWEEN ? AND ?";
            return mDb.query(mTableName, null, selection,
                    new String[]{"%" + treatmentType + "%", "%" + planStatus + "%", from, to},
                    null, null, "date DESC");
        }else{
            String selection = "type like ?"+" and plan_status like ?";
            return mDb.query(mTableName, null, selection,
                    new String[]{"%" + treatmentType + "%", "%" + planStatus + "%"},
                    null, null, "date DESC");
        }
    }

    public Cursor fetchByFilter(String filter) {
        String pattern = "%" + filter + "%";
        // Besides names and notes, product_used and amount are searched. amount is compared by its
        // text form, so the filter "2" also matches an amount of 12.5. Seven placeholders get the
        // same pattern.
        String query = "SELECT p.* FROM treatments p " +
                "LEFT JOIN fields f ON p.field_id = f.uid " +
                "LEFT JOIN plantings pl ON p.planting_id = pl.uid " +
                "LEFT JOIN crops c ON pl.crop_id = c.uid " +
                "LEFT JOIN crop_varieties cv ON pl.crop_variety_id = cv.uid "+

                " WHERE f.name like ? OR p.name like ? " +
                " OR c.name like ? " +
                " OR cv.name like ? " +
                " OR p.product_used like ? " +
                " OR p.amount like ? " +
                " OR p.notes like ? ORDER BY p.date DESC";

        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern, pattern, pattern});
    }

    public Cursor getAllByPlanting(String planting_id) {
        // A null id returns a null cursor, not an empty one.
        return planting_id == null ? null
                : mDb.query(mTableName, null, "planting_id = ?", new String[]{
                        planting_id }, null, null, "date DESC");
    }

    public Cursor getNames() {
        String query = "select distinct name from treatments where name is not '' " +
                " AND name is not null order by name";
        return mDb.rawQuery(query, null);
    }

    public Cursor getProducts() {
        // Lists each distinct non-empty product name once, sorted alphabetically.
        String query = "select distinct product_used from treatments where product_used is not '' " +
                " AND product_used is not null order by product_used";
        return mDb.rawQuery(query, null);
    }

    public Cursor getTreatment(String id) {
        // On a match, returns the cursor moved to its first row for the caller to close. Otherwise
        // closes it and returns null.
        if (id != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[]{id}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return cursor;
            }
            FarmUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * typeCode equal to TreatmentType.DEFAULT's name means no type filter, and fieldId "default"
     * means no field filter. Both must be non-null. For example, with no dates, type X and field
     * F, the query is WHERE type= ? AND field_id= ? with the arguments [X, F].
     */
    public Cursor getTreatments(String from, String to, String fieldId, String typeCode) {
        String query;
        List<String> args = new ArrayList<>();
        if(from==null && to==null){
             // The field filter opens the WHERE clause only when no type filter was added
             query = "SELECT * FROM treatments"
                     +(typeCode.equals(TreatmentType.DEFAULT.name())? "" : " WHERE type= ? ")
                     +(typeCode.equals(TreatmentType.DEFAULT.name()) ? (
                        fieldId.equals("default")? "" : " WHERE field_id= ? "
                     ) : (
                     fieldId.equals("default")? "" : " AND field_id= ? "
                     ));
        }else{
            // With a date range, the type condition precedes the field condition, and the
            // arguments below follow that same order.
            query = "SELECT * FROM treatments WHERE date BETWEEN ? AND ? " +
                    (typeCode.equals(TreatmentType.DEFAULT.name())? "" : " AND type= ? ")+
                    (fieldId.equals("default")? "" : " AND field_id= ? ");
            args.add(String.valueOf(from));
            args.add(String.valueOf(to));
        }
        // The type argument is appended before the field argument in both branches, matching the
        // placeholder order in each query.
        if (!typeCode.equals(TreatmentType.DEFAULT.name())) {
            args.add(typeCode);
        }
        if (!fieldId.equals("default")) {
            args.add(fieldId);
        }
        // Unlike the other listings, this sorts oldest date first.
        query += " order by date";

        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    public Cursor getTreatmentsByPeriod(String from, String to, String fieldId, String typeCode) {
        String query;
        List<String> args = new ArrayList<>();
        if(from==null && to==null){
            // Without dates, the type condition comes first, so the arguments are added type then
            // field inside this branch.
            query = "SELECT * FROM treatments"
                    +(typeCode.equals(TreatmentType.DEFAULT.name())? "" : " WHERE type= ? ")
                    +(typeCode.equals(TreatmentType.DEFAULT.name()) ? (
                    fieldId.equals("default")? "" : " WHERE field_id= ? "
            ) : (
                    fieldId.equals("default")? "" : " AND field_id= ? "
            ));
            if (!typeCode.equals(TreatmentType.DEFAULT.name())) {
                args.add(typeCode);
            }
            if (!fieldId.equals("default")) {
                args.add(fieldId);
            }
        }else{
            // With dates, the field condition precedes the type condition, and the arguments below
            // are appended in that order to keep placeholders aligned.
            query = "SELECT * FROM treatments WHERE date BETWEEN ? AND ? " +
                    (fieldId.equals("default")? "" : " AND field_id= ? ")+
                    (typeCode.equals(TreatmentType.DEFAULT.name())? "" : " AND type= ? ");
            args.add(String.valueOf(from));
            args.add(String.valueOf(to));
            if (!fieldId.equals("default")) {
                args.add(fieldId);
            }
            if (!typeCode.equals(TreatmentType.DEFAULT.name())) {
                args.add(typeCode);
            }
        }
        query += " order by date DESC";

        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    public int getTreatmentsTotal(String from, String to, String fieldId, String typeCode) {
        String query;
        List<String> args = new ArrayList<>();
        // The type filter is always applied, even for the DEFAULT name, which then counts only
        // rows whose type is that exact text. A null typeCode binds "null".
        args.add(String.valueOf(typeCode));
        if(from==null && to==null){
            // count(*) always yields exactly one row, so the result is 0 when nothing matches
            // rather than an empty cursor.
            query = "SELECT "+"count(*)"+" AS total FROM treatments WHERE type=? "+
                    (fieldId.equals("default")? "" : " AND field_id= ? ");
        }else{
            query = "SELECT " + " count(*)"+ " AS total FROM treatments WHERE type=? "+
                    " AND "+"date"+" BETWEEN ? AND ? " +
                    (fieldId.equals("default")? "" : " AND field_id= ? ");
            args.add(String.valueOf(from));
            args.add(String.valueOf(to));
        }
        if (!fieldId.equals("default")) {
            args.add(fieldId);
        }

        // The finally block closes the cursor even when the count is returned from inside the try.
        Cursor cursor = mDb.rawQuery(query, args.toArray(new String[0]));
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("total"));
            }
        } finally {
            cursor.close();
        }
        return 0;
    }

    public void insertOrUpdate(List<Application> applications) {
        // Twelve placeholders are used, with product_used seventh, amount eighth and uid last. The
        // UPDATE below keeps the same order, so setSyncBindings fits both.
        StringBuilder insertSQL = new StringBuilder("INSERT INTO ")
                .append(mTableName)
                .append(" (name").append(", date")
                .append(", field_id").append(", specific_to_planting")
                .append(", planting_id").append(", type")
                .append(", product_used").append(", amount")
                .append(", notes").append(", sync_status")
                .append(", plan_status").append(", uid )").append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        SQLiteStatement insertStatement = mDb.compileStatement(insertSQL.toString());
        StringBuilder updateSQL = new StringBuilder("UPDATE ")
                .append(mTableName)
                .append(" set name=?").append(", date=?")
                .append(", field_id=?").append(", specific_to_planting=?")
                .append(", planting_id=?").append(", type=?")
                .append(", product_used=?").append(", amount=?")
                .append(", notes=?").append(", sync_status=?")
                .append(", plan_status=?").append(" where uid=?");
        SQLiteStatement updateStatement = mDb.compileStatement(updateSQL.toString());
        SQLiteStatement statement;
        try {
            mDb.beginTransaction();
            for (Application application : applications) {
                // Each record's update-then-insert pair holds this adapter's monitor, so it cannot
                // interleave with other code synchronized on the adapter.
                synchronized (this) {
                    // Update the existing row first; insert only when no row matched the uid
                    statement = setSyncBindings(updateStatement, application);
                    // Zero changed rows means the uid is new, so the same values are bound to the
                    // INSERT and executed.
                    if (statement.executeUpdateDelete() == 0) {
                        statement = setSyncBindings(insertStatement, application);
                        statement.execute();
                    }
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            // The batch rolls back unless setTransactionSuccessful ran, and both statements are
            // always closed.
            mDb.endTransaction();
            insertStatement.close();
            updateStatement.close();
        }
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, TreatmentModel record) {
        // Clearing avoids carrying over values from the previous record when the statement is
        // reused. Every bound string must be non-null for bindString.
        statement.clearBindings();
        statement.bindString(1, record.getName());
        statement.bindString(2, record.getDate());
        statement.bindString(3, record.getFieldId());
        statement.bindString(4, record.getSpecificToPlanting());
        statement.bindString(5, record.getPlantingId());
        statement.bindString(6, record.getType());
        // Here amount is position 7 and product_used is 8; setSyncBindings uses the reverse.
        statement.bindDouble(7, record.getAmount());
        statement.bindString(8, record.getProductUsed());
        statement.bindString(9, record.getNotes());
        statement.bindString(10, record.getSyncStatus());
        statement.bindString(11, record.getPlanStatus());
        statement.bindString(12, record.getUid());

        return statement;
    }

    SQLiteStatement setSyncBindings(SQLiteStatement statement, Application record) {
        // Only a null planting id and a null plan status get substitutes, "" and "DONE". The sync
        // status is always SYNCED. Field id, type, product and the other strings must be non-null.
        statement.clearBindings();
        statement.bindString(1, record.getName());
        statement.bindString(2, record.getDate());
        statement.bindString(3, record.getFieldId());
        statement.bindString(4, record.getSpecificToPlanting());
        statement.bindString(5, record.getPlantingId()!= null? record.getPlantingId() : "");
        statement.bindString(6, record.getType());
        statement.bindString(7, record.getProductUsed());
        statement.bindDouble(8, record.getAmount());
        statement.bindString(9, record.getNotes());
        statement.bindString(10, SyncStatus.SYNCED.name());
        statement.bindString(11, record.getPlanStatus()!= null? record.getPlanStatus() : "DONE");
        statement.bindString(12, record.getUid());

        return statement;
    }

}
