/*
 * Reads and writes rows of the expenses table through the SQLiteDatabase held by the
 * DatabaseAdapter base, and turns rows into ExpenseModel objects. buildModelInstance fills each
 * model and, for non-blank category, field and planting ids, fetches the linked rows through the
 * other adapters, attaches them and closes each cursor it opened. Local edits are bound by
 * position in setBindings. insertOrUpdate writes a list of Expense objects in one transaction,
 * updating by uid first, inserting when nothing matched and marking each row SYNCED. The report
 * queries share periodFieldArgs, whose argument order must match the placeholder order of the SQL
 * they build: date bounds first, field id last.
 */
package com.zallevex.crop_manager.db.adapter;

import app.farm.model.Expense;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.helper.FarmUtils;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.List;

import model.ExpenseModel;

import records.DeletableRecord;

import enums.ViewGrouping;

import sync.SyncStatus;

public class ExpenseAdapter extends DatabaseAdapter<ExpenseModel> {
    private static final String TAG = "Expense Adapter";

    /**
     * The order of this column array is the order setBindings binds positions 1 to 11; uid is not
     * listed here and is bound last, at position 12.
     */
    public ExpenseAdapter(SQLiteDatabase db) {
        super(db, "expenses",
                new String[]{"amount", "name", "date", "notes", "type", "expense_category_id", "receipt_number",
                        "specific_to_field", "field_id", "specific_to_planting", "planting_id"});
    }

    /**
     * Returns the adapter that WalletApplication hands out instead of building a new one.
     */
    public static ExpenseAdapter getInstance(){
        return WalletApplication.getExpenseAdapter();
    }

    @Override
    public void addRecord(ExpenseModel expense, UpdateMethod updateMethod) {
        super.addRecord(expense,updateMethod);
    }
    /**
     * Returns null without querying when plantingId is null; otherwise returns every expense of
     * that planting, newest date first.
     */
    public Cursor getAllByPlanting(String plantingId) {
        return plantingId != null ? mDb.query(mTableName, null, "planting_id = ?",
                new String[]{plantingId}, null, null, "date DESC") : null;
    }



    public Cursor fetchAllExpenses() {
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }
    @Override
    public Cursor fetchAllRecords() {
        return mDb.query(mTableName, null, null, null, null, null, "date DESC");
    }

    /**
     * Excludes the row whose uid is the literal 'default'. The caller's ORDER BY text is placed
     * into the SQL as is, not bound.
     */
    public Cursor fetchAllRecords(String sortBy) {
        return mDb.query(mTableName, null, "uid <> 'default'", null, null, null, sortBy);
    }

    /**
     * Picks one of four queries. The type filter applies only when type is non-blank, and the date
     * range only when both bounds are non-blank, so a single given bound is ignored. BETWEEN is
     * inclusive and compares the stored date text, so the bounds must use the column's text
     * format. Example: blank type with both bounds set returns all types within the range.
     */
    public Cursor fetchAllRecordsByTypeAndPeriod(String type,String startDate,String endDate) {
        if(FarmUtils.isBlank(type)) {
            if(!FarmUtils.isBlank(startDate) && !FarmUtils.isBlank(endDate)) {
                return mDb.query(mTableName, null, "date BETWEEN ? AND ?", new String[]{startDate, endDate}, null, null, "date DESC");
            }
            return mDb.query(mTableName, null, null, null, null, null, "date DESC");
        }
        if(!FarmUtils.isBlank(startDate) && !FarmUtils.isBlank(endDate)) {
            return mDb.query(mTableName, null, "type = ? AND date BETWEEN ? AND ?", new String[]{type, startDate, endDate}, null, null, "date DESC");
        }
        return mDb.query(mTableName, null, "type = ?", new String[]{type}, null, null, "date DESC");
    }

    /**
     * Wraps the filter in % wildcards and matches it as a substring of the category name, field
     * name, expense name, receipt number, amount or notes. The LEFT JOINs keep expenses that have
     * no category or field; their joined names are NULL, so only the expense's own columns can
     * match. Amount is compared through its text form, so a filter of 12 matches 120 or 3.12.
     */
    public Cursor fetchByFilter(String filter) {
        String pattern = "%" + filter + "%";
        String query = "SELECT i.* FROM expenses i LEFT JOIN expense_categories c ON i.expense_category_id = c.uid"
                + " LEFT JOIN fields f ON i.field_id = f.uid "
                + " WHERE c.name like ? OR f.name like ? OR i.name like ? OR i.receipt_number like ?"
                + " OR i.amount like ? OR i.notes like ? ORDER BY i.date DESC";
        return mDb.rawQuery(query, new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
    }

    /**
     * Builds the model from the cursor's current row and neither moves nor closes that cursor,
     * which stays with the caller. Each linked object costs its own query, so one row can trigger
     * up to three more queries.
     */
    @Override
    public ExpenseModel buildModelInstance(Cursor cursor) {
        String expenseType =  cursor.getString(cursor.getColumnIndexOrThrow("type"));
        double amount =  cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
        String expenseName =  cursor.getString(cursor.getColumnIndexOrThrow("name"));
        String expenseDate =  cursor.getString(cursor.getColumnIndexOrThrow("date"));
        String notes =  cursor.getString(cursor.getColumnIndexOrThrow("notes"));
        String  expenseCategoryId =  cursor.getString(cursor.getColumnIndexOrThrow("expense_category_id"));
        String  syncStatus =  cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
        String receiptNumber =  cursor.getString(cursor.getColumnIndexOrThrow("receipt_number"));
        String specificToField =  cursor.getString(cursor.getColumnIndexOrThrow("specific_to_field"));
        String fieldId =  cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
        String specificToPlanting =  cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
        String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));

        ExpenseModel expense = new ExpenseModel();
        expense.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        expense.setAmount(amount);
        expense.setType(expenseType);
        expense.setName(expenseName);
        expense.setDate(expenseDate);
        expense.setReceiptNumber(receiptNumber);
        expense.setNotes(notes);
        expense.setSyncStatus(syncStatus);
        expense.setSpecificToField(specificToField);
        expense.setSpecificToPlanting(specificToPlanting);
        // The category is attached only when the id is non-blank and the lookup returned a row;
        // otherwise the model's category stays unset. The lookup cursor is closed once the model
        // has been built from it.
        if(!FarmUtils.isBlank(expenseCategoryId)){
            ExpenseCategoryAdapter expenseCategoryAdapter = ExpenseCategoryAdapter.getInstance();
            Cursor expenseCategoryCursor = expenseCategoryAdapter.getExpenseCategory( expenseCategoryId);
            if(expenseCategoryCursor!=null)
                expense.setExpenseCategory(expenseCategoryAdapter.buildModelInstance(expenseCategoryCursor));
            FarmUtils.closeCursor(expenseCategoryCursor);
        }
        // Same lookup, build and close sequence as for the category, here for the linked field.
        if(!FarmUtils.isBlank(fieldId)) {
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            Cursor fieldCursor = fieldAdapter.getField(fieldId);
            if(  fieldCursor!=null)
                expense.setField(fieldAdapter.buildModelInstance(fieldCursor));
            FarmUtils.closeCursor(fieldCursor);
        }
        // The same sequence again, for the linked planting.
        if(!FarmUtils.isBlank(plantingId)) {
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
            Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
            if(plantingCursor!=null)
                expense.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
            FarmUtils.closeCursor(plantingCursor);
        }
        return expense;
    }

    /**
     * Positions 1 to 11 follow the constructor's column array, and uid goes last at 12. A missing
     * name, receipt number, category, field or planting is stored as an empty string, and each
     * linked object contributes only its uid.
     */
    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, ExpenseModel expense) {
        stmt.clearBindings();
        stmt.bindDouble(1, expense.getAmount());
        stmt.bindString(2, expense.getName() == null ? "":expense.getName());
        stmt.bindString(3, expense.getDate());
        stmt.bindString(4, expense.getNotes());
        stmt.bindString(5, expense.getType());
        stmt.bindString(6, expense.getExpenseCategory() == null ? "": expense.getExpenseCategory().getUid());
        stmt.bindString(7, expense.getReceiptNumber() == null ? "": expense.getReceiptNumber());
        stmt.bindString(8, expense.getSpecificToField());
        stmt.bindString(9, expense.getField() != null ? expense.getField().getUid():"");
        stmt.bindString(10, expense.getSpecificToPlanting());
        stmt.bindString(11, expense.getPlanting() != null ? expense.getPlanting().getUid():"");
        stmt.bindString(12, expense.getUid());

        return stmt;
    }
    /**
     * For each Expense the UPDATE runs first, and its affected-row count decides whether the
     * INSERT runs, so an existing uid is overwritten and a new one is added. Both statements are
     * compiled once and rebound per item. All rows share one transaction, so an exception before
     * setTransactionSuccessful rolls back the whole list. The finally block closes both statements
     * either way.
     */
    public void insertOrUpdate(List<Expense> expenses) {
        String insertSQL = "INSERT INTO " + mTableName +" (type, name, amount, notes, date"
                +", receipt_number, expense_category_id, "
                + "sync_status, "
                + "field_id, specific_to_field, specific_to_planting, planting_id, uid ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String updateSQL = "UPDATE " + mTableName + " set type=?, name=?, amount=?, notes=?, "
                +"date=?, receipt_number=?, expense_category_id=?, "
                + "sync_status=?, field_id=?, "
                +"specific_to_field=?, specific_to_planting=?, planting_id=? where uid=?";
        SQLiteStatement insertStmt = mDb.compileStatement(insertSQL);
        SQLiteStatement updateStmt = mDb.compileStatement(updateSQL);
        try {
            mDb.beginTransaction();
            for (Expense expense : expenses) {
                // Holding this adapter's monitor keeps one item's update-then-insert pair from
                // interleaving with other code that synchronizes on this adapter.
                synchronized (this){
                    // Update first; insert only when no existing row matched the uid
                    int update = setSyncBindings(updateStmt, expense).executeUpdateDelete();
                    if(0 == update) {
                        setSyncBindings(insertStmt, expense).execute();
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
     * One binding routine serves both statements because the INSERT column list and the UPDATE SET
     * list name the same 13 columns in the same order, with uid last: VALUES position 13 in the
     * insert and the WHERE placeholder in the update. sync_status is always SYNCED. Blank
     * specific-to flags default to NO, and blank ids, a null name or a null receipt become empty
     * strings.
     */
    SQLiteStatement setSyncBindings(SQLiteStatement stmt, Expense expense) {
        int counter = 1;
        stmt.clearBindings();
        stmt.bindString(counter++, expense.getType());
        stmt.bindString(counter++, expense.getName() != null ? expense.getName() :"");
        stmt.bindDouble(counter++, expense.getAmount());
        stmt.bindString(counter++, expense.getNotes());
        stmt.bindString(counter++, expense.getDate());
        stmt.bindString(counter++, expense.getReceiptNumber() ==null ?"":expense.getReceiptNumber());
        stmt.bindString(counter++, expense.getExpenseCategoryId() != null ? expense.getExpenseCategoryId() :"");
        stmt.bindString(counter++, SyncStatus.SYNCED.name());
        stmt.bindString(counter++, FarmUtils.isBlank(expense.getFieldId()) ? "" : expense.getFieldId());
        stmt.bindString(counter++, FarmUtils.isBlank(expense.getSpecificToField()) ? "NO":expense.getSpecificToField());
        stmt.bindString(counter++, !FarmUtils.isBlank(expense.getSpecificToPlanting()) ? expense.getSpecificToPlanting():"NO");
        stmt.bindString(counter++, !FarmUtils.isBlank(expense.getPlantingId())? expense.getPlantingId():"");
        stmt.bindString(counter, expense.getUid());
        return stmt;
    }

    /**
     * Returns the number of rows deleted. String.valueOf turns a null id into the text null, which
     * is then matched as an ordinary value.
     */
    public int deleteForPlanting(String plantingModelId) {
        return mDb.delete(mTableName, "planting_id=?", new String[]{String.valueOf(plantingModelId)});
    }

    /**
     * Removes every expense in the category; ExpenseCategoryAdapter calls this before deleting the
     * category itself.
     */
    public void deleteAllForExpenseCategory(String expenseCategoryId) {
        mDb.delete(mTableName, "expense_category_id=?", new String[]{String.valueOf(expenseCategoryId)});
    }
    public void deleteAllForField(String fieldId) {
        mDb.delete(mTableName, "field_id=?", new String[]{String.valueOf(fieldId)});
    }

    /**
     * Builds bind arguments in placeholder order: both date bounds when either is non-null, then
     * fieldId unless it is the literal default, in which case the queries leave out the field
     * clause. fieldId must not be null, because equals is called on it. Example: (s, e, "f1")
     * gives {s, e, "f1"}, and (null, null, "default") gives an empty array.
     */
    private static String[] periodFieldArgs(String startDate, String endDate, String fieldId) {
        List<String> args = new ArrayList<>();
        if (startDate != null || endDate != null) {
            args.add(startDate);
            args.add(endDate);
        }
        if (!fieldId.equals("default")) {
            args.add(fieldId);
        }
        return args.toArray(new String[0]);
    }

    /**
     * Deletes every listed uid with one compiled statement, rebound per record by
     * setDeleteBindings, inside a single transaction. Either all deletions commit or, after an
     * exception, none do.
     */
    @Override
    public void deleteBulk(List<DeletableRecord> expenses) {
        String sql = "DELETE FROM " + mTableName + " where uid=?";
        SQLiteStatement stmt = mDb.compileStatement(sql);
        try {
            mDb.beginTransaction();
            for (DeletableRecord expense : expenses) {
                setDeleteBindings(stmt, expense).execute();
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
    }

    /**
     * Returns a cursor already moved to the matching row, which the caller must close. Returns
     * null when uid is null or no row matches; an empty cursor is closed here before null is
     * returned.
     */
    public Cursor getExpense(String uid) {
        if(uid != null) {
            Cursor cursor = mDb.query(mTableName, null, "uid = ?", new String[] { uid }, null,
                    null, null);

            if(cursor != null && cursor.moveToFirst()) {
                return cursor;
            }
            FarmUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Sums amount per expense_category_id over CATEGORY-type rows, giving columns total and
     * category_id. The date clause is used unless both bounds are null, and the field clause
     * unless fieldId is default; periodFieldArgs supplies the arguments in that same order. The
     * type value is concatenated from the enum name rather than bound, so it adds no argument.
     */
    public Cursor getCategoryExpenseSheet(String startDate, String endDate,String fieldId) {
        String extra = fieldId.equals("default")? "" : " AND field_id= ? ";
        String query = startDate==null && endDate==null
                ? "SELECT SUM(amount) AS total,"
                +"expense_category_id AS category_id "+
                " FROM "+mTableName+
        " WHERE type='"+ViewGrouping.CATEGORY.name()+"' "+extra +
                " GROUP BY category_id" :
                "SELECT SUM(amount) AS total,"
                        +"expense_category_id AS category_id "+
                        " FROM "+mTableName+
                        " WHERE date BETWEEN ?" +
                        " AND ? "+
                        " AND type='"+ViewGrouping.CATEGORY.name()+"' " + extra+
                        " GROUP BY category_id";
        return mDb.rawQuery(query, periodFieldArgs(startDate, endDate, fieldId));
    }
    /**
     * Same as getCategoryExpenseSheet but over OTHER-type rows, grouped by expense name instead of
     * category.
     */
    public Cursor getOtherExpenseSheet(String startDate, String endDate,String fieldId) {
        String extra = fieldId.equals("default")? "" : " AND field_id= ? ";
        String query = startDate==null && endDate==null
                ? "SELECT SUM(amount) AS total,"
                +"name AS name "+
                " FROM "+mTableName+
                " WHERE type='"+ViewGrouping.OTHER.name()+"' "+extra+
                " GROUP BY name" :
                "SELECT SUM(amount) AS total,"
                        +"name AS name "+
                        " FROM "+mTableName+
                        " WHERE date BETWEEN ?" +
                        " AND ? "+
                        " AND type='"+ViewGrouping.OTHER.name()+"' " +extra+
                        " GROUP BY name";
        return mDb.rawQuery(query, periodFieldArgs(startDate, endDate, fieldId));
    }
    /**
     * Returns the summed amount of CATEGORY-type rows under the same date and field rules as the
     * sheet queries. An aggregate without GROUP BY yields one row even when nothing matches, and
     * SUM is then NULL rather than 0.
     */
    public double getCategoryExpenseTotal(String startDate, String endDate,String fieldId) {
        String extra = fieldId.equals("default")? "" : " AND field_id= ? ";
        String query = startDate==null && endDate==null
                ? "SELECT SUM(amount) AS total"+
                " FROM "+mTableName+
                " WHERE type='"+ViewGrouping.CATEGORY.name()+"' " + extra:
                "SELECT SUM(amount) AS total"+
                        " FROM "+mTableName+
                        " WHERE date BETWEEN ?" +
                        " AND ? "+
                        " AND type='"+ViewGrouping.CATEGORY.name()+"' " + extra;
        Cursor cursor = mDb.rawQuery(query, periodFieldArgs(startDate, endDate, fieldId));
        if (cursor.moveToFirst()){
            double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
            FarmUtils.closeCursor(cursor);
            return total;
        }
        return 0;
    }

    /**
     * Same total, for OTHER-type rows.
     */
    public double getOtherExpenseTotal(String startDate, String endDate,String fieldId) {
        String extra = fieldId.equals("default")? "" : " AND field_id= ? ";
        String query = startDate == null && endDate == null ?
                "SELECT SUM(amount) AS total" +
                        " FROM " + mTableName +
                        " WHERE type='" + ViewGrouping.OTHER.name() + "' "+extra: "SELECT SUM(amount) AS total" +
                        " FROM " + mTableName +
                        " WHERE date BETWEEN ?" +
                        " AND ? " +
                        " AND type='" + ViewGrouping.OTHER.name() + "' " +extra;
        Cursor cursor = mDb.rawQuery(query, periodFieldArgs(startDate, endDate, fieldId));
        if (cursor.moveToFirst()) {
            double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
            FarmUtils.closeCursor(cursor);
            return total;
        }
            return 0;
    }
    /**
     * Each label in the derived table is bound as an argument. The label arguments come before the
     * two date bounds because the derived table appears in the SQL ahead of BETWEEN; three labels
     * give {d1, d2, d3, start, end}. Labels are joined against strftime('%m-%d', date), so they
     * must be in month-day form. Putting the range check in the ON clause instead of a WHERE keeps
     * unmatched labels, with a NULL total, rather than dropping them.
     */
    public Cursor getExpensesLineChartDaily(String startDate, String endDate) {
        List<String> monthDays = FarmUtils.monthDaysBetween(startDate,endDate);
        StringBuilder stringBuilder = new StringBuilder("(");
        List<String> args = new ArrayList<>();

        // Derived table of every day in the range, so days without expenses still appear
        for(int i=0;i<monthDays.size();i++){
            stringBuilder.append("select ")
                    .append("?")
                    .append(" as month  ")
                    .append(i==monthDays.size()-1? ") as t ":" union ");
            args.add(monthDays.get(i));
        }
        String query = "SELECT t.month as month_a, SUM(e.amount) AS total  FROM "
                + stringBuilder.toString()
                +" LEFT JOIN expenses e  on t.month= strftime('%m-%d',e.date)"
                + " AND e.date BETWEEN ?" + " AND "
                + "?  group by t.month";
        args.add(startDate);
        args.add(endDate);
        return mDb.rawQuery(query, args.toArray(new String[0]));
    }
    /**
     * Monthly variant: labels are matched against strftime('%Y-%m', date), so they must be
     * year-month text.
     */
    public Cursor getExpensesLineChartMonthly(String startDate, String endDate) {
        List<String> months = FarmUtils.monthsBetween(startDate,endDate);
        StringBuilder stringBuilder = new StringBuilder("(");
        List<String> args = new ArrayList<>();

        for(int i=0;i<months.size();i++){
            stringBuilder.append("select ")
                    .append("?")
                    .append(" as month  ")
                    .append(i==months.size()-1? ") as t ":" union ");
            args.add(months.get(i));
        }
        String query = "SELECT t.month as month_a, SUM(e.amount) AS total  FROM "
                + stringBuilder.toString()
                +" LEFT JOIN expenses e  on t.month= strftime('%Y-%m',e.date)"
                + " AND e.date BETWEEN ?" + " AND "
                + "?  group by t.month";
        args.add(startDate);
        args.add(endDate);
        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Yearly variant: labels are matched against strftime('%Y', date), while the derived column
     * keeps the alias month.
     */
    public Cursor getExpensesLineChartYearly(String startDate, String endDate) {
        List<String> years = FarmUtils.yearsBetween(startDate,endDate);
        StringBuilder stringBuilder = new StringBuilder("(");
        List<String> args = new ArrayList<>();

        for(int i=0;i<years.size();i++){
            stringBuilder.append("select ")
                    .append("?")
                    .append(" as month  ")
                    .append(i==years.size()-1? ") as t ":" union ");
            args.add(years.get(i));
        }
        String query = "SELECT t.month as month_a, SUM(e.amount) AS total  FROM "
                + stringBuilder.toString()
                +" LEFT JOIN expenses e  on t.month= strftime('%Y',e.date)"
                + " AND e.date BETWEEN ?" + " AND "
                + "?  group by t.month";
        args.add(startDate);
        args.add(endDate);
        return mDb.rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Two forms of the field clause are prepared. With no date range it follows FROM directly and
     * needs WHERE; otherwise it follows BETWEEN and needs AND. Only one form goes into the chosen
     * query, and periodFieldArgs orders the arguments to match.
     */
    public Cursor fetchExpensesByPeriod(String start, String end , String fieldId) {
        String extra = fieldId.equals("default")? "" : " WHERE field_id= ? ";
        String andExtra = !fieldId.equals("default")? " AND field_id= ? " :"";
        String query =    start ==null && end == null ?  "SELECT * "
                + " FROM " + mTableName + " " +
                extra
                +"  ORDER BY " + "date desc ":
                "SELECT * "
                        + " FROM " + mTableName
                        + "   WHERE date BETWEEN ?" +
                        " AND ?  " + andExtra+
                        " ORDER BY " + "date desc";
        return mDb.rawQuery(query, periodFieldArgs(start, end, fieldId));
    }

    /**
     * Lists CATEGORY-type rows newest first. With both bounds null no arguments are passed;
     * otherwise exactly the two bounds are passed.
     */
    public Cursor fetchExpensesByPeriodCategory(String start, String end) {
        String query =    start ==null && end == null ?  "SELECT * "
                + " FROM " + mTableName +
                "  WHERE type='"+ViewGrouping.CATEGORY.name()+"'"
                +"  ORDER BY " + "date desc ":
                "SELECT * "
                        + " FROM " +  mTableName
                        + "   WHERE date BETWEEN ?" +
                        " AND ? " +
                        " AND type='"+ViewGrouping.CATEGORY.name()+"'"
                        + " ORDER BY " + "date desc";
        return mDb.rawQuery(query, start ==null && end == null ? null : new String[]{start, end});
    }

    /**
     * Reports whether the category has at least one expense whose sync status is anything other
     * than NOT_SYNCED. Finding a first row is enough, so no count is taken, and the cursor is
     * closed on both paths.
     */
    public boolean someRecordsNotNewForCategory(String expenseCategoryId) {
        final Cursor cursor = mDb.query(mTableName, null, "sync_status <> ? AND expense_category_id = ? ",
                new String[] {SyncStatus.NOT_SYNCED.name(), expenseCategoryId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            FarmUtils.closeCursor(cursor);
            return  true;
        }
        FarmUtils.closeCursor(cursor);
        return false;
    }
    /**
     * Same check, for expenses linked to a field.
     */
    public boolean someRecordsNotNewForField(String fieldId) {
        final Cursor cursor = mDb.query(mTableName, null, "sync_status <> ? AND field_id = ? ",
                new String[] {SyncStatus.NOT_SYNCED.name(), fieldId}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            FarmUtils.closeCursor(cursor);
            return  true;
        }
        FarmUtils.closeCursor(cursor);
        return false;
    }
}
