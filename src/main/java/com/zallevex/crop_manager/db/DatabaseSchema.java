/*
 * Central catalogue of SQLite table, column and index names for the crop manager database, plus
 * the current schema version. Each nested entry class groups the names for one table and inherits
 * _ID, uid, created_at and modified_at through CommonColumns. Tables that take part in sync also
 * inherit sync_status through SyncColumns. The migration code builds its CREATE TABLE and ALTER
 * TABLE statements from these constants, so renaming a value changes the SQL those statements
 * emit, while columns already created in an existing database keep their old names.
 */
package com.zallevex.crop_manager.db;

import android.provider.BaseColumns;

public class DatabaseSchema {
    /**
     * The private constructor keeps the class from being instantiated from outside; it only
     * carries constants and nested types.
     */
    private DatabaseSchema() {
    }

    /**
     * _ID comes from BaseColumns. In the tips and reminders migrations, _ID is an autoincrement
     * integer primary key and uid is a not-null UNIQUE varchar(255) with a named unique index.
     * Both timestamps are NOT NULL DEFAULT CURRENT_TIMESTAMP, and the SQL from
     * DatabaseHelper.createUpdatedAtTrigger is appended for the table.
     */
    public interface CommonColumns extends BaseColumns {
        String COLUMN_UID = "uid";
        String COLUMN_CREATED_AT = "created_at";
        String COLUMN_MODIFIED_AT = "modified_at";
    }

    /**
     * Only entries that implement this interface get a sync_status column; CommodityEntry and
     * TipEntry do not. In the reminders table the column is not null and defaults to
     * SyncStatus.NOT_SYNCED.name(), so a reminder inserted without a value starts as NOT_SYNCED.
     */
    public interface SyncColumns {
        String SYNC_STATUS = "sync_status";
    }

    /**
     * Equals the value returned by the last upgrade step, MigrationHelper.upgradeDbToVersion6. A
     * further schema change would need a step returning 7 along with raising this.
     */
    public static final int DATABASE_VERSION = 6;

    public static abstract class CommodityEntry implements CommonColumns {
        public static final String TABLE_NAME = "commodities";
        public static final String COLUMN_NAMESPACE = "namespace";
        public static final String COLUMN_MNEMONIC = "mnemonic";
        public static final String COLUMN_FULLNAME = "fullname";
        public static final String COLUMN_CUSIP = "cusip";
        public static final String COLUMN_SMALLEST_FRACTION = "fraction";
        public static final String COLUMN_QUOTE_FLAG = "quote_flag";
        public static final String COLUMN_LOCAL_SYMBOL = "local_symbol";

        /**
         * INDEX_UID values are used as the index name in CREATE UNIQUE INDEX, as in the tips and
         * reminders migrations. SQLite index names share one namespace per database, so each must
         * differ from all others.
         */
        public static final String INDEX_UID = "commodities_uid_index";
    }

    /**
     * upgradeDbToVersion5 adds SPECIFIC_TO_FIELD and FIELD_ID to an existing table, and
     * upgradeDbToVersion6 adds SPECIFIC_TO_PLANTING and PLANTING_ID. Both flags default to the
     * text 'NO'. FIELD_ID has no default, so rows that predate it read NULL there.
     */
    public static abstract class ExpenseEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "expenses";
        public static final String AMOUNT = "amount";
        public static final String NAME = "name";
        /**
         * The column is expense_category_id, while IncomeEntry stores its category under
         * income_category_id via the constant CATEGORY_ID. The two are not interchangeable.
         */
        public static final String EXPENSE_CATEGORY_ID = "expense_category_id";
        public static final String NOTES = "notes";
        public static final String TYPE = "type";
        public static final String RECEIPT_NUMBER = "receipt_number";
        public static final String DATE = "date";
        public static final String SPECIFIC_TO_FIELD = "specific_to_field";
        public static final String FIELD_ID = "field_id";
        public static final String SPECIFIC_TO_PLANTING = "specific_to_planting";
        public static final String PLANTING_ID = "planting_id";

        public static final String INDEX_UID = "expenses_uid_index";

    }

    public static abstract class ExpenseCategoryEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "expense_categories";
        public static final String NAME = "name";
        public static final String INDEX_UID = "expense_categories_uid_index";
    }

    public static abstract class IncomeCategoryEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "income_categories";
        public static final String NAME = "name";
        public static final String INDEX_UID = "income_categories_categories_uid_index";
    }

    /**
     * Mirrors ExpenseEntry and adds HARVEST_ID and CUSTOMER_NAME. upgradeDbToVersion5 adds
     * SPECIFIC_TO_FIELD ('NO'), FIELD_ID and CUSTOMER_NAME; upgradeDbToVersion6 adds
     * SPECIFIC_TO_PLANTING ('NO'), PLANTING_ID and HARVEST_ID.
     */
    public static abstract class IncomeEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "income";
        public static final String AMOUNT = "amount";
        public static final String NAME = "name";
        public static final String CATEGORY_ID = "income_category_id";
        public static final String NOTES = "notes";
        public static final String TYPE = "type";
        public static final String RECEIPT_NUMBER = "receipt_number";
        public static final String DATE = "date";
        public static final String SPECIFIC_TO_FIELD = "specific_to_field";
        public static final String FIELD_ID = "field_id";
        public static final String SPECIFIC_TO_PLANTING = "specific_to_planting";
        public static final String PLANTING_ID = "planting_id";
        public static final String HARVEST_ID = "harvest_id";
        public static final String CUSTOMER_NAME = "customer_name";

        public static final String INDEX_UID = "income_uid_index";
    }

    public static abstract class CropEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "crops";
        public static final String NAME = "name";
        public static final String HARVEST_UNIT = "harvest_unit";
        public static final String NOTES = "notes";

        public static final String INDEX_UID = "crops_uid_index";
    }

    public static abstract class CropVarietyEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "crop_varieties";
        public static final String NAME = "name";
        public static final String CROP_ID = "crop_id";
        public static final String FIELD_TYPE = "field_type";
        public static final String DAYS_TO_MATURITY = "days_to_maturity";
        public static final String HARVEST_WINDOW = "harvest_window";
        public static final String NOTES = "notes";
        public static final String LIGHT_PROFILE = "light_profile";

        public static final String INDEX_UID = "crop_varieties_uid_index";
    }

    public static abstract class FieldEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "fields";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String LIGHT_PROFILE = "light_profile";
        public static final String STATUS = "status";
        public static final String SIZE = "size";
        public static final String NOTES = "notes";

        public static final String INDEX_UID = "fields_uid_index";
    }

    /**
     * DISTANCE is added by upgradeDbToVersion6 as an integer defaulting to 0, so plantings stored
     * before that step read 0.
     */
    public static abstract class PlantingEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "plantings";
        public static final String FIELD_ID = "field_id";
        public static final String CROP_ID = "crop_id";
        public static final String DATE = "date";
        public static final String AMOUNT = "amount";
        public static final String SEED_TYPE = "seed_type";
        public static final String SEED_COMPANY = "seed_company";
        public static final String SEED_LOT_NUMBER = "seed_lot_number";
        public static final String NOTES = "notes";
        public static final String STATUS = "status";
        public static final String FIRST_HARVEST_DATE = "first_harvest_date";
        public static final String CROP_VARIETY_ID = "crop_variety_id";
        public static final String SEED_ORIGIN = "seed_origin";
        public static final String ESTIMATED_YIELD = "estimated_yield";
        public static final String PLANTED_FIELD_STATUS = "planted_field_status";
        public static final String DISTANCE = "distance";

        public static final String INDEX_UID = "plantings_uid_index";
    }

    /**
     * upgradeDbToVersion6 adds UNIT_COST, AMOUNT_REJECTED and AMOUNT_INCOME as integers defaulting
     * to 0, so harvests stored before that step read 0 in all three.
     */
    public static abstract class HarvestEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "harvests";
        public static final String DATE = "date";
        public static final String PLANTING_ID = "planting_id";
        public static final String AMOUNT = "amount";
        public static final String HARVEST_FINAL = "harvest_final";
        public static final String HARVEST_QUALITY = "harvest_quality";
        public static final String BATCH_NO = "batch_no";
        public static final String NOTES = "notes";
        public static final String UNIT_COST = "unit_cost";
        public static final String AMOUNT_REJECTED = "amount_rejected";
        public static final String AMOUNT_INCOME = "amount_income";

        public static final String INDEX_UID = "harvests_uid_index";
    }

    /**
     * PLAN_STATUS is added by upgradeDbToVersion6 with default 'DONE', so tasks stored before that
     * step read 'DONE'.
     */
    public static abstract class TaskEntry implements CommonColumns, SyncColumns {

        public static final String TABLE_NAME = "tasks";

        public static final String NAME = "name";
        public static final String FIELD_ID = "field_id";
        public static final String PLANTING_ID = "planting_id";
        public static final String DATE = "date";
        public static final String NOTES = "notes";
        public static final String PLAN_STATUS = "plan_status";
        public static final String SPECIFIC_TO_PLANTING = "specific_to_planting";

        public static final String INDEX_UID = "tasks_uid_index";
    }

    /**
     * PLAN_STATUS is handled as in TaskEntry: upgradeDbToVersion6 adds it with default 'DONE'.
     */
    public static abstract class TreatmentEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "treatments";
        public static final String NAME = "name";
        public static final String FIELD_ID = "field_id";
        public static final String PLANTING_ID = "planting_id";
        public static final String AMOUNT = "amount";
        public static final String DATE = "date";
        public static final String NOTES = "notes";
        public static final String TYPE = "type";
        public static final String PRODUCT_USED = "product_used";
        public static final String PLAN_STATUS = "plan_status";
        public static final String SPECIFIC_TO_PLANTING = "specific_to_planting";

        public static final String INDEX_UID = "treatments_uid_index";
    }

    /**
     * upgradeDbToVersion3 creates this table with DATE and TITLE not null, REPEAT_NO defaulting to
     * 1, and REPEAT and ACTIVE as BOOLEAN. NEXT_FIRE_TIME is added by upgradeDbToVersion4 as an
     * integer defaulting to 0.
     */
    public static abstract class ReminderEntry implements CommonColumns, SyncColumns {
        public static final String TABLE_NAME = "reminders";
        public static final String DATE = "date";
        public static final String TIME = "time";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String REPEAT = "repeat";
        public static final String REPEAT_NO = "repeat_no";
        public static final String REPEAT_TYPE = "repeat_type";
        public static final String ACTIVE = "active";
        public static final String NEXT_FIRE_TIME = "next_fire_time";

        public static final String INDEX_UID = "reminders_uid_index";
    }

    /**
     * upgradeDbToVersion2 creates this table. SEEN is a tinyint defaulting to 0, and there is no
     * sync_status because only CommonColumns is implemented.
     */
    public static abstract class TipEntry implements CommonColumns {
        public static final String TABLE_NAME = "tips";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_SEEN = "seen";

        public static final String INDEX_UID = "tips_uid_index";
    }
}
