/*
 * Reads and writes the expense_categories table, whose rows hold a name, a uid and a sync status,
 * and builds ExpenseCategoryModel objects from them. Deleting a category, singly or in bulk, first
 * deletes its expenses through ExpenseAdapter, so no expense is left pointing at a removed
 * category. insertOrUpdate applies a list of NamedItem entries in one transaction, updating by
 * uid, inserting only when no row matched and marking each one SYNCED.
 */
package com.zallevex.crop_manager.db.adapter;

import app.farm.model.NamedItem;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.List;

import model.ExpenseCategoryModel;

import records.DeletableRecord;

import sync.SyncStatus;

public class ExpenseCategoryAdapter extends DatabaseAdapter<ExpenseCategoryModel> {

    public ExpenseCategoryAdapter(SQLiteDatabase db) {
        super(db, "expense_categories", new String[]{"name"});
    }

    public static ExpenseCategoryAdapter getInstance(){
        return WalletApplication.getExpenseCategoryAdapter();
    }

    @Override
    public void addRecord(ExpenseCategoryModel expenseCategory, UpdateMethod updateMethod) {
        super.addRecord(expenseCategory,updateMethod);
    }

    /**
     * Unlike the one-argument overload, this returns every row, including the one whose uid is
     * default.
     */
    public Cursor fetchAllRecords(String sortBy,boolean includeGeneric) {
        return mDb.query(mTableName, null, null, null, null, null, sortBy);
    }
    public Cursor fetchAllRecords(String sortBy) {
        return mDb.query(mTableName, null, "uid <> 'default' ", null, null, null, sortBy);
    }

    /**
     * Expenses are deleted before the category row. The row itself is removed by the base
     * deleteRecord, using the local id that getID looks up for this uid.
     */
    @Override
    public boolean deleteRecord(String uid) {
        ExpenseAdapter.getInstance().deleteAllForExpenseCategory(uid);
        return deleteRecord(getID(uid));
    }

    @Override
    public void deleteBulk(List<DeletableRecord> categories) {
        String sql = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement stmt = mDb.compileStatement(sql);
        try {
            mDb.beginTransaction();
            for (DeletableRecord category : categories) {
                synchronized (this){
                    ExpenseAdapter.getInstance().deleteAllForExpenseCategory(category.getUid());
                    setDeleteBindings(stmt, category).execute();
                }
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
    }

    /**
     * Returns a cursor moved to the matching row, which the caller must close, or null after
     * closing an empty result. ExpenseAdapter.buildModelInstance relies on this positioning.
     */
    public Cursor getExpenseCategory(String uid) {
        Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[] {uid}, null,
                null, null);

        if(cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Binds name at 1, matching the single column given to the constructor, then uid at 2.
     */
    @Override
    protected SQLiteStatement setBindings(SQLiteStatement statement, ExpenseCategoryModel expenseCategory) {
        statement.clearBindings();
        statement.bindString(1, expenseCategory.getName());
        statement.bindString(2, expenseCategory.getUid());
        return statement;
    }

    /**
     * The update runs first, and an affected count of 0 means the uid is new, so the insert
     * follows. Both statements are compiled once, rebound for each item and closed in finally.
     */
    public void insertOrUpdate(List<NamedItem> expenseCategories) {
        String insertSQL = "INSERT INTO " + mTableName +" (name, sync_status, uid ) VALUES ( ? ,?,? )";
        String updateSQL = "UPDATE " + mTableName + " set name=?, sync_status=? where uid=?";
        SQLiteStatement insertStmt = mDb.compileStatement(insertSQL);
        SQLiteStatement updateStmt = mDb.compileStatement(updateSQL);
        try {
            mDb.beginTransaction();
            for (NamedItem expenseCategory : expenseCategories) {
                synchronized (this){
                    // Update first; insert only when no existing row matched the uid
                    int update = setSyncBindings(updateStmt, expenseCategory).executeUpdateDelete();
                    if(0 == update) {
                        setSyncBindings(insertStmt, expenseCategory).execute();
                    }
                }

            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            insertStmt.close();
            updateStmt.close();
        }
    }
    /**
     * The order name, sync_status, uid matches both the INSERT column list and the UPDATE SET list
     * followed by its WHERE uid.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, NamedItem expenseCategory) {
        int counter = 1;
        stmt.clearBindings();
        stmt.bindString(counter++, expenseCategory.getName());
        stmt.bindString(counter++, SyncStatus.SYNCED.name());
        stmt.bindString(counter, expenseCategory.getUid());
        return stmt;
    }
    @Override
    public ExpenseCategoryModel buildModelInstance(Cursor cursor) {
        String name =  cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String id =  cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        String syncStatus =  cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));

        ExpenseCategoryModel category = new ExpenseCategoryModel();
        category.setName(name);
        category.setUid(id);
        category.setSyncStatus(syncStatus);
        return category;
    }
}
