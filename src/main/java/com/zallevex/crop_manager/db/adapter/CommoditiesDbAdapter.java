/*
 * Maps rows of the commodities table to Commodity objects and back for the generic
 * DatabaseAdapter. buildModelInstance reads a row by column name, uid included, though uid is not
 * in the column list. setBindings fills positions 1 to 7 in column order and the uid at 8, which
 * fits every statement addRecord builds: insert and replace list uid last, and update ends with
 * WHERE uid=?. getCommodity looks up one row by mnemonic.
 */
package com.zallevex.crop_manager.db.adapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zallevex.crop_manager.app.WalletApplication;

import model.Commodity;

/**
 * Reads the "commodities" table: the ISO 4217 currency list loaded when the database is created.
 */
public class CommoditiesDbAdapter extends DatabaseAdapter<Commodity> {

    public CommoditiesDbAdapter(SQLiteDatabase db) {
        // Order matters: it must match the bind positions in setBindings, and addRecord appends
        // uid after these seven.
        super(db, "commodities", new String[]{
                "namespace",
                "mnemonic",
                "fullname",
                "cusip",
                "fraction",
                "quote_flag",
                "local_symbol"
        });
    }

    /**
     * Returns the adapter kept by WalletApplication rather than building a new one.
     */
    public static CommoditiesDbAdapter getInstance() {
        return WalletApplication.getCommoditiesAdapter();
    }

    @Override
    public Commodity buildModelInstance(Cursor cursor) {
        Commodity commodity = new Commodity();
        commodity.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        commodity.setNamespace(cursor.getString(cursor.getColumnIndexOrThrow("namespace")));
        commodity.setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("mnemonic")));
        commodity.setFullname(cursor.getString(cursor.getColumnIndexOrThrow("fullname")));
        commodity.setCusip(cursor.getString(cursor.getColumnIndexOrThrow("cusip")));
        commodity.setFraction(cursor.getInt(cursor.getColumnIndexOrThrow("fraction")));
        commodity.setQuoteFlag(cursor.getInt(cursor.getColumnIndexOrThrow("quote_flag")));
        commodity.setLocalSymbol(cursor.getString(cursor.getColumnIndexOrThrow("local_symbol")));
        return commodity;
    }

    @Override
    protected SQLiteStatement setBindings(SQLiteStatement stmt, Commodity commodity) {
        stmt.clearBindings();
        stmt.bindString(1, commodity.getNamespace());
        stmt.bindString(2, commodity.getMnemonic());
        stmt.bindString(3, commodity.getFullname());
        // clearBindings above leaves position 4 unbound, so a null cusip is stored as SQL NULL,
        // while a null local symbol is stored as empty text.
        if (commodity.getCusip() != null) {
            stmt.bindString(4, commodity.getCusip());
        }
        stmt.bindLong(5, commodity.getFraction());
        stmt.bindLong(6, commodity.getQuoteFlag());
        stmt.bindString(7, commodity.getLocalSymbol() != null ? commodity.getLocalSymbol() : "");
        stmt.bindString(8, commodity.getUid());
        return stmt;
    }

    /**
     * The order text goes into ORDER BY as given.
     */
    public Cursor fetchAllRecords(String orderBy) {
        return mDb.query(mTableName, null, null, null, null, null, orderBy);
    }

    /**
     * Returns the commodity whose mnemonic is the currency code, or null when there is none.
     */
    public Commodity getCommodity(String currencyCode) {
        // The cursor is closed on return; if several rows share the mnemonic, the first one the
        // query yields is used.
        try (Cursor cursor = mDb.query(mTableName, null, "mnemonic = ?", new String[]{currencyCode}, null, null, null)) {
            return cursor.moveToFirst() ? buildModelInstance(cursor) : null;
        }
    }
}
