/*
 * Creates and maintains the app's SQLite schema: currency commodities, income and expenses with
 * their categories, crops, crop varieties, fields, plantings, treatments, harvests, tasks, tips
 * and reminders. On first creation it runs every table statement, then the uid indexes, then
 * default rows, then the commodity import from MigrationHelper. When the stored version is older
 * than DATABASE_VERSION, onUpgrade walks MigrationHelper methods by reflection, one version step
 * at a time. Each open turns on foreign-key enforcement and, on newer Android releases, turns off
 * write-ahead logging.
 */
package com.zallevex.crop_manager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.ParserConfigurationException;

import enums.FieldType;
import enums.HarvestUnit;
import enums.LightProfile;
import enums.PlantingStatus;
import enums.FieldStatus;

import org.xml.sax.SAXException;

import sync.SyncStatus;

import base.SyncDataProvider;

/**
 * SQLiteOpenHelper calls onCreate when the database has no stored version and onUpgrade when the
 * stored version is lower than the one passed to the constructor. It calls onOpen after either,
 * and runs onCreate and onUpgrade inside a transaction, so an exception rolls the work back and
 * leaves the version unchanged.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * The fully qualified class name is the tag for every log line written here.
	 */
	public static final String LOG_TAG = DatabaseHelper.class.getName();

	// Database Version
	private static final int DATABASE_VERSION = 6;

	/**
	 * Unlike most tables here, commodities has no sync_status column. Its namespace defaults to
	 * the ISO4217 enum name, and the text from createUpdatedAtTrigger is appended after the CREATE
	 * TABLE statement.
	 */
	public static final String COMMODITIES_TABLE_CREATE = "CREATE TABLE commodities (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, namespace varchar(255) not null default " + SyncDataProvider.Namespace.ISO4217.name() + ", fullname varchar(255) not null, mnemonic varchar(255) not null, local_symbol varchar(255) not null default '', cusip varchar(255), fraction integer not null, quote_flag integer not null, created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP );"
			+ createUpdatedAtTrigger("commodities");



	/**
	 * Links to fields, plantings, harvests and categories are stored as uid strings, not integer
	 * _id values. The specific_to_field and specific_to_planting flags are text that defaults to
	 * 'NO'.
	 */
	private static final String INCOME_TABLE_CREATE = "CREATE TABLE income (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, name  varchar(255)  " +
			", type  varchar(255)  " +
			", amount  integer" +
			",notes varchar(500) " +
			", date DATE " +
			", specific_to_field varchar(255) DEFAULT 'NO'" +
			", field_id varchar(255) " +
			", specific_to_planting  varchar(255) DEFAULT 'NO'" +
			", planting_id  varchar(255) DEFAULT ''" +
			",harvest_id  varchar(255) DEFAULT ''" +
			",customer_name varchar(255) " +
			", income_category_id varchar(255)" +
			", receipt_number varchar(255) " +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'"+
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("income");

	/**
	 * This is a package-private instance field rather than a static constant like its neighbours,
	 * so it is built once per helper instance.
	 */
	String CREATE_INCOME_CATEGORY_TABLE = "CREATE TABLE income_categories (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, name varchar(255) not null, sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'," +
			"created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("income_categories");

	private static final String CREATE_EXPENSE_CATEGORY_TABLE = "CREATE TABLE expense_categories (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, name varchar(255) not null, sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'," +
			"created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("expense_categories");

	/**
	 * Mirrors the income layout: flag columns default to 'NO', links are uid strings, and amount
	 * defaults to 0.
	 */
	private static final String EXPENSE_TABLE_CREATE = "CREATE TABLE expenses (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, type varchar(255) not null, name varchar(255), amount integer default 0" +
			", notes varchar(2000)" +
			", date DATE" +
			", specific_to_field varchar(255) DEFAULT 'NO'" +
			", field_id varchar(255) " +
			", specific_to_planting  varchar(255) DEFAULT 'NO'" +
			", planting_id  varchar(255)  DEFAULT ''" +
			",receipt_number varchar(255)" +
			", expense_category_id varchar(255)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("expenses");

	/**
	 * harvest_unit is required, so every insert must supply it, as the default crop row does with
	 * HarvestUnit.DEFAULT.
	 */
	private static final String CROP_TABLE_CREATE = "CREATE TABLE crops (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, name varchar(255) not null, harvest_unit varchar(255) not null" +
			", notes varchar(2000)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("crops");

	/**
	 * crop_id holds the uid of a crops row. days_to_maturity and harvest_window default to 0 when
	 * they are left out.
	 */
	private static final String CROP_VARIETY_TABLE_CREATE = "CREATE TABLE crop_varieties (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, crop_id varchar(255) not null, name varchar(255) not null, light_profile varchar(255), field_type varchar(255)" +
			", days_to_maturity  integer default 0" +
			", harvest_window  integer default 0" +
			", notes varchar(500)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("crop_varieties");

	/**
	 * New fields start with status AVAILABLE unless the insert names another FieldStatus value.
	 */
	private static final String FIELD_TABLE_CREATE = "CREATE TABLE fields (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, name varchar(255) not null, light_profile varchar(255), type varchar(255), status varchar(255) not null DEFAULT '"+ FieldStatus.AVAILABLE.name() +"',size  integer default 0"
			+ ", notes varchar(500)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("fields");

	/**
	 * A planting must name a crop, a variety and a field by uid, and it starts in PLANTED status
	 * by default.
	 */
	private static final String PLANTING_TABLE_CREATE = "CREATE TABLE plantings (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, date DATE, crop_id varchar(255) not null, crop_variety_id varchar(255) not null, field_id varchar(255) not null, planted_field_status varchar(255) not null, first_harvest_date DATE, amount integer default 0, estimated_yield integer default 0"
			+", distance  integer default 0"
			+", status varchar(255) not null DEFAULT '"+ PlantingStatus.PLANTED.name()+"'"
			+",seed_company varchar(255)"
			+", seed_type varchar(255)"
			+", seed_lot_number varchar(255)"
			+", seed_origin varchar(255)"
			+", notes varchar(500)"
			+", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("plantings");

	/**
	 * plan_status defaults to 'DONE', so a row inserted without it counts as already carried out
	 * rather than planned.
	 */
	private static final String TREATMENT_TABLE_CREATE = "CREATE TABLE treatments (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, plan_status  varchar(255) default 'DONE', date DATE, name varchar(255), field_id varchar(255) not null, specific_to_planting varchar(255) not null, planting_id varchar(255), type  varchar(255) NOT NULL, product_used varchar(255) NOT NULL, amount integer default 0, notes varchar(500)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("treatments");

	/**
	 * harvest_final is required. The amount, rejected, unit cost and income columns default to 0.
	 */
	private static final String HARVEST_TABLE_CREATE = "CREATE TABLE harvests (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, date DATE, planting_id varchar(255) not null, amount integer default 0" +
			",batch_no  varchar(255)"+
			", harvest_quality  varchar(255)"+
			", harvest_final varchar(255) not null"+
			", amount_rejected  integer default 0" +
			", unit_cost  integer default 0" +
			", amount_income  integer default 0" +
			", notes varchar(500)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("harvests");

	/**
	 * Like treatments, tasks default plan_status to 'DONE'. field_id is optional here, whereas it
	 * is required for treatments.
	 */
	private static final String TASK_TABLE_CREATE = "CREATE TABLE tasks (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, plan_status  varchar(255) default 'DONE', name varchar(255) not null, specific_to_planting varchar(255) not null, planting_id varchar(255), date DATE,field_id  varchar(255), notes varchar(500)" +
			", sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("tasks");

	/**
	 * Tips carry no sync_status column. seen is a 0/1 flag that starts at 0.
	 */
	private static final String TIP_TABLE_CREATE = "CREATE TABLE tips (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, title varchar(255) not null, message varchar(10000), seen tinyint default 0, date DATE, " +
			"created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("tips");

	/**
	 * next_fire_time defaults to 0 and repeat_no to 1 when an insert leaves them out.
	 */
	final String CREATE_REMINDERS_TABLE = "CREATE TABLE reminders (_id integer primary key autoincrement, uid varchar(255) not null UNIQUE, date DATE not null, title varchar(255) not null, message varchar(1000), time INTEGER, repeat BOOLEAN, repeat_no INTEGER default 1, repeat_type varchar(255), active BOOLEAN, next_fire_time INTEGER default 0, sync_status varchar(255) not null DEFAULT '"+ SyncStatus.NOT_SYNCED.name()+"'" +
			",created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, modified_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP); "
			+ createUpdatedAtTrigger("reminders");

	public DatabaseHelper(Context context, String databaseName)
	{
		// No cursor factory is passed. DATABASE_VERSION is what SQLiteOpenHelper compares against
		// the stored version to choose between onCreate and onUpgrade.
		super(context, databaseName, null, DATABASE_VERSION);
	}



	private void createDatabaseTables(SQLiteDatabase db) {
		Log.i(LOG_TAG, "Creating database tables");

		// Tables are created before the indexes and default rows below, because those statements
		// refer to them.
		db.execSQL(COMMODITIES_TABLE_CREATE);
		db.execSQL(INCOME_TABLE_CREATE);
		db.execSQL(CREATE_EXPENSE_CATEGORY_TABLE);
		db.execSQL(CREATE_INCOME_CATEGORY_TABLE);
		db.execSQL(EXPENSE_TABLE_CREATE);
		db.execSQL(CROP_TABLE_CREATE);
		db.execSQL(CROP_VARIETY_TABLE_CREATE);
		db.execSQL(FIELD_TABLE_CREATE);
		db.execSQL(PLANTING_TABLE_CREATE);
		db.execSQL(TREATMENT_TABLE_CREATE);
		db.execSQL(HARVEST_TABLE_CREATE);
		db.execSQL(TASK_TABLE_CREATE);
		db.execSQL(TIP_TABLE_CREATE);
		db.execSQL(CREATE_REMINDERS_TABLE);

		// Each table also gets an explicit unique index on uid, the column that rows use to refer
		// to one another.
		db.execSQL("CREATE UNIQUE INDEX 'commodities_uid_index' ON commodities(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'income_uid_index' ON income(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'expense_categories_uid_index' ON expense_categories(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'income_categories_categories_uid_index' ON income_categories(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'expenses_uid_index' ON expenses(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'crops_uid_index' ON crops(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'crop_varieties_uid_index' ON crop_varieties(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'fields_uid_index' ON fields(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'plantings_uid_index' ON plantings(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'treatments_uid_index' ON treatments(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'harvests_uid_index' ON harvests(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'tasks_uid_index' ON tasks(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'tips_uid_index' ON tips(uid)");
		db.execSQL("CREATE UNIQUE INDEX 'reminders_uid_index' ON reminders(uid)");


		// Seeding must follow table creation, since it inserts into the category, crop, variety
		// and field tables.
		insertDefaultRecords(db);

		// The commodity import runs last, once the commodities table exists.
		try {
			//Preload default currencies
			MigrationHelper.importCommodities(db);
		} catch (SAXException | ParserConfigurationException | IOException e) {
			Log.e(LOG_TAG, "Error loading currencies into the database");
			e.printStackTrace();
			// onCreate cannot throw checked exceptions, so the failure is wrapped. This aborts
			// creation, and the version stays unset so creation is tried again on the next open.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds the text of an AFTER UPDATE trigger that sets modified_at to CURRENT_TIMESTAMP on
	 * rows whose uid matches the updated row. The table constants append this text to their CREATE
	 * statements.
	 */
	static String createUpdatedAtTrigger(String tableName)
	{
		return "CREATE TRIGGER update_time_trigger  " +
				" AFTER UPDATE ON " + tableName + " FOR EACH ROW " +
				" BEGIN UPDATE " + tableName + " " +
				" SET modified_at = CURRENT_TIMESTAMP " +
				" WHERE OLD.uid = NEW.uid; " +
				" END;";
	}
	/**
	 * Seeds one row with uid 'default' in each of expense_categories, income_categories, crops,
	 * crop_varieties and fields. The default variety's crop_id points at the default crop, and the
	 * field's size is written as the literal 0.0. Running it again on the same database breaks the
	 * UNIQUE uid constraint.
	 */
	static void insertDefaultRecords(SQLiteDatabase db){
		// String resources come from the application context, so that context must be available
		// while the tables are seeded.
		Context context= WalletApplication.getAppContext();
		// Localised names are spliced into SQL literals with each single quote doubled, so a name
		// like O'Brien's Farm is written as 'O''Brien''s Farm'.
		String defaultCategory=context.getString(R.string.default_category);
		// Category for expense
		db.execSQL("INSERT INTO expense_categories ( uid , name)" +
				"  VALUES ('default'," + "'" +
				defaultCategory.replace("'", "''") + "')");
		//Category for income
		db.execSQL("INSERT INTO income_categories ( uid , name)" +
				"  VALUES ('default'," + "'" +
				defaultCategory.replace("'", "''") + "')");

		//preload crop for default crop variety
		db.execSQL("INSERT INTO crops ( uid , harvest_unit , name)" +
				"  VALUES ('default',"+"'"+ HarvestUnit.DEFAULT.name() +"',"+"'" +
				context.getString(R.string.default_crop).replace("'", "''") + "')");

		//preload crop variety for default field
		db.execSQL("INSERT INTO crop_varieties ( uid , crop_id , light_profile , field_type , days_to_maturity , harvest_window , name)" +
				"  VALUES ('default','default'," + "'"+ LightProfile.DEFAULT.name()+"'" + "," + "'"+ FieldType.DEFAULT.name()+"'" +",0,0"+",'" +
				context.getString(R.string.default_crop_variety).replace("'", "''") + "')");

		//default field
		db.execSQL("INSERT INTO fields ( uid , light_profile , type , size , name)" +
				"  VALUES ('default'," + "'"+ LightProfile.DEFAULT.name()+"'" + "," + "'"+ FieldType.DEFAULT.name()+"'" +","+ 0.0 +",'" +
				context.getString(R.string.default_field).replace("'", "''") + "')");



	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All creation work, including seeding and the commodity import, happens in this one call
		// and so within the helper's creation transaction.
		createDatabaseTables(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Enable foreign key constraints
		db.execSQL("PRAGMA foreign_keys=ON");
		// From Android 9 (API 28) on, write-ahead logging is turned off explicitly, so the
		// database keeps the rollback-journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			db.disableWriteAheadLogging();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
		// The toast shows with the application context before any migration step runs.
		Toast.makeText(WalletApplication.getAppContext(), "Upgrading database", Toast.LENGTH_SHORT).show();
		// A lower target version is refused before the loop starts.
		if(oldVersion > newVersion) throw new IllegalArgumentException("Database downgrades are not supported at the moment");
		// Steps one version at a time. Going from 4 to 6 first calls upgradeDbToVersion5, and the
		// loop ends once the returned version reaches newVersion.
		while (oldVersion < newVersion) {
			try {
				// Pre-incrementing names the method for the next version, not the current one.
				String methodName = "upgradeDbToVersion" + ++oldVersion;
				// The method must be declared on MigrationHelper itself with exactly one
				// SQLiteDatabase parameter, and it is invoked as static with a null receiver.
				Method migrate = MigrationHelper.class.getDeclaredMethod(methodName, SQLiteDatabase.class);
				// The migration method returns the version the database is now at
				oldVersion = Integer.parseInt(migrate.invoke(null, db).toString());
			} catch (NoSuchMethodException e) {
				String message = String.format("Database upgrade method upgradeToVersion%d(SQLiteDatabase) definition not found ", newVersion);
				Log.e(LOG_TAG, message, e);
				throw new RuntimeException(e);
			}
			catch (IllegalAccessException e) {
				String message = String.format("Database upgrade to version %d failed. The upgrade method is inaccessible ", newVersion);
				Log.e(LOG_TAG, message, e);
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				// The migration's own exception is unwrapped from the reflection wrapper and
				// rethrown as the cause, which also rolls back the upgrade transaction.
				throw new RuntimeException(e.getTargetException());
			}
		}
	}
}
