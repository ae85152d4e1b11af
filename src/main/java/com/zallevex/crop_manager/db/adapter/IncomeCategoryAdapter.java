/*
 * Stores income categories in the income_categories table and turns rows into IncomeCategory
 * models. Local saves go through the base class using setBindings, while insertOrUpdate writes a
 * list of NamedRecord items and marks each one SYNCED. Deleting a category, alone or in bulk,
 * first removes its income entries through IncomeAdapter and then removes the category row.
 * Lookups return Android cursors, and the caller must close them.
 */
package com.zallevex.crop_manager.db.adapter;

import app.farm.model.NamedRecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import model.IncomeCategory;

import records.DeletableRecord;

import sync.SyncStatus;

public class IncomeCategoryAdapter extends DatabaseAdapter<IncomeCategory> {
    public IncomeCategoryAdapter(SQLiteDatabase db) {
        // setBindings binds name at 1 and uid at 2; the base class appends the uid column.
        super(db, "income_categories", new String[]{"name"});
    }

    /**
     * Returns the adapter held by WalletApplication instead of building a new one here.
     */
    public static IncomeCategoryAdapter getInstance() {
        return WalletApplication.getIncomeCategoryAdapter();
    }

    @Override
    public void addRecord(IncomeCategory model, UpdateMethod updateMethod) {
        super.addRecord(model, updateMethod);
    }

    @Override
    public Cursor fetchAllRecords() {
        // Returns every category, including the row whose uid is 'default', sorted by name without
        // regard to case, so 'apple' comes before 'Banana'.
        return mDb.query(this.mTableName, null,
                null, null, null, null, "name COLLATE NOCASE ASC");
    }

    /**
     * Unlike the no-argument form, this leaves out the 'default' row. sortBy is passed as the
     * ORDER BY clause exactly as given, and null leaves the row order to SQLite.
     */
    public Cursor fetchAllRecords(String sortBy) {
        return mDb.query(this.mTableName, null,
                "uid <> 'default' ", null, null,
                null, sortBy);
    }

    @Override
    public IncomeCategory buildModelInstance(Cursor cursor) {
        // Reads the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException if
        // the query did not select name, sync_status and uid.
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String status = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));

        IncomeCategory model = new IncomeCategory();
        model.setName(name);
        model.setUid(uid);
        model.setSyncStatus(status);
        return model;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, IncomeCategory Entity) {
        // Clearing first keeps values from the previous row out of the reused statement.
        // bindString throws IllegalArgumentException on a null name or uid.
        statement.clearBindings();
        statement.bindString(1, Entity.getName());
        statement.bindString(2, Entity.getUid());

        return statement;
    }

    @Override
    public void deleteBulk(List<DeletableRecord> deletableRecords) {
        // One compiled statement serves every record, and only its single uid placeholder is
        // rebound on each pass.
        final SQLiteStatement statement = this.mDb.compileStatement(
                "DELETE FROM " + mTableName + " where uid=?"
        );
        try {
            // All deletes share one transaction. If any step throws, setTransactionSuccessful is
            // skipped, and endTransaction rolls back every category and income deleted so far.
            mDb.beginTransaction();
            for (DeletableRecord record : deletableRecords) {
                synchronized (this) {
                    // Income entries of the category are removed together with it
                    IncomeAdapter.getInstance().deleteAllForIncomeCategory(record.getUid());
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

    @Override
    public boolean deleteRecord(String uid) {
        // Incomes are removed before the row is found by uid and deleted through the base
        // overload, whose boolean result is returned.
        IncomeAdapter.getInstance().deleteAllForIncomeCategory(uid);
        return deleteRecord(getID(uid));
    }

    public Cursor getIncomeCategory(String id) {
        Cursor mCursor = this.mDb.query(mTableName, null,
                "uid = ?", new String[]{id},
                null, null, null);

        if (mCursor != null) {
            // When a row matches, the cursor is returned already on that row and the caller must
            // close it. When none matches, the cursor is closed and null is returned.
            if (mCursor.moveToFirst()) {
                return mCursor;
            }
            mCursor.close();
        }
        return null;
    }

    public void insertOrUpdate(List<NamedRecord> List) {
        // Both statements take name, sync_status and uid in that order, so setSyncBindings can
        // fill either one.
        SQLiteStatement insertStatement = this.mDb.compileStatement(
                "INSERT INTO " + mTableName + " (name, sync_status, uid ) VALUES ( ? ,?,? )");

        SQLiteStatement updateStatement = this.mDb.compileStatement(
                "UPDATE " + mTableName + " set name=?, sync_status=? where uid=?");
        try {
            // The whole list runs in one transaction, so the batch succeeds or fails as a unit.
            // For example, a record with a new uid updates 0 rows and is then inserted, while a
            // stored uid is overwritten in place.
            mDb.beginTransaction();
            for (NamedRecord record : List) {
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
     * Every record written through this path gets sync_status SYNCED, whatever status it had
     * before.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement statement, NamedRecord Entity) {
        statement.clearBindings();
        statement.bindString(1, Entity.getName());
        statement.bindString(2, SyncStatus.SYNCED.name());
        statement.bindString(3, Entity.getUid());

        return statement;
    }

}
