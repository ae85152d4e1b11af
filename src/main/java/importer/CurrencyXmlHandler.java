/*
 * A SAX handler that writes to the database while parsing, one insert per currency element as it
 * starts. The element's code, name and fraction attributes become mnemonic, fullname and fraction
 * of a new commodities row, with a random uid, namespace ISO4217 and quote_flag 1. Every other
 * element is skipped.
 */
package importer;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.UUID;

import base.SyncDataProvider;

/**
 * Reads the ISO 4217 currency list (res/raw/iso_4217_currencies.xml) and inserts one
 * "commodities" row per currency element as it is parsed.
 */
public class CurrencyXmlHandler extends DefaultHandler {

    private final SQLiteDatabase mDb;

    public CurrencyXmlHandler(SQLiteDatabase db) {
        mDb = db;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A parser that is not namespace-aware may leave localName empty, so qName is used then.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if (!"currency".equals(name)) {
            return;
        }
        ContentValues values = new ContentValues();
        // A random UUID with its dashes removed, 32 hex characters.
        values.put("uid", UUID.randomUUID().toString().replace("-", ""));
        values.put("namespace", SyncDataProvider.Namespace.ISO4217.name());
        values.put("mnemonic", attributes.getValue("code"));
        values.put("fullname", attributes.getValue("name"));
        // A missing or non-numeric fraction attribute makes parseInt throw NumberFormatException,
        // which stops the parse.
        values.put("fraction", Integer.parseInt(attributes.getValue("fraction")));
        values.put("quote_flag", 1);
        // SQLiteDatabase.insert returns -1 for a row it could not insert rather than throwing, so
        // parsing goes on.
        mDb.insert("commodities", null, values);
    }
}
