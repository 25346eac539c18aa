/*
 * Defines and maintains the app's SQLite database, labgids.db, and publishes its table and column
 * names as constants for code that queries it. SQLiteOpenHelper calls onCreate when the file has
 * no tables yet and onUpgrade when the stored version is below DATABASE_VERSION. onCreate runs the
 * create statements. onUpgrade either steps a version 7 or 8 database forward or drops the tables
 * and calls onCreate again. fromJsonDate is a standalone helper that turns the server's date text
 * into a Date.
 */
package com.ixtadex.nvkc.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixtadex.nvkc.controllers.SharedPreferencesController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DbHelper extends SQLiteOpenHelper {
    // Database constants
    private static final String DATABASE_NAME = "labgids.db";
    /**
     * onUpgrade migrates in steps, 7 to 8 and 8 to 9, so a database of version 7 or 8 keeps its
     * data; any other old version wipes every table and resets preferences.
     */
    private static final int DATABASE_VERSION = 9;

    // Table names
    public static final String TABLE_PROVISION = "provision";
    public static final String TABLE_PROVISIONFOLDER = "provisionfolder";
    public static final String TABLE_PROVISIONINFORMATION = "provisioninformation";
    public static final String TABLE_PROVISIONREFERENCERANGE = "provisionreferencerange";
    public static final String TABLE_PROVISIONATTACHMENT = "provisionattachment";
    public static final String TABLE_PROVISIONVOLUMES = "provisionvolumes";
    public static final String TABLE_VIALS = "vials";
    public static final String TABLE_CONTACT = "contact";
    public static final String TABLE_CONTACTFOLDER = "contactfolder";
    public static final String TABLE_CONTACTINFORMATION = "contactinformation";
    /**
     * group is an SQL keyword, so the name is bracket-quoted. SQLite reads [group] as the
     * identifier group, and every statement built from this constant carries the quoting with it.
     */
    public static final String TABLE_GROUP = "[group]";
    public static final String TABLE_INFORMATION = "information";
    public static final String TABLE_INFORMATIONFOLDER = "informationfolder";
    public static final String TABLE_NEWS = "news";
    public static final String TABLE_NEWSFOLDER = "newsfolder";
    public static final String TABLE_MALFUNCTION = "malfunction";
    public static final String TABLE_PHONE = "phone";

    // Common columns
    public static final String COLUMN_ID = "_id";

    // Provision table columns
    public static final String COLUMN_PROVISIONID = "provisionid";
    public static final String COLUMN_PARAMETER = "parameter";
    public static final String COLUMN_FACTOR = "factor";
    public static final String COLUMN_FACTORLABEL = "factorlabel";
    public static final String COLUMN_DIFFERENCE = "difference";
    public static final String COLUMN_COLLECTIONCONDITIONS = "collection_conditions";
    public static final String COLUMN_VIALID = "vial_id";
    public static final String COLUMN_VIALTYPE = "vial_type";
    public static final String COLUMN_MATERIAL = "material";
    public static final String COLUMN_LOINC = "loinc";
    public static final String COLUMN_UID = "uid";
    /**
     * The stored column name differs from the constant's name, so SQL written elsewhere has to go
     * through the constant.
     */
    public static final String COLUMN_CAP_COLOR = "kleur_dop";
    public static final String COLUMN_VIAL_COLOR = "color_vial";


    // Provisionfolder table columns
    public static final String COLUMN_FOLDERID = "folderid";
    public static final String COLUMN_BLOCK = "block";
    public static final String COLUMN_PARENTID = "parentid";
    public static final String COLUMN_NAME = "name";

    // Provisioninformation table columns
    public static final String COLUMN_VALUE = "value";

    // Provisionattachment table columns
    public static final String COLUMN_URL = "url";

    // Provisionreferencerange table columns
    public static final String COLUMN_NOTE = "note";

    // Provisionvolumes table columns
    public static final String COLUMN_KEY = "keyvalue";
    /**
     * The stored names are keyvalue and ordervalue rather than the SQL keywords KEY and ORDER, so
     * statements need no quoting for them.
     */
    public static final String COLUMN_ORDER = "ordervalue";

    // Contact table columns
    public static final String COLUMN_CONTACTID = "contactid";
    public static final String COLUMN_EMAILADDRESS = "emailaddress";
    public static final String COLUMN_PHONE = "phone";
    public static final String COLUMN_IMAGE = "image";

    // Phone table columns
    public static final String COLUMN_PHONELAB = "phonelab";

    /**
     * These weekday names are prefixes. On their own they name no column; JOIN_OPEN or JOIN_CLOSED
     * is appended to form the phone table's columns.
     */
    public static final String COLUMN_MONDAY = "monday";
    public static final String COLUMN_TUESDAY = "tuesday";
    public static final String COLUMN_WEDNESDAY = "wednesday";
    public static final String COLUMN_THURSDAY = "thursday";
    public static final String COLUMN_FRIDAY = "friday";
    public static final String COLUMN_SATURDAY = "saturday";
    public static final String COLUMN_SUNDAY = "sunday";

    // Information, news and malfunction table columns
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_MESSAGE = "message";


    /**
     * The default block of 1 is kept both as text and as an int. The folder tables declare block
     * integer not null, so every folder row needs some value there.
     */
    public static final String DEFAULT_BLOCK_VALUE = "1";
    public static final int DEFAULT_BLOCK_INT_VALUE = 1;

    // SQL statements
    private static final String DATABASE_CREATE_CONTACT = "create table if not exists contact(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_IMAGE + " string, " + COLUMN_FOLDERID + " string, " + COLUMN_EMAILADDRESS + " string, " + COLUMN_CONTACTID + " string not null, " + COLUMN_NAME + " string not null, " + COLUMN_PHONE + " varchar(20));";
    private static final String DATABASE_CREATE_CONTACTFOLDER = "create table if not exists contactfolder(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BLOCK + " integer not null, " + COLUMN_FOLDERID + " string not null, " + COLUMN_PARENTID + " string, " + COLUMN_NAME + " string not null );";
    private static final String DATABASE_CREATE_CONTACTINFORMATION = "create table if not exists contactinformation(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_CONTACTID + " string not null, " + COLUMN_NAME + " string not null, " + COLUMN_VALUE + " string not null );";

    /**
     * ADD COLUMN appends a nullable column, so rows already in provision hold NULL there until
     * they are written again.
     */
    private static final String DATABASE_ALTER_PROVISION_COLLECTIONCONDITIONS = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_COLLECTIONCONDITIONS + " string;";
    private static final String DATABASE_ALTER_PROVISION_LOINC = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_LOINC + " string;";
    private static final String DATABASE_ALTER_PROVISION_UID = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_UID + " string;";
    private static final String DATABASE_ALTER_PROVISION_UID_INDEX = "CREATE INDEX provision_uid_index ON " + TABLE_PROVISION + " (" + COLUMN_UID + ");";
    private static final String DATABASE_ALTER_PROVISION_VIALID = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_VIALID + " string;";
    private static final String DATABASE_ALTER_PROVISION_VIALTYPE = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_VIALTYPE + " string;";
    private static final String DATABASE_ALTER_PROVISION_MATERIAL = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_MATERIAL + " string;";
    private static final String DATABASE_ALTER_PROVISION_CAP_COLOR = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_CAP_COLOR + " integer;";
    private static final String DATABASE_ALTER_PROVISION_VIAL_COLOR = "ALTER TABLE " + TABLE_PROVISION + " ADD COLUMN " + COLUMN_VIAL_COLOR + " integer;";


    /**
     * Contains every column the ALTER statements above add, so a freshly created provision table
     * needs no migration step.
     */
    private static final String DATABASE_CREATE_PROVISION = "create table if not exists " + TABLE_PROVISION + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_FOLDERID + " string, " + COLUMN_FACTOR + " real, " + COLUMN_FACTORLABEL + " string, " + COLUMN_PROVISIONID + " string not null, " + COLUMN_PARAMETER + " string not null, " + COLUMN_CAP_COLOR + " integer, " + COLUMN_UID + " string, " + COLUMN_LOINC + " string, " + COLUMN_VIALID + " string, " + COLUMN_VIALTYPE + " string, " + COLUMN_MATERIAL + " string, " + COLUMN_COLLECTIONCONDITIONS + " string, " + COLUMN_DIFFERENCE + " real,"+COLUMN_VIAL_COLOR+" string );";
    private static final String DATABASE_CREATE_PROVISIONATTACHMENT = "create table if not exists " + TABLE_PROVISIONATTACHMENT + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PROVISIONID + " string not null, " + COLUMN_NAME + " string not null, " + COLUMN_URL + " string not null );";
    /**
     * Folder rows require a folderid but may leave parentid empty. The information, news and
     * contact folder tables repeat this exact shape.
     */
    private static final String DATABASE_CREATE_PROVISIONFOLDER = "create table if not exists " + TABLE_PROVISIONFOLDER + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BLOCK + " integer not null, " + COLUMN_FOLDERID + " string not null, " + COLUMN_PARENTID + " string, " + COLUMN_NAME + " string not null );";
    private static final String DATABASE_CREATE_PROVISIONINFORMATION = "create table if not exists " + TABLE_PROVISIONINFORMATION + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PROVISIONID + " string not null, " + COLUMN_NAME + " string not null, " + COLUMN_VALUE + " string not null );";
    private static final String DATABASE_CREATE_PROVISIONREFERENCERANGE = "create table if not exists " + TABLE_PROVISIONREFERENCERANGE + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PROVISIONID + " string not null, " + COLUMN_NOTE + " string, " + COLUMN_VALUE + " string not null );";
    private static final String DATABASE_CREATE_PROVISIONVOLUMES = "create table if not exists " + TABLE_PROVISIONVOLUMES + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_PROVISIONID + " string not null, " + COLUMN_KEY + " string not null, " + COLUMN_VALUE + " string not null, " + COLUMN_ORDER + " integer );";
    private static final String DATABASE_CREATE_VIALS = "create table if not exists " + TABLE_VIALS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_VIALID + " string, " + COLUMN_VIALTYPE + " string, " + COLUMN_NAME + " string, " + COLUMN_IMAGE + " string);";

    private static final String DATABASE_CREATE_INFORMATION = "create table if not exists " + TABLE_INFORMATION + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_FOLDERID + " string, " + COLUMN_TITLE + " string not null, " + COLUMN_DATE + " string, " + COLUMN_MESSAGE + " string not null );";
    private static final String DATABASE_CREATE_INFORMATIONFOLDER = "create table if not exists " + TABLE_INFORMATIONFOLDER + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BLOCK + " integer not null, " + COLUMN_FOLDERID + " string not null, " + COLUMN_PARENTID + " string, " + COLUMN_NAME + " string not null );";
    private static final String DATABASE_CREATE_NEWS = "create table if not exists " + TABLE_NEWS + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_FOLDERID + " string, " + COLUMN_TITLE + " string not null, " + COLUMN_DATE + " string, " + COLUMN_MESSAGE + " string not null );";
    private static final String DATABASE_CREATE_NEWSFOLDER = "create table if not exists " + TABLE_NEWSFOLDER + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_BLOCK + " integer not null, " + COLUMN_FOLDERID + " string not null, " + COLUMN_PARENTID + " string, " + COLUMN_NAME + " string not null );";
    /**
     * Malfunction rows, unlike information and news rows, have no folderid column.
     */
    private static final String DATABASE_CREATE_MALFUNCTION = "create table if not exists " + TABLE_MALFUNCTION + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TITLE + " string not null, " + COLUMN_DATE + " string, " + COLUMN_MESSAGE + " string not null );";

    /**
     * Here _id is a string primary key with no autoincrement, so each insert must supply its own
     * id. A duplicate id violates the key and the insert fails.
     */
    private static final String DATABASE_CREATE_GROUP = "create table if not exists " + TABLE_GROUP + "(" + COLUMN_ID + " string primary key, " + COLUMN_NAME + " string not null);";

    /**
     * Suffixes appended to a phone or weekday prefix to build the phone table's column names. For
     * example, monday plus open gives mondayopen, and phone plus closed gives phoneclosed. Readers
     * of the table must build names the same way.
     */
    public static final String JOIN_OPEN = "open";
    public static final String JOIN_CLOSED = "closed";

    private static final String DATABASE_CREATE_PHONE = "create table if not exists " + TABLE_PHONE + "("
            + COLUMN_ID + " string primary key, " + COLUMN_NAME + " string not null, " + COLUMN_PHONELAB + " varchar(20), "
            + COLUMN_PHONE + JOIN_OPEN + " varchar(20), " + COLUMN_PHONE + JOIN_CLOSED + " varchar(20), "
            + COLUMN_MONDAY + JOIN_OPEN + " string, " + COLUMN_MONDAY + JOIN_CLOSED + " string, "
            + COLUMN_TUESDAY + JOIN_OPEN + " string, " + COLUMN_TUESDAY + JOIN_CLOSED + " string, "
            + COLUMN_WEDNESDAY + JOIN_OPEN + " string, " + COLUMN_WEDNESDAY + JOIN_CLOSED + " string, "
            + COLUMN_THURSDAY + JOIN_OPEN + " string, " + COLUMN_THURSDAY + JOIN_CLOSED + " string, "
            + COLUMN_FRIDAY + JOIN_OPEN + " string, " + COLUMN_FRIDAY + JOIN_CLOSED + " string, "
            + COLUMN_SATURDAY + JOIN_OPEN + " string, " + COLUMN_SATURDAY + JOIN_CLOSED + " string, "
            + COLUMN_SUNDAY + JOIN_OPEN + " string, " + COLUMN_SUNDAY + JOIN_CLOSED + " string );";


    /**
     * SQLiteOpenHelper opens the file lazily. onCreate or onUpgrade runs on the first
     * getReadableDatabase or getWritableDatabase call, not here.
     */
    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // No table references another, so these statements have no required order. onUpgrade also
        // calls this method to rebuild after dropTables.
        database.execSQL(DATABASE_CREATE_CONTACT);
        database.execSQL(DATABASE_CREATE_CONTACTFOLDER);
        database.execSQL(DATABASE_CREATE_CONTACTINFORMATION);
        database.execSQL(DATABASE_CREATE_PROVISION);

        database.execSQL(DATABASE_CREATE_PROVISIONATTACHMENT);
        database.execSQL(DATABASE_CREATE_PROVISIONFOLDER);
        database.execSQL(DATABASE_CREATE_PROVISIONINFORMATION);
        database.execSQL(DATABASE_CREATE_PROVISIONREFERENCERANGE);
        database.execSQL(DATABASE_CREATE_PROVISIONVOLUMES);
        database.execSQL(DATABASE_CREATE_VIALS);
        database.execSQL(DATABASE_CREATE_INFORMATION);
        database.execSQL(DATABASE_CREATE_INFORMATIONFOLDER);
        database.execSQL(DATABASE_CREATE_NEWS);
        database.execSQL(DATABASE_CREATE_NEWSFOLDER);
        database.execSQL(DATABASE_CREATE_MALFUNCTION);
        database.execSQL(DATABASE_CREATE_GROUP);

        database.execSQL(DATABASE_CREATE_PHONE);
    }

    /**
     * Drops the same seventeen tables onCreate creates, so a following onCreate starts from empty
     * tables. IF EXISTS keeps it from failing on a database where some tables were never made.
     */
    private void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTFOLDER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTINFORMATION);

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISION);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONATTACHMENT);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONFOLDER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONINFORMATION);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONREFERENCERANGE);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONVOLUMES);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_VIALS);

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_INFORMATION);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_INFORMATIONFOLDER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWSFOLDER);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_MALFUNCTION);
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);

        database.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records newVersion only when it returns
     * normally, so a statement that throws rolls the whole migration back.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v("DB", "Upgrading database");
        // The steps run one after another, so 7 goes through 8 to 9 and keeps its data like 8
        // does; any version without a step here is re-created.
        int version = oldVersion;
        // Example: with oldVersion 7 and newVersion 9, this step adds vial_color and moves version
        // to 8, then the next block rebuilds the provision tables and reaches 9.
        if (version == 7 && newVersion >= 8) {
            database.execSQL(DATABASE_ALTER_PROVISION_VIAL_COLOR);
            version = 8;
        }
        if (version == 8 && newVersion >= 9) {
            // Only the six provision tables are rebuilt. Contact, vials, information, news,
            // malfunction, group and phone rows survive this step.
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISION);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONATTACHMENT);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONFOLDER);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONINFORMATION);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONREFERENCERANGE);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_PROVISIONVOLUMES);
            database.execSQL(DATABASE_CREATE_PROVISION);

            database.execSQL(DATABASE_CREATE_PROVISIONATTACHMENT);
            database.execSQL(DATABASE_CREATE_PROVISIONFOLDER);
            database.execSQL(DATABASE_CREATE_PROVISIONINFORMATION);
            database.execSQL(DATABASE_CREATE_PROVISIONREFERENCERANGE);
            database.execSQL(DATABASE_CREATE_PROVISIONVOLUMES);
            version = 9;
        }
        // version differs from oldVersion only if a step ran. For example, oldVersion 6 leaves
        // version at 6 and takes the else branch, wiping everything.
        if (version != oldVersion && version == newVersion) {
            // The new provision columns (and after 8 to 9 the emptied provision tables) are filled
            // by the next sync, which this invalid version forces.
            SharedPreferencesController.setReferentiesVersie("invalid");  // force update
        } else {
            // re-create database
            dropTables(database);
            SharedPreferencesController.reset();
            onCreate(database);
        }
    }

    /**
     * Returns null when the text does not match the pattern, after logging the ParseException
     * under the caller's tag.
     */
    public static Date fromJsonDate(String tag, String json) {
        // Date needs to be in the following format: 2013-09-19T14:59:36.7024675+02:00
        // SimpleDateFormat reads the fraction as a count of milliseconds, so only its first three
        // digits are parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
        Date date = null;
        try {
            // Example: .7024675 matches as .702 followed by 4675, leaving
            // 2013-09-19T14:59:36.702+02:00. A fraction of exactly three digits does not match and
            // passes through unchanged.
            date = sdf.parse(json.replaceFirst("(\\.\\d{3})\\d+", "$1"));

        } catch (ParseException parseException) {
            Log.e(tag, parseException.toString());
        }
        return date;
    }
}
