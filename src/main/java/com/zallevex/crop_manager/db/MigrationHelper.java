/*
 * Brings an existing database up to DatabaseSchema.DATABASE_VERSION and provides helpers for
 * loading bundled currency data and relocating files. Each upgradeDbToVersionN runs its DDL on the
 * given SQLiteDatabase and returns N, the version the schema has reached. The steps depend on
 * ascending order: version 4 alters the reminders table that version 3 creates. importCommodities
 * streams a bundled XML resource through a SAX reader into a CurrencyXmlHandler built around the
 * database. moveDirectory walks a directory tree and calls moveFile for each plain file.
 */
package com.zallevex.crop_manager.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import sync.SyncStatus;
import importer.CurrencyXmlHandler;

/**
 * Implements Database migrations methods
 */
public class MigrationHelper {

    /**
     * Used for the file-move log messages; upgradeDbToVersion2 logs under DatabaseHelper.LOG_TAG
     * instead.
     */
    public static final String LOG_TAG = "MigrationHelper";
    
    /**
     * Imports default currency list into the database
     *
     * @param db The DB to import the default currency list into
     */
    static void importCommodities(SQLiteDatabase db)
            throws IOException, ParserConfigurationException, SAXException {
        //get the reader
        SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
        // The reader acts only through the content handler set below, which is constructed with
        // db. This method issues no SQL of its own.
        XMLReader xmlReader = saxParser.getXMLReader();
        // Relies on WalletApplication.getAppContext() returning a context in order to open the
        // iso_4217_currencies raw resource.
        InputStream inputStream = WalletApplication.getAppContext().getResources().openRawResource(R.raw.iso_4217_currencies);
        BufferedInputStream bstream = new BufferedInputStream(inputStream);

        xmlReader.setContentHandler(new CurrencyXmlHandler(db));
        InputSource inputSource = new InputSource(bstream);

        // Closing the buffered stream in finally also closes the wrapped resource stream, whether
        // parse completes or throws IOException or SAXException.
        try {
            xmlReader.parse(inputSource);
        } finally {
            bstream.close();
        }
    }

    /**
     * Recursively move all of the files in a directory from the source to the target
     */
    private static void moveDirectory(File source, File target) throws IOException {
        if (!source.isDirectory()) {
            throw new IllegalArgumentException("Source is not a directory: " + source.getPath());
        }

        if (!source.exists()) {
            String msg = String.format(Locale.US, "Source directory %s does not exist", source.getPath());
            Log.e(LOG_TAG, msg);
            throw new IOException(msg);
        }

        // A missing target, or a target path that is an existing plain file, goes to mkdirs.
        // mkdirs fails on an existing file, so that case ends in IOException.
        if (!target.exists() || !target.isDirectory()) {
            Log.w(LOG_TAG, "Target directory does not exist. Attempting to create..." + target.getPath());
            if (!target.mkdirs()) {
                throw new IOException(String.format("Target directory %s does not exist and could not be created", target.getPath()));
            }
        }

        //nothing to move if the directory cannot be listed
        if (source.listFiles() == null) return;

        // Entries are handled one at a time. A failed file move is logged and skipped, so the rest
        // of the tree still moves, but the caller is not told which files stayed behind.
        for (File file : source.listFiles()) {
            if (file.isDirectory()) {
                //if dir, create it in the target dir and move recursively
                File newTarget = new File(target, file.getName());
                // The mkdir result is ignored: if the subdirectory already exists in the target,
                // the recursion merges into it. Deleting the source subdirectory afterwards fails
                // while anything in it could not be moved, and that failure is only logged.
                newTarget.mkdir();
                moveDirectory(file, newTarget);
                boolean fileDeleted = file.delete();
                if (!fileDeleted) {
                    Log.i(LOG_TAG, "Failed to delete directory: " + file.getPath());
                }
            } else {
                //if file move it to the target dir
                try {
                    moveFile(file, new File(target, file.getName()));
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Error moving file " + file.getPath());
                }
            }
        }
    }

    /**
     * Moves the File from one location to another.
     */
    static void moveFile(File fileToMove, File destination) throws IOException {
        // Copies with a single FileChannel.transferTo call covering offset 0 through the full
        // source size.
        FileChannel inChannel = new FileInputStream(fileToMove).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(destination).getChannel();
            // transferTo can move fewer bytes than requested. The count is checked against the
            // file length below, and a short transfer leaves the source file in place.
            long bytesTransferred = inChannel.transferTo(0, inChannel.size(), outChannel);
            //only delete the source once it has been copied completely
            if (bytesTransferred >= fileToMove.length()) {
                fileToMove.delete();
            }
        } finally {
            // Runs even when opening the destination or copying throws. outChannel stays null if
            // the FileOutputStream could not be created.
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
        }
    }

    /**
     * Creates the tips table and its named unique uid index, then returns 2. The CREATE TABLE text
     * has the createUpdatedAtTrigger SQL appended after "; ", and both are passed to one execSQL
     * call.
     */
    public static int upgradeDbToVersion2(SQLiteDatabase db) {
        final String tipsTable =
                "CREATE TABLE " + DatabaseSchema.TipEntry.TABLE_NAME + " (" +
                        DatabaseSchema.TipEntry._ID + " integer primary key autoincrement, " +
                        DatabaseSchema.TipEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                        DatabaseSchema.TipEntry.COLUMN_TITLE + " varchar(255) not null, " +
                        DatabaseSchema.TipEntry.COLUMN_MESSAGE + " varchar(10000), " +
                        DatabaseSchema.TipEntry.COLUMN_SEEN + " tinyint default 0, " +
                        DatabaseSchema.TipEntry.COLUMN_DATE + " DATE, " +
                        DatabaseSchema.TipEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + DatabaseSchema.TipEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
                        + DatabaseHelper.createUpdatedAtTrigger(DatabaseSchema.TipEntry.TABLE_NAME);

        Log.i(DatabaseHelper.LOG_TAG, "Adding Tip tables============");
        db.execSQL(tipsTable);
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.TipEntry.INDEX_UID + "' ON " + DatabaseSchema.TipEntry.TABLE_NAME + "(" + DatabaseSchema.TipEntry.COLUMN_UID + ")");

        return 2;
    }

    /**
     * Creates the reminders table with sync_status not null and defaulting to the enum constant's
     * name, SyncStatus.NOT_SYNCED.name(). The table then gets its named unique uid index, and the
     * method returns 3.
     */
    public static int upgradeDbToVersion3(SQLiteDatabase db) {
        final String reminderTable =
                "CREATE TABLE " + DatabaseSchema.ReminderEntry.TABLE_NAME + " (" +
                        DatabaseSchema.ReminderEntry._ID + " integer primary key autoincrement, " +
                        DatabaseSchema.ReminderEntry.COLUMN_UID + " varchar(255) not null UNIQUE, " +
                        DatabaseSchema.ReminderEntry.DATE + " DATE not null, " +
                        DatabaseSchema.ReminderEntry.TITLE + " varchar(255) not null, " +
                        DatabaseSchema.ReminderEntry.MESSAGE + " varchar(1000), " +
                        DatabaseSchema.ReminderEntry.TIME + " INTEGER, " +
                        DatabaseSchema.ReminderEntry.REPEAT + " BOOLEAN, " +
                        DatabaseSchema.ReminderEntry.REPEAT_NO + " INTEGER default 1, " +
                        DatabaseSchema.ReminderEntry.REPEAT_TYPE + " varchar(255), " +
                        DatabaseSchema.ReminderEntry.ACTIVE + " BOOLEAN, " +
                        DatabaseSchema.ReminderEntry.SYNC_STATUS + " varchar(255) not null DEFAULT '" + SyncStatus.NOT_SYNCED.name() + "',"
                        + DatabaseSchema.ReminderEntry.COLUMN_CREATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                        + DatabaseSchema.ReminderEntry.COLUMN_MODIFIED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
                        + DatabaseHelper.createUpdatedAtTrigger(DatabaseSchema.ReminderEntry.TABLE_NAME);

        db.execSQL(reminderTable);
        db.execSQL("CREATE UNIQUE INDEX '" + DatabaseSchema.ReminderEntry.INDEX_UID + "' ON " + DatabaseSchema.ReminderEntry.TABLE_NAME + "(" + DatabaseSchema.ReminderEntry.COLUMN_UID + ")");

        return 3;
    }

    public static int upgradeDbToVersion4(SQLiteDatabase db) {
        // ALTER TABLE ADD COLUMN gives every existing reminder 0 for next_fire_time. The reminders
        // table from upgradeDbToVersion3 must already exist.
        db.execSQL("ALTER TABLE " + DatabaseSchema.ReminderEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.ReminderEntry.NEXT_FIRE_TIME + " integer DEFAULT 0");
        return 4;
    }

    /**
     * Links income and expense rows to fields: both tables get specific_to_field defaulting to
     * 'NO' and field_id without a default, and only income gets customer_name. Existing rows read
     * 'NO' and NULL.
     */
    public static int upgradeDbToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.SPECIFIC_TO_FIELD + "  varchar(255) DEFAULT 'NO'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.FIELD_ID + "  varchar(255)");

        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.CUSTOMER_NAME + "  varchar(255)");

        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.ExpenseEntry.SPECIFIC_TO_FIELD + "  varchar(255) DEFAULT 'NO'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.ExpenseEntry.FIELD_ID + "  varchar(255)");

        return 5;
    }

    /**
     * Adds planting links to expenses and income, a harvest link on income, planting distance,
     * plan status on treatments and tasks, and three integer harvest figures. Each ALTER runs
     * separately, and SQLite rejects ADD COLUMN for a column that already exists, so running this
     * step twice throws at its first statement.
     */
    public static int upgradeDbToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.ExpenseEntry.SPECIFIC_TO_PLANTING + "  varchar(255) DEFAULT 'NO'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.ExpenseEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.ExpenseEntry.PLANTING_ID + "  varchar(255)  DEFAULT ''");

        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.SPECIFIC_TO_PLANTING + "  varchar(255) DEFAULT 'NO'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.PLANTING_ID + "  varchar(255)  DEFAULT ''");

        db.execSQL("ALTER TABLE " + DatabaseSchema.IncomeEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.IncomeEntry.HARVEST_ID + "  varchar(255) DEFAULT '' ");

        db.execSQL("ALTER TABLE " + DatabaseSchema.PlantingEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.PlantingEntry.DISTANCE + "  integer default 0");

        // With default 'DONE', every treatment and task that predates this column reads as 'DONE'.
        db.execSQL("ALTER TABLE " + DatabaseSchema.TreatmentEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.TreatmentEntry.PLAN_STATUS + "  varchar(255) default 'DONE'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.TaskEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.TaskEntry.PLAN_STATUS + "  varchar(255) default 'DONE'");

        db.execSQL("ALTER TABLE " + DatabaseSchema.HarvestEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.HarvestEntry.AMOUNT_REJECTED + "  integer default 0");

        db.execSQL("ALTER TABLE " + DatabaseSchema.HarvestEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.HarvestEntry.UNIT_COST + "  integer default 0");

        db.execSQL("ALTER TABLE " + DatabaseSchema.HarvestEntry.TABLE_NAME + " ADD COLUMN "
                + DatabaseSchema.HarvestEntry.AMOUNT_INCOME + "  integer default 0");

        // 6 equals DatabaseSchema.DATABASE_VERSION, so this is the last step in the chain.
        return 6;
    }
}
