/*
 * Reads and writes the income table of a local SQLite database and turns its rows into Income
 * models. The column list given to the base adapter in the constructor lines up, in order, with
 * the bind positions used by setBindings and setSyncBindings, and uid is always bound last. Report
 * methods build SQL text that filters by type (CATEGORY, HARVEST or OTHER), an optional date range
 * and an optional field. The shared queryArgs helper supplies bound values in placeholder order:
 * dates first, then the field id. Methods that return a Cursor leave closing it to the caller,
 * while the total methods close their cursor after reading the sum. Incoming synced records go
 * through insertOrUpdate, which tries an update by uid and inserts only when no row changed.
 */
package com.zallevex.crop_manager.db.adapter;

import enums.HarvestType;
import app.helper.FarmUtils;
import model.Income;
import sync.SyncStatus;
import records.DeletableRecord;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.zallevex.crop_manager.app.WalletApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses the inherited mDb and mTableName for most queries, while several raw SQL strings name the
 * income table directly.
 */
public class IncomeAdapter extends DatabaseAdapter<Income> {

  private static final String TAG = "Income Adapter";

  /**
   * Passes the table name and column list to the base adapter; the column order matches bind
   * positions 1 to 14 in setBindings, and uid is bound separately at position 15.
   */
  public IncomeAdapter(SQLiteDatabase db) {
    super(db, "income", new String[]{
        "name", "type", "amount", "date",
        "income_category_id", "notes", "receipt_number",
        "sync_status", "field_id", "specific_to_field", "customer_name", "specific_to_planting", "planting_id", "harvest_id"
    });
  }
    /**
     * Returns the adapter held by WalletApplication instead of constructing a new one.
     */
    public static IncomeAdapter getInstance() {
        return WalletApplication.getIncomeAdapter();
    }
  @Override
  public void addRecord(Income income, UpdateMethod method) {
    super.addRecord(income, method);

  }

  @Override
  public Income buildModelInstance(Cursor cursor) {
    String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
    double amount = cursor.getDouble(cursor.getColumnIndexOrThrow("amount"));
    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
    String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
    String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
    String receiptNumber = cursor.getString(cursor.getColumnIndexOrThrow("receipt_number"));
    String incomeCategoryId = cursor.getString(cursor.getColumnIndexOrThrow("income_category_id"));
    String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
    String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
    String specificToField =
        cursor.getString(cursor.getColumnIndexOrThrow("specific_to_field"));
    String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
    String customerName = cursor.getString(cursor.getColumnIndexOrThrow("customer_name"));
    String specificToPlanting =
        cursor.getString(cursor.getColumnIndexOrThrow("specific_to_planting"));
    String plantingId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
    String harvestId = cursor.getString(cursor.getColumnIndexOrThrow("harvest_id"));
    
    Income income = new Income();
    income.setType(type);
    income.setAmount(amount);
    income.setName(name);
    income.setDate(date);
    income.setNotes(notes);
    income.setReceiptNumber(receiptNumber);
    income.setSyncStatus(syncStatus);
    income.setSpecificToField(specificToField);
    income.setCustomerName(customerName);
    income.setSpecificToPlanting(specificToPlanting);
    income.setUid(uid);
    // Each related cursor is handed to closeCursor once its model is built, so none of them
    // outlives this method.
    if (!FarmUtils.isBlank(incomeCategoryId)) {
      IncomeCategoryAdapter incomeCategoryAdapter = IncomeCategoryAdapter.getInstance();
      Cursor incomeCategoryCursor = incomeCategoryAdapter.getIncomeCategory(incomeCategoryId);
      if (incomeCategoryCursor != null) {
        income.setIncomeCategory(incomeCategoryAdapter.buildModelInstance(incomeCategoryCursor));
      }
      FarmUtils.closeCursor(incomeCategoryCursor);
    }

    if (!FarmUtils.isBlank(fieldId)) {
      FieldAdapter fieldAdapter = FieldAdapter.getInstance();
      Cursor fieldCursor = fieldAdapter.getField(fieldId);
      if (fieldCursor != null) {
        income.setField(fieldAdapter.buildModelInstance(fieldCursor));
      }
      FarmUtils.closeCursor(fieldCursor);
    }

    if (!FarmUtils.isBlank(plantingId)) {
      PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
      Cursor plantingCursor = plantingAdapter.getPlanting(plantingId);
      if (plantingCursor != null) {
        income.setPlanting(plantingAdapter.buildModelInstance(plantingCursor));
      }
      FarmUtils.closeCursor(plantingCursor);
    }

    if (!FarmUtils.isBlank(harvestId)) {
      HarvestAdapter harvestAdapter = HarvestAdapter.getInstance();
      Cursor harvestCursor = harvestAdapter.getHarvest(harvestId);
      if (harvestCursor != null) {
        income.setHarvest(harvestAdapter.buildModelInstance(harvestCursor));
      }
      FarmUtils.closeCursor(harvestCursor);
    }

    return income;
  }

  /**
   * Removes every income row tied to the given field, whatever its sync status.
   */
  public void deleteAllForField(String fieldId) {
    mDb.delete(mTableName, "field_id" + "= ?", new String[] {fieldId});
  }

  /**
   * Removes every income row linked to the given harvest id.
   */
  public void deleteAllForHarvest(String harvestId) {
    mDb.delete(mTableName, "harvest_id" + "= ?", new String[] {harvestId});
  }

  /**
   * Removes every income row in the given category.
   */
  public void deleteAllForIncomeCategory(String incomeCategoryId) {
    mDb.delete(mTableName, "income_category_id" + "= ?", new String[] {incomeCategoryId});
  }

  @Override
  public void deleteBulk(List<DeletableRecord> records) {
    SQLiteStatement statement = mDb.compileStatement("DELETE FROM " + mTableName
        + " where " + "uid" + "=?");
    try {
      mDb.beginTransaction();

      for (DeletableRecord record : records) {
        setDeleteBindings(statement, record).execute();
      }

      mDb.setTransactionSuccessful();
    } finally {
      mDb.endTransaction();
      statement.close();
    }
  }

  /**
   * Unlike the other delete helpers, returns the number of rows removed, which is 0 when the
   * planting has no income.
   */
  public int deleteForPlanting(String plantingId) {
    return mDb.delete(mTableName, "planting_id" + "= ?", new String[] {plantingId});
  }

  @Override
  public Cursor fetchAllRecords() {
    return mDb.query(mTableName, null, null, null, null, null, "date" + " DESC");
  }

  /**
   * orderBy is passed straight through as the ORDER BY clause; null leaves the order to SQLite.
   */
  public Cursor fetchAllRecords(String orderBy) {
    return mDb.query(mTableName, null, null, null, null, null, orderBy);
  }
  /**
   * Picks one of four queries. A blank type drops the type filter, and a date range is applied
   * only when both start and end are non-blank. For example, type HARVEST with a blank endDate
   * returns all HARVEST rows regardless of date. BETWEEN includes both ends, and every branch
   * orders newest date first.
   */
  public Cursor fetchAllRecordsByTypeAndPeriod(String type, String startDate, String endDate) {
    if (FarmUtils.isBlank(type)) {
      if (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate)) {
        return mDb.query(mTableName, null, null, null, null, null, "date" + " DESC");
      } else {
        return mDb.query(mTableName, null, "date" + " BETWEEN " + "?" + " AND " + "?", new String[] {startDate, endDate}, null, null, "date" + " DESC");
      }
    } else {
      if (FarmUtils.isBlank(startDate) || FarmUtils.isBlank(endDate)) {
        return mDb.query(mTableName, null, "type" + " = " + "?", new String[] {type}, null, null, "date" + " DESC");
      } else {
        return mDb.query(mTableName, null, "type" + " = " + "?" + " AND " + "date" + " BETWEEN "
                + "?"
                + " AND " + "?", new String[] {type, startDate, endDate}, null, null, "date" + " DESC");
      }
    }

  }

  /**
   * Searches income name, customer name, receipt number, amount and notes, plus the linked
   * category name and field name, with one pattern bound to all seven placeholders. The LEFT JOINs
   * keep incomes that have no category or field; their joined names are NULL and simply fail the
   * LIKE test. SQLite LIKE ignores case for ASCII letters, so 'maize' matches 'Maize'. Amount is
   * matched as text, so a filter of 50 also finds 150.5.
   */
  public Cursor fetchByFilter(String filter) {
    // The search text is passed as a bound argument
    String pattern = "%" + filter + "%";
    String query =
        "SELECT "
            + "i" + "." + "*"
            + " FROM "
            + "income" + " i"
            + " LEFT JOIN income_categories" + " c "
            + "ON i.income_category_id = c.uid "
            + "LEFT JOIN fields" + " f" + " ON i.field_id = f.uid "
            + " WHERE "
            + "c.name"
            + " like ?"
            + " OR f.name"
            + " like ?"
            + " OR i."
            + "name"
            + " like ?"
            + " OR i."
            + "customer_name"
            + " like ?"
            + " OR i."
            + "receipt_number"
            + " like ?"
            + " OR i."
            + "amount"
            + " like ?"
            + " OR i."
            + "notes"
            + " like ?"
            + " ORDER BY" + " i." + "date" + " DESC";

    return mDb.rawQuery(query,
        new String[] {pattern, pattern, pattern, pattern, pattern, pattern, pattern});

  }

  /**
   * Sums CATEGORY income per category id, optionally within a date range and for one field. The
   * literal fieldId 'default' means all fields; any other value adds a bound field_id condition.
   * fieldId must not be null, because equals is called on it. The parameter is then reused to hold
   * the SQL fragment, so the id itself travels only in fieldArgs.
   */
  public Cursor fetchCategoryIncomesSheet(String startDate, String endDate, String fieldId) {

    String sqlQuery;
    String[] fieldArgs;
    if(fieldId.equals("default")){
      fieldArgs = new String[0];
      fieldId="";
    } else {
      fieldArgs = new String[] {fieldId};
      fieldId =  " AND " + "field_id" + "= ? ";
    }
    // The range is dropped only when both dates are null. queryArgs uses the matching test, so no
    // date arguments are bound for this branch.
    if (startDate == null && endDate == null) {
      sqlQuery =
              "SELECT"
                      + " SUM (i."
                      + "amount"
                      + ") AS total, i."
                      + "income_category_id"
                      + " AS "
                      + "category_id"
                      + "  "
                      + "FROM"
                      + " income"
                      + " i"
                      + "  WHERE"
                      + " "
                      + "type"
                      + " = '"
                      + "CATEGORY"
                      + "' " + fieldId
                      + " GROUP BY"
                      + " "
                      + "category_id";
    } else {
      sqlQuery =
              "SELECT"
                      + " SUM (i."
                      + "amount"
                      + ") AS total, i."
                      + "income_category_id"
                      + " AS "
                      + "category_id"
                      + "  "
                      + "FROM"
                      + " income"
                      + " i"
                      + "  WHERE i."
                      + "date"
                      + " BETWEEN "
                      + "?"
                      + " AND "
                      + "?"
                      + " AND "
                      + "type"
                      + " = '"
                      + "CATEGORY"
                      + "' " +fieldId
                      + " GROUP BY "
                      + "category_id";
    }
    // queryArgs puts the two dates before the field id, matching the date branch, where BETWEEN
    // comes before the field clause.
    return mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));

  }

  /**
   * Applies the same filtering as the category sheet, but to HARVEST rows totalled per
   * planting_id, so each result row gives one planting's harvest income. Rows saved without a
   * planting fall into one group keyed by the empty string that the bind methods store.
   */
  public Cursor fetchHarvestIncomesSheet(String startDate, String endDate, String fieldId) {
    String sqlQuery;
    String[] fieldArgs;
    if(fieldId.equals("default")){
      fieldArgs = new String[0];
      fieldId="";
    } else {
      fieldArgs = new String[] {fieldId};
      fieldId =  " AND " + "field_id" + "= ? ";
    }
    if (startDate == null && endDate == null) {
      sqlQuery =
              "SELECT SUM( i."
                      + "amount"
                      + ") AS total"
                      + ", i."
                      + "planting_id"
                      + " FROM"
                      + " income"
                      + " i"
                      + " "
                      + " WHERE "
                      + "type"
                      + "='"
                      + HarvestType.HARVEST.name()
                      + "'"
                      + " " + fieldId
                      + " GROUP BY i."
                      + "planting_id";
    } else {
      sqlQuery =
              "SELECT SUM( i."
                      + "amount"
                      + ") AS total"
                      + ", i."
                      + "planting_id"
                      + " FROM"
                      + " income"
                      + " i"
                      + " "
                      + " WHERE "
                      + "type"
                      + "='"
                      + HarvestType.HARVEST.name()
                      + "'"
                      + " AND i."
                      + "date"
                      + " BETWEEN "
                      + "?"
                      + " AND "
                      + "?"
                      + " " + fieldId
                      + " GROUP BY "
                      + "i."
                      + "planting_id";
    }

    return mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));

  }

  /**
   * Returns full income rows of every type, newest first, optionally limited to a date range and a
   * field. Two field fragments are prepared because the field condition must open the WHERE clause
   * when there is no date range and extend it when there is one. For example, fieldId 'f1' with no
   * dates gives '... FROM income WHERE field_id= ? ORDER BY date desc' with the single argument
   * 'f1'.
   */
  public Cursor fetchIncomeByPeriod(String startDate, String endDate, String fieldId) {

    String incomeQuery;
    String extremeOneQueryIncomes;
    String extremeTwoQueryIncomes;
    String[] fieldArgs;
    if(fieldId.equals("default")){
      fieldArgs = new String[0];
      extremeOneQueryIncomes = "";
      extremeTwoQueryIncomes = "";
    } else {
      fieldArgs = new String[] {fieldId};
      extremeOneQueryIncomes =  " WHERE " + "field_id" + "= ? ";
      extremeTwoQueryIncomes =  " AND " + "field_id" + "= ? ";
    }
    if (startDate == null && endDate == null) {
      incomeQuery =
          "SELECT * "
              + " FROM"
              + " income"
              + extremeOneQueryIncomes
              + " "
              + " ORDER BY "
              + "date"
              + " desc ";
    } else {
      incomeQuery =
          "SELECT * "
              + " FROM"
              + " income"
              + "  "
              + " WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " "
              + extremeTwoQueryIncomes
              + " ORDER BY "
              + "date"
              + " desc";
    }

    return mDb.rawQuery(incomeQuery, queryArgs(startDate, endDate, fieldArgs));

  }

  /**
   * Returns CATEGORY rows only, across all fields, newest first. An empty field array is passed,
   * so only the dates are bound, and only when a range is used.
   */
  public Cursor fetchIncomeByPeriodCategory(String from, String to) {
    String sqlQuery;
    if (from == null && to == null) {
      sqlQuery =
          "SELECT * "
              + " FROM"
              + " income"
              + " "
              + " WHERE "
              + "type"
              + "='"
              + HarvestType.CATEGORY.name()
              + "' "
              + " ORDER BY "
              + "date"
              + " desc ";
    } else {
      sqlQuery =
          "SELECT * "
              + " FROM"
              + " income"
              + "  "
              + " WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " AND "
              + "type"
              + "='"
              + HarvestType.CATEGORY.name()
              + "'"
              + " ORDER BY "
              + "date"
              + " desc";
    }

    return mDb.rawQuery(sqlQuery, queryArgs(from, to, new String[0]));

  }

  /**
   * selection is raw SQL text handed to query, so its placeholders must match selectionArgs in
   * number and order. A null sortBy falls back to newest date first. The log line records the
   * selection text, not the bound values.
   */
  public Cursor fetchIncomes(String selection, String[] selectionArgs, String sortBy) {
    if (sortBy == null) {
      sortBy = "date" + " DESC";
    }
    Log.v(LOG_TAG, "Fetching all incomes from db where " + selection + " order by " + sortBy);
    return mDb.query("income", null, selection, selectionArgs, null, null, sortBy);
  }

  /**
   * Runs a narrower search than fetchByFilter: it matches only income name, notes and the linked
   * category name, and orders by created_at rather than date, newest first. The same pattern is
   * bound to all three placeholders.
   */
  public Cursor fetchIncomesFilter(String filter) {
    // The search text is passed as a bound argument
    String pattern = "%" + filter + "%";
    String query =
        "SELECT "
            + "e" + "." + "*"
            + " FROM "
            + "income" + " e"
            + " LEFT JOIN" + " "
            + "income_categories" + " p"
            + " ON e." + "income_category_id" + " = p." + "uid"
            + " WHERE "
            + "e." + "name" + " like ?"
            + " OR e." + "notes" + " like ?"
            + " OR p." + "name" + " like ?"
            + " ORDER BY e." + "created_at" + " DESC";

    return mDb.rawQuery(query, new String[] {pattern, pattern, pattern});

  }

  /**
   * Returns null instead of a cursor when plantingId is null, so callers must check before
   * iterating; otherwise the caller owns the cursor and must close it.
   */
  public Cursor getAllByPlanting(String plantingId) {
    if (plantingId != null) {
      return mDb.query(
          mTableName,
          null,
          "planting_id" + " = ?",
              new String[] {plantingId},
              null,
              null,
          "date" + " DESC");
    }
    return null;
  }

  /**
   * Returns a single value for the category sheet by summing CATEGORY amounts, with the same
   * 'default' field rule and date handling. SUM over no matching rows yields NULL, which getDouble
   * reads as 0, so an empty period returns 0 rather than failing.
   */
  public double getCategoryIncomeTotal(String startDate, String endDate, String fieldId) {

    String sqlQuery;
     String[] fieldArgs;
     if(fieldId.equals("default")){
       fieldArgs = new String[0];
       fieldId="";
     } else {
       fieldArgs = new String[] {fieldId};
       fieldId =  " AND " + "field_id" + "= ? ";
     }
    if (startDate == null && endDate == null) {
      sqlQuery =
          "SELECT"
              + " SUM("
              + "amount"
              + ") AS total FROM income WHERE "
              + "type"
              + "='"
              + HarvestType.CATEGORY.name()
              + "' "
              + fieldId;
    } else {
      sqlQuery =
          "SELECT"
              + " SUM("
              + "amount"
              + ") AS total FROM income WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " "
              + " AND "
              + "type"
              + "='"
              + HarvestType.CATEGORY.name()
              + "'" +  " " + fieldId;
    }
    // The cursor is closed only after the total has been read from it.
    Cursor cursor = mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));
    if (cursor.moveToFirst()) {
      double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
      FarmUtils.closeCursor(cursor);
      return total;
    }
    return 0;
  }

  /**
   * Lists each customer name once, sorted by name, skipping empty strings and NULL. Empty names
   * occur because setSyncBindings stores a blank customer name as ''.
   */
  public Cursor getCustomerNames() {
    return mDb.rawQuery(
            "select distinct "
                    + "customer_name"
                    + " from "
                    + "income"
                    + " where "
                    + "customer_name"
                    + " is not "
                    + "''"
                    + " AND "
                    + "customer_name"
                    + " is not null order by "
                    + "customer_name",
            null);
  }

  /**
   * Totals HARVEST income with the same field and date handling as getCategoryIncomeTotal.
   */
  public double getHarvestIncomeTotal(String startDate, String endDate, String fieldId) {
    String sqlQuery;
     String[] fieldArgs;
     if(fieldId.equals("default")){
       fieldArgs = new String[0];
       fieldId="";
     } else {
       fieldArgs = new String[] {fieldId};
       fieldId =  " AND " + "field_id" + "= ? ";
     }
    if (startDate == null && endDate == null) {
      sqlQuery =
          "SELECT SUM( i."
              + "amount"
              + ") AS total"
              + " FROM"
              + " income"
              + " i"
              + " "
              + " WHERE "
              + "type"
              + "='"
              + HarvestType.HARVEST.name()
              + "'"
              + " " + fieldId;
    } else {
      sqlQuery =
          "SELECT SUM( i."
              + "amount"
              + ") AS total"
              + " FROM"
              + " income"
              + " i"
              + " "
              + " WHERE "
              + "type"
              + "='"
              + HarvestType.HARVEST.name()
              + "'"
              + " AND i."
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " " +  fieldId;
    }

    Cursor cursor = mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));
    if (cursor.moveToFirst()) {
      double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
      FarmUtils.closeCursor(cursor);
      return total;
    }
    return 0;
  }

  /**
   * Returns a cursor already moved to its first row, or null when incomeId is null or no row has
   * that uid. A non-null result belongs to the caller, who must close it and can read it without
   * calling moveToFirst.
   */
  public Cursor getIncome(String incomeId) {
    if (incomeId != null) {
      Cursor cursor =
          mDb.query(
              mTableName, null, "uid" + " = ?", new String[] {incomeId}, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor;
      }
    }
    return null;
  }

  /**
   * Looks up income by harvest id and returns the first match already positioned. No ORDER BY is
   * given, so if several rows share the harvest id, which one comes first is not fixed.
   */
  public Cursor getIncomeForHarvest(String harvestId) {
    if (harvestId != null) {
      Cursor cursor =
          mDb.query(
              mTableName,
              null,
              "harvest_id" + " = ?",
              new String[] {harvestId},
              null,
              null,
              null);
      if (cursor != null && cursor.moveToFirst()) {
        return cursor;
      }
    }
    return null;
  }

  /**
   * Totals every income type across all fields, with no field argument; passing both dates as null
   * sums the whole table.
   */
  public double getIncomeTotal(String startDate, String endDate) {
    String sqlQuery;

    if (startDate == null && endDate == null) {
      sqlQuery = "SELECT SUM(" + "amount" + ") AS total FROM income";
    } else {
      sqlQuery =
          "SELECT SUM("
              + "amount"
              + ") AS total FROM income WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?";
    }
    Cursor cursor = mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, new String[0]));
    if (cursor.moveToFirst()) {
      double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
      FarmUtils.closeCursor(cursor);

      return total;
    }
    return 0;
  }

  /**
   * Builds a derived table t with one row per day label from monthDaysBetween, as a UNION of
   * 'select ? as month' selects. It then LEFT JOINs income, so days without income still appear
   * with a NULL total. Incomes join on their month-day ('%m-%d'), so the labels must use that
   * form. The BETWEEN on from and to limits matches to the requested range, since a month-day
   * label alone would match every year. With three labels the arguments are the three labels
   * followed by from and to, five in all.
   */
  public Cursor getIncomesLineChartDaily(String from, String to) {
    List<String> periods = FarmUtils.monthDaysBetween(from, to);
    List<String> args = new ArrayList<>(periods);
    StringBuilder builder = new StringBuilder("(");
    // The last select closes the parenthesis and names the union t; every earlier select is
    // followed by union, which also drops duplicate labels.
    for (int i = 0; i < periods.size(); i++) {
      builder.append("select ? as month  ").append(i == periods.size() - 1
              ? ") as t " : " union ");
    }
    String sqlQuery =
            "SELECT t.month as month_a, SUM(e."
                    + "amount"
                    + ") AS total "
                    + " FROM "
                    + builder.toString()
                    + " LEFT JOIN income e "
                    + " on t.month= strftime('%m-%d',e."
                    + "date"
                    + ") AND e."
                    + "date"
                    + " BETWEEN "
                    + "?"
                    + " AND "
                    + "?"
                    + " "
                    + " group by t.month";
    // from and to are appended after the labels because their placeholders come after the union's
    // placeholders in the SQL text.
    args.add(String.valueOf(from));
    args.add(String.valueOf(to));
    return mDb.rawQuery(sqlQuery, args.toArray(new String[0]));
  }

  /**
   * Works like the daily chart, but labels come from monthsBetween and are matched against
   * strftime('%Y-%m'), so they must be year-month strings; the result column is still named
   * month_a.
   */
  public Cursor getIncomesLineChartMonthly(String from, String to) {
    List<String> periods = FarmUtils.monthsBetween(from, to);
    List<String> args = new ArrayList<>(periods);
    StringBuilder builder = new StringBuilder("(");
    for (int i = 0; i < periods.size(); i++) {
      builder.append("select ? as month  ").append(i == periods.size() - 1
              ? ") as t " : " union ");
    }
    String sqlQuery =
            "SELECT t.month as month_a, SUM(e."
                    + "amount"
                    + ") AS total "
                    + " FROM "
                    + builder.toString()
                    + " LEFT JOIN income e "
                    + " on t.month= strftime('%Y-%m',e."
                    + "date"
                    + ") AND e."
                    + "date"
                    + " BETWEEN "
                    + "?"
                    + " AND "
                    + "?"
                    + " "
                    + " group by t.month";
    args.add(String.valueOf(from));
    args.add(String.valueOf(to));
    return mDb.rawQuery(sqlQuery, args.toArray(new String[0]));
  }

  /**
   * The yearly variant compares labels from yearsBetween with strftime('%Y'), and the result
   * column keeps the name month_a even though it holds years.
   */
  public Cursor getIncomesLineChartYearly(String from, String to) {
    List<String> periods = FarmUtils.yearsBetween(from, to);
    List<String> args = new ArrayList<>(periods);
    StringBuilder builder = new StringBuilder("(");
    for (int i = 0; i < periods.size(); i++) {
      builder.append("select ? as month  ").append(i == periods.size() - 1
              ? ") as t " : " union ");
    }
    String sqlQuery =
            "SELECT t.month as month_a, SUM(e."
                    + "amount"
                    + ") AS total "
                    + " FROM "
                    + builder.toString()
                    + " LEFT JOIN income e "
                    + " on t.month= strftime('%Y',e."
                    + "date"
                    + ") AND e."
                    + "date"
                    + " BETWEEN "
                    + "?"
                    + " AND "
                    + "?"
                    + " "
                    + " group by t.month";
    args.add(String.valueOf(from));
    args.add(String.valueOf(to));
    return mDb.rawQuery(sqlQuery, args.toArray(new String[0]));
  }

  /**
   * Sums OTHER income per income name, so entries sharing a name are combined into one row; field
   * and date handling match the category sheet.
   */
  public Cursor getOtherIncomeSheet(String startDate, String endDate, String fieldId) {
    String sqlQuery;
     String[] fieldArgs;
     if(fieldId.equals("default")){
       fieldArgs = new String[0];
       fieldId="";
     } else {
       fieldArgs = new String[] {fieldId};
       fieldId =  " AND " + "field_id" + "= ? ";
     }
    if (startDate == null && endDate == null) {
      sqlQuery =
          "SELECT"
              + " SUM("
              + "amount"
              + ") AS total"
              + ","
              + "name"
              + " AS "
              + "name"
              + " "
              + " FROM"
              + " income"
              + " WHERE "
              + "type"
              + "='"
              + HarvestType.OTHER.name()
              + "'" + " " + fieldId
              + " GROUP BY"
              + " "
              + "name";
    } else {
      sqlQuery =
          "SELECT"
              + " SUM("
              + "amount"
              + ") AS total"
              + ","
              + "name"
              + " AS "
              + "name"
              + " "
              + " FROM"
              + " income"
              + " WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " "
              + " AND "
              + "type"
              + "='"
              + HarvestType.OTHER.name()
              + "'" +  " " + fieldId
              + " GROUP BY "
              + "name";
    }

    return mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));

  }

  /**
   * Returns a single total of OTHER income, using the same 'default' field rule and date branches.
   */
  public double getOtherIncomeTotal(String startDate, String endDate, String fieldId) {
    String sqlQuery;
     String[] fieldArgs;
     if(fieldId.equals("default")){
       fieldArgs = new String[0];
       fieldId="";
     } else {
       fieldArgs = new String[] {fieldId};
       fieldId =  " AND " + "field_id" + "= ? ";
     }
    if (startDate == null && endDate == null) {
      sqlQuery =
          "SELECT SUM("
              + "amount"
              + ") AS total"
              + " FROM income WHERE "
              + "type"
              + "='"
              + HarvestType.OTHER.name()
              + "'" + " " + fieldId;
    } else {
      sqlQuery =
          "SELECT SUM("
              + "amount"
              + ") AS total"
              + " FROM income WHERE "
              + "date"
              + " BETWEEN "
              + "?"
              + " AND "
              + "?"
              + " "
              + " AND "
              + "type"
              + "='"
              + HarvestType.OTHER.name()
              + "'" + " " + fieldId;
    }
    Cursor cursor = mDb.rawQuery(sqlQuery, queryArgs(startDate, endDate, fieldArgs));
    if (cursor.moveToFirst()) {
      double total = cursor.getDouble(cursor.getColumnIndexOrThrow("total"));
      FarmUtils.closeCursor(cursor);
      return total;
    }
    return 0;
  }

  /**
   * Binds the dates only when at least one is non-null, mirroring the callers' test that picks the
   * BETWEEN query, then appends the field ids. For example, given dates and fieldArgs {'f1'}
   * produce {start, end, 'f1'}; both dates null and no field produce an empty array.
   */
  private static String[] queryArgs(String startDate, String endDate, String[] fieldArgs) {
    List<String> args = new ArrayList<>();
    if (startDate != null || endDate != null) {
      args.add(String.valueOf(startDate));
      args.add(String.valueOf(endDate));
    }
    Collections.addAll(args, fieldArgs);
    return args.toArray(new String[0]);
  }

  /**
   * Applies synced income records, which use a different Income type from this adapter's model.
   * For each record the UPDATE by uid runs first, and the INSERT runs only when no row was
   * changed, so an existing uid is overwritten and a new one is added. All writes share one
   * transaction that is rolled back if any statement throws, and both statements are closed in the
   * finally block.
   */
  public void insertOrUpdate(List<app.farm.model.Income> incomes) {
    // The 15 insert columns follow the same order as the update's set list, with uid last in both,
    // so setSyncBindings can fill either statement with identical positions.
    SQLiteStatement insertStatement =
        mDb.compileStatement(
            "INSERT INTO "
                + mTableName
                + " ("
                + "name"
                + ", "
                + "type"
                + ", "
                + "amount"
                + ", "
                + "date"
                + ", "
                + "income_category_id"
                + ", "
                + "notes"
                + ", "
                    + "receipt_number"
                    + ", "
                    + "sync_status"
                    + ", "
                    + "field_id"
                    + ", "
                    + "specific_to_field"
                    + ", "
                    + "customer_name"
                    + ", "
                    + "specific_to_planting"
                    + ", "
                    + "planting_id"
                    + ", "
                    + "harvest_id"
                    + ", "
                    + "uid"
                    + " ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    SQLiteStatement updateStatement =
        mDb.compileStatement(
            "UPDATE "
                + mTableName
                + " set "
                + "name"
                + "=?, "
                + "type"
                + "=?, "
                + "amount"
                + "=?, "
                + "date"
                + "=?, "
                + "income_category_id"
                + "=?, "
                + "notes"
                + "=?"
                + ", "
                + "receipt_number"
                + "=?, "
                + "sync_status"
                + "=?, "
                + "field_id"
                + "=?, "
                + "specific_to_field"
                + "=?, "
                + "customer_name"
                + "=?, "
                + "specific_to_planting"
                + "=?, "
                + "planting_id"
                + "=?, "
                + "harvest_id"
                + "=?"
                + " where "
                + "uid"
                + "=?");
    try {
      mDb.beginTransaction();
      for (app.farm.model.Income income : incomes) {

        // Holding this adapter's lock makes the update-then-insert pair for one record run as a
        // unit with respect to other code that synchronizes on the same adapter.
        synchronized (this) {
          int rowAffected = setSyncBindings(updateStatement, income).executeUpdateDelete();
          if (rowAffected == 0) {
            setSyncBindings(insertStatement, income).execute();
          }
        }
      }
      mDb.setTransactionSuccessful();
    } finally {
      mDb.endTransaction();
      updateStatement.close();
      insertStatement.close();
    }
  }

  @Override
  protected SQLiteStatement setBindings(SQLiteStatement statement, Income income) {
    // clearBindings drops values left from a previous record when the statement is reused.
    statement.clearBindings();

    statement.bindString(1, income.getName() == null ? "" : income.getName());
    statement.bindString(2, income.getType());
    statement.bindDouble(3, income.getAmount());
    statement.bindString(4, income.getDate());
    statement.bindString(
        5, income.getIncomeCategory() != null ? income.getIncomeCategory().getUid() : "");
    statement.bindString(6, income.getNotes());
    statement.bindString(7, income.getReceiptNumber() == null ? "" : income.getReceiptNumber());
    statement.bindString(8, income.getSyncStatus());
    statement.bindString(9, income.getField() != null ? income.getField().getUid() : "");
    statement.bindString(
        10, income.getSpecificToField() == null ? "" : income.getSpecificToField());
    statement.bindString(11, income.getCustomerName());
    statement.bindString(12, income.getSpecificToPlanting());
    statement.bindString(13, income.getPlanting() != null ? income.getPlanting().getUid() : "");
    statement.bindString(14, income.getHarvest() != null ? income.getHarvest().getUid() : "");
    statement.bindString(15, income.getUid());

    return statement;
  }

  /**
   * Binds incoming synced data. Ids are read directly from the synced model, sync_status is always
   * written as SYNCED, and blank specific-to-field and specific-to-planting flags default to 'NO'.
   * Positions match setBindings, so the insert and update statements in insertOrUpdate line up
   * with either method.
   */
  protected SQLiteStatement setSyncBindings(SQLiteStatement statement, app.farm.model.Income income) {
    statement.clearBindings();

    statement.bindString(1, income.getName() == null ? "" : income.getName());
    statement.bindString(2, income.getType());
    statement.bindDouble(3, income.getAmount());
    statement.bindString(4, income.getDate());
    statement.bindString(5, income.getIncomeCategoryId() != null ? income.getIncomeCategoryId() : "");
    statement.bindString(6, income.getNotes());
    statement.bindString(7, income.getReceiptNumber() == null ? "" : income.getReceiptNumber());
    statement.bindString(8, SyncStatus.SYNCED.name());
    statement.bindString(9, FarmUtils.isBlank(income.getFieldId()) ? "" : income.getFieldId());
    statement.bindString(
        10, FarmUtils.isBlank(income.getSpecificToField()) ? "NO" : income.getSpecificToField());
    statement.bindString(11, FarmUtils.isBlank(income.getCustomerName()) ? "" : income.getCustomerName());
    statement.bindString(
        12,
        !FarmUtils.isBlank(income.getSpecificToPlanting()) ? income.getSpecificToPlanting() : "NO");
    statement.bindString(13, FarmUtils.isBlank(income.getPlantingId()) ? "" : income.getPlantingId());
    statement.bindString(14, !FarmUtils.isBlank(income.getHarvestId()) ? income.getHarvestId() : "");
    statement.bindString(15, income.getUid());
    return statement;
  }

  /**
   * Returns true when at least one income in the category has a sync_status other than NOT_SYNCED.
   * It returns false when the category has no income or only NOT_SYNCED income, and the cursor is
   * closed on both paths.
   */
  public boolean someRecordsNotNewForCategory(String categoryId) {
    Cursor cursor =
        mDb.query(
            mTableName,
            null,
            "sync_status" + " <> ?" + " AND " + "income_category_id" + " = ? ",
                new String[] {SyncStatus.NOT_SYNCED.name(), categoryId},
            null,
            null,
            null);
    if (cursor != null && cursor.moveToFirst()) {
      FarmUtils.closeCursor(cursor);
      return true;
    }
    FarmUtils.closeCursor(cursor);
    return false;
  }

  /**
   * Runs the same check keyed by field_id: false when the field has no income or only NOT_SYNCED
   * income.
   */
  public boolean someRecordsNotNewForField(String fieldId) {
    Cursor cursor =
        mDb.query(
            mTableName,
            null,
            "sync_status" + " <> ?" + " AND " + "field_id" + " = ? ",
                new String[] {SyncStatus.NOT_SYNCED.name(), fieldId},
            null,
            null,
            null);
    if (cursor != null && cursor.moveToFirst()) {
      FarmUtils.closeCursor(cursor);
      return true;
    }
    FarmUtils.closeCursor(cursor);
    return false;
  }
}
