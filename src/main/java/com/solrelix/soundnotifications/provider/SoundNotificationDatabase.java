/*
 * Owns the SQLite schema behind the provider. onCreate runs one CREATE TABLE per table, and
 * onUpgrade drops all eight tables and calls onCreate. Any raise of DATABASE_VERSION therefore
 * discards every stored row, triggers included. Column names come from the contract interfaces, so
 * the SQL and callers' column constants stay in step. Each table pairs an INTEGER PRIMARY KEY _id
 * with a UNIQUE ... ON CONFLICT REPLACE rule, which decides whether a repeated insert adds a row
 * or overwrites one.
 */
package com.solrelix.soundnotifications.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SoundNotificationDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "soundnotification.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and runs onUpgrade when
     * this is higher. Raise it whenever a CREATE statement changes, or existing installs keep the
     * old schema.
     */
    private static final int DATABASE_VERSION = 24;

    /**
     * INSTALLED_JOIN_SUPPORTED is a FROM clause whose embedded WHERE drops supported apps with no
     * installed match. Example: supported packages a and b, with only b installed, give one row,
     * for b. Both tables have _id, app_name and app_package, so queries on the join must qualify
     * those columns with a table name.
     */
    public interface Tables {
        String TRIGGERS = "triggers";

        String APPS_CATEGORIES = "apps_categories";

        String SUPPORTED_APPS = "supported_apps";

        String INSTALLED_APPS = "installed_apps";

        String TRIGGERS_KEYS = "triggers_keys";

        String TRIGGER_EDIT = "trigger_edit";

        String TRIGGER_KEYS_EDIT = "trigger_keys_edit";

        String MELODIES = "melodies";

        // Tables combinations
        String INSTALLED_JOIN_SUPPORTED = SUPPORTED_APPS + " LEFT JOIN "
                + INSTALLED_APPS + " ON " + SUPPORTED_APPS + "."
                + SoundNotificationContract.SupportedAppsColumns.APP_PACKAGE + " = "
                + INSTALLED_APPS + "." + SoundNotificationContract.InstalledAppsColumns.APP_PACKAGE
                + " WHERE " + INSTALLED_APPS + "."
                + SoundNotificationContract.InstalledAppsColumns.APP_PACKAGE + " NOT NULL";
    }

    /**
     * Only _id is unique, so an insert with an existing _id replaces that row, while inserts
     * without one get a new _id. is_notify's BOOLEAN type has NUMERIC affinity in SQLite, so flags
     * are stored as 1 and 0.
     */
    private static final String CREATE_TRIGGERS_TABLE = "CREATE TABLE " + Tables.TRIGGERS + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.TriggersColumns.APP_NAME + " TEXT, "
            + SoundNotificationContract.TriggersColumns.APP_PACKAGE + " TEXT, "
            + SoundNotificationContract.TriggersColumns.APP_ICON + " TEXT, "
            + SoundNotificationContract.TriggersColumns.SOUND + " TEXT, "
            + SoundNotificationContract.TriggersColumns.SOUND_NAME + " TEXT, "
            + SoundNotificationContract.TriggersColumns.STATUS + " INTEGER, "
            + SoundNotificationContract.TriggersColumns.TRIGGER_NAME + " TEXT, "
            + SoundNotificationContract.TriggersColumns.IS_NOTIFY + " BOOLEAN, "
            + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)";

    /**
     * Uniqueness is on category_id: inserting category_id 3 twice leaves one row with the second
     * name. That row gets a new _id, because REPLACE deletes the old row first.
     */
    private static final String CREATE_APPS_CATEGORIES_TABLE = "CREATE TABLE " + Tables.APPS_CATEGORIES + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.AppsCategoriesColumns.CATEGORY_ID + " INTEGER, "
            + SoundNotificationContract.AppsCategoriesColumns.CATEGORY_NAME + " TEXT, "
            + "UNIQUE (" + SoundNotificationContract.AppsCategoriesColumns.CATEGORY_ID + ") ON CONFLICT REPLACE)";

    /**
     * Keyed by app_package, so reparsing the JSON replaces each supported app instead of
     * duplicating it; of two entries with one package, the later wins.
     */
    private static final String CREATE_SUPPORTED_APPS_TABLE = "CREATE TABLE " + Tables.SUPPORTED_APPS + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.SupportedAppsColumns.APP_ID + " INTEGER, "
            + SoundNotificationContract.SupportedAppsColumns.APP_CATEGORY_ID + " INTEGER, "
            + SoundNotificationContract.SupportedAppsColumns.APP_NAME + " TEXT, "
            + SoundNotificationContract.SupportedAppsColumns.APP_PACKAGE + " TEXT, "
            + "UNIQUE (" + SoundNotificationContract.SupportedAppsColumns.APP_PACKAGE + ") ON CONFLICT REPLACE)";

    /**
     * Also keyed by app_package, which is the column INSTALLED_JOIN_SUPPORTED matches on; repeated
     * scans replace rows rather than adding duplicates.
     */
    private static final String CREATE_INSTALLED_APPS_TABLE = "CREATE TABLE " + Tables.INSTALLED_APPS + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.InstalledAppsColumns.APP_NAME + " TEXT, "
            + SoundNotificationContract.InstalledAppsColumns.APP_PACKAGE + " TEXT, "
            + SoundNotificationContract.InstalledAppsColumns.APP_ICON + " TEXT, "
            + "UNIQUE (" + SoundNotificationContract.InstalledAppsColumns.APP_PACKAGE + ") ON CONFLICT REPLACE)";

    /**
     * Any number of rows may share a trigger_id, and the same key may appear twice for one
     * trigger.
     */
    private static final String CREATE_TRIGGERS_KEYS_TABLE = "CREATE TABLE " + Tables.TRIGGERS_KEYS + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.TriggersKeysColumns.TRIGGER_ID + " INTEGER, "
            + SoundNotificationContract.TriggersKeysColumns.TRIGGER_KEY + " TEXT, "
            + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)";

    private static final String CREATE_TRIGGER_EDIT_TABLE = "CREATE TABLE " + Tables.TRIGGER_EDIT + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.TriggerEditColumns.PARENT_TRIGGER_ID + " INTEGER, "
            + SoundNotificationContract.TriggerEditColumns.SOUND + " TEXT, "
            + SoundNotificationContract.TriggerEditColumns.SOUND_NAME + " TEXT, "
            + SoundNotificationContract.TriggerEditColumns.STATUS + " INTEGER, "
            + SoundNotificationContract.TriggerEditColumns.TRIGGER_NAME + " TEXT, "
            + SoundNotificationContract.TriggerEditColumns.IS_NOTIFY + " BOOLEAN, "
            + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)";

    /**
     * Here the pair is unique: inserting (5, "a") twice keeps one row, while (5, "b") adds a
     * second.
     */
    private static final String CREATE_TRIGGER_KEYS_EDIT_TABLE = "CREATE TABLE " + Tables.TRIGGER_KEYS_EDIT + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.TriggerKeysEditColumns.TRIGGER_ID + " INTEGER, "
            + SoundNotificationContract.TriggerKeysEditColumns.TRIGGER_KEY + " TEXT, "
            + "UNIQUE (" + SoundNotificationContract.TriggerKeysEditColumns.TRIGGER_ID + "," + SoundNotificationContract.TriggerKeysEditColumns.TRIGGER_KEY + ") ON CONFLICT REPLACE)";

    /**
     * Uniqueness on _id alone allows two melody rows with the same name.
     */
    private static final String CREATE_MELODIES_TABLE = "CREATE TABLE " + Tables.MELODIES + "("
            + BaseColumns._ID + " INTEGER PRIMARY KEY, "
            + SoundNotificationContract.MelodiesColumns.NAME + " TEXT, "
            + SoundNotificationContract.MelodiesColumns.PATH + " TEXT, "
            + "UNIQUE (" + BaseColumns._ID + ") ON CONFLICT REPLACE)";

    public SoundNotificationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TRIGGERS_TABLE);
        db.execSQL(CREATE_APPS_CATEGORIES_TABLE);
        db.execSQL(CREATE_SUPPORTED_APPS_TABLE);
        db.execSQL(CREATE_INSTALLED_APPS_TABLE);
        db.execSQL(CREATE_TRIGGERS_KEYS_TABLE);
        db.execSQL(CREATE_TRIGGER_EDIT_TABLE);
        db.execSQL(CREATE_TRIGGER_KEYS_EDIT_TABLE);
        db.execSQL(CREATE_MELODIES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop succeed even when that table is absent from the old file.
        Log.d("SN Database", "Updating database from v." + oldVersion + " to v." + newVersion);

        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIGGERS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.APPS_CATEGORIES);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.SUPPORTED_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.INSTALLED_APPS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIGGERS_KEYS);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIGGER_EDIT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRIGGER_KEYS_EDIT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MELODIES);

        // Create newest version of tables
        onCreate(db);
    }
}
