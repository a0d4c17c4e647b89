/*
 * Defines the SQLite schema for the app's local store: a MainMenu table, table and field
 * definitions (App_Tables, App_fields), field values (App_data), view buttons, sync options and a
 * list of offline URLs. The public column constants let other classes build queries and
 * ContentValues with the same names the CREATE statements use. SQLiteOpenHelper calls onCreate
 * when the database file does not exist yet, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. An upgrade drops all seven tables and recreates them empty, so any version
 * bump discards every stored row.
 */
package messe.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {
	
	public static final String TABLE_MAINMENU = "MainMenu";
	
	public static final String TABLE_OFFLINEURLS = "OfflineUrls";
	/**
	 * Primary key of MainMenu and also of OfflineUrls, whose CREATE statement uses this constant
	 * rather than COLUMN_OFFLINEURLSID; both hold "_id", the column name Android's CursorAdapter
	 * classes require.
	 */
	public static final String COLUMN_ID = "_id";
	
	/**
	 * Same string as COLUMN_ID, so queries on OfflineUrls work with either constant; changing one
	 * without the other would make them disagree with the created table.
	 */
	public static final String COLUMN_OFFLINEURLSID = "_id";
	public static final String COLUMN_OFFLINEURLSURL = "url";
	
	public static final String COLUMN_EXTERNALID = "externalid";
	public static final String COLUMN_DATECHANGED = "datechanged";
	public static final String COLUMN_LABELCOLOR = "labelcolor";
	public static final String COLUMN_LABELFONT = "labelfont";
	public static final String COLUMN_LABELPOSITION = "labelposition";
	public static final String COLUMN_LABELPOSITIONX = "labelpositionx";
	public static final String COLUMN_LABELSHOW = "labelshow";
	public static final String COLUMN_LABELSIZE = "labelsize";
	public static final String COLUMN_NAME = "name";
	/**
	 * Declared as int in MainMenu, unlike most columns there, which are text; sort is the only
	 * other int column.
	 */
	public static final String COLUMN_PARENT = "parent";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_PICTURE = "picture";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_SOURCE = "source";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_THEME = "theme";
	
	public static final String TABLE_APP_TABLES = "App_Tables";
	
	public static final String COLUMN_APP_TABLESID = "_id";
	public static final String COLUMN_APP_TABLESCANCREATE = "cancreate";
	public static final String COLUMN_APP_TABLESCANDELETE = "candelete";
	public static final String COLUMN_APP_TABLESCANEDIT = "canedit";
	public static final String COLUMN_APP_TABLESFILTER = "filter";
	public static final String COLUMN_APP_TABLESMAPFILTER = "mapfilter";
	public static final String COLUMN_APP_TABLESSORTBY = "sortby";
	public static final String COLUMN_APP_TABLESTABLE_NAME = "table_name";
	public static final String COLUMN_APP_TABLESUSINGTABLEHEADERS = "usingtableheaders";
	
	public static final String TABLE_APP_FIELDS = "App_fields";
	
	public static final String COLUMN_APP_FIELDSID = "_id";
	public static final String COLUMN_APP_FIELDSTABLE_ID = "table_id";
	public static final String COLUMN_APP_FIELDSCANCREATE = "cancreate";
	public static final String COLUMN_APP_FIELDSCANEDIT = "canedit";
	public static final String COLUMN_APP_FIELDSFIELD_NAME = "field_name";
	public static final String COLUMN_APP_FIELDSHEADER = "header";
	public static final String COLUMN_APP_FIELDSHEIGHT = "height";
	public static final String COLUMN_APP_FIELDSINPUTTYPE = "inputtype";
	/**
	 * Spelled as it stands in the created table; a rename must also match existing database files,
	 * which only an upgrade recreates.
	 */
	public static final String COLUMN_APP_FIELDSISINDENTIFIER = "isindentifier";
	public static final String COLUMN_APP_FIELDSLISTHEADERWIDTH = "listheaderwidth";
	public static final String COLUMN_APP_FIELDSMAXLENGTH = "maxlength";
	public static final String COLUMN_APP_FIELDSORDER = "fieldorder";
	public static final String COLUMN_APP_FIELDSPOSITIONX = "positionx";
	public static final String COLUMN_APP_FIELDSPOSITIONY = "positiony";
	public static final String COLUMN_APP_FIELDSREADONLY = "readonly";
	public static final String COLUMN_APP_FIELDSREQUIRED = "required";
	public static final String COLUMN_APP_FIELDSSHOWINLIST = "showinlist";
	public static final String COLUMN_APP_FIELDSSORT_NR = "sort_nr";
	public static final String COLUMN_APP_FIELDSTOOLTIP = "tooltip";
	public static final String COLUMN_APP_FIELDSTYPE = "type";
	public static final String COLUMN_APP_FIELDSTYPE_NAME = "type_name";
	public static final String COLUMN_APP_FIELDSVALIDATION = "validation";
	public static final String COLUMN_APP_FIELDSWIDTH = "width";
	
	/**
	 * App_data has no _id column; each row is identified by the combination of table_id, field_id
	 * and group_id.
	 */
	public static final String TABLE_APP_DATA = "App_data";
	
	public static final String COLUMN_APP_DATADELSERVER = "delserver";
	public static final String COLUMN_APP_DATAFIELD_ID = "field_id";
	public static final String COLUMN_APP_DATAFIELD_VALUE = "field_value";
	public static final String COLUMN_APP_DATAGROUP_ID = "group_id";
	public static final String COLUMN_APP_DATASOURCE = "source";
	public static final String COLUMN_APP_DATASYNCTIME = "synctime";
	public static final String COLUMN_APP_DATATABLE_ID = "table_id";
	
	public static final String TABLE_APP_TABLES_VIEW_BUTTONS = "App_Tables_View_Buttons";
	
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSID = "_id";
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSORDERNUM = "ordernum";
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSSOURCE = "source";
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSTABLEID = "tableid";
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSTEXT = "text";
	public static final String COLUMN_APP_TABLES_VIEW_BUTTONSTYPEID = "typeid";

	public static final String TABLE_SYNCOPTIONS = "SyncOptions";

	public static final String COLUMN_SYNCOPTIONSID = "_id";
	public static final String COLUMN_SYNCOPTIONSCHANGED = "changed";
	public static final String COLUMN_SYNCOPTIONSCHANGEDTIME = "changedtime";
	public static final String COLUMN_SYNCOPTIONSIPADCHANGEDTIME = "ipadchangedtime";
	public static final String COLUMN_SYNCOPTIONSNAME = "name";
	public static final String COLUMN_SYNCOPTIONSTABLECOL = "tablecol";

	
	/**
	 * Name of the database file; changing it makes the helper create a new, empty file and leaves
	 * the old one in place.
	 */
	private static final String DATABASE_NAME = "Messe_app4.db";
	/**
	 * SQLiteOpenHelper stores this number in the file; raising it runs onUpgrade, which wipes all
	 * tables, and lowering it reaches the default onDowngrade, which throws.
	 */
	private static final int DATABASE_VERSION = 2;


	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_MAINMENU + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_EXTERNALID + " text,"
			+ COLUMN_DATECHANGED + " text,"
			+ COLUMN_LABELCOLOR + " text, "
			+ COLUMN_LABELFONT + " text, "
			+ COLUMN_LABELPOSITION + " text,"
			+ COLUMN_LABELPOSITIONX + " text,"
			+ COLUMN_LABELSHOW + " text,"
			+ COLUMN_LABELSIZE + " text,"
			+ COLUMN_NAME + " text,"
			+ COLUMN_PARENT + " int,"
			+ COLUMN_PASSWORD + " text,"
			+ COLUMN_PICTURE + " text," 
			+ COLUMN_SORT + " int,"
			+ COLUMN_SOURCE + " text,"
			+ COLUMN_TYPE + " text," 
			+ COLUMN_THEME + " text"
			+ ");";
	
	/**
	 * Without autoincrement, _id is an alias for SQLite's rowid: an explicit id can be inserted,
	 * and an omitted one gets the largest existing id plus one. SQLite has no real BOOLEAN type,
	 * so these columns take numeric affinity and usually hold 0 or 1.
	 */
	private static final String DATABASE_APP_TABLES = "create table "
			+ TABLE_APP_TABLES + "(" + COLUMN_APP_TABLESID + " integer primary key,"
			+ COLUMN_APP_TABLESCANCREATE + " BOOLEAN,"
			+ COLUMN_APP_TABLESCANDELETE + " BOOLEAN,"
			+ COLUMN_APP_TABLESCANEDIT + " BOOLEAN,"
			+ COLUMN_APP_TABLESFILTER + " text,"
			+ COLUMN_APP_TABLESMAPFILTER + " text," 
			+ COLUMN_APP_TABLESSORTBY + " text,"
			+ COLUMN_APP_TABLESTABLE_NAME + " text," 
			+ COLUMN_APP_TABLESUSINGTABLEHEADERS + " BOOLEAN"
			+ ");";
	
	/**
	 * Column order here differs from the constant order above; inserts and queries by column name
	 * are unaffected.
	 */
	private static final String DATABASE_APP_FIELDS = "create table "
			+ TABLE_APP_FIELDS + "(" + COLUMN_APP_FIELDSID + " integer primary key,"
			+ COLUMN_APP_FIELDSCANCREATE + " BOOLEAN,"
			+ COLUMN_APP_FIELDSCANEDIT + " BOOLEAN,"
			+ COLUMN_APP_FIELDSFIELD_NAME + " text,"
			+ COLUMN_APP_FIELDSHEADER + " text,"
			+ COLUMN_APP_FIELDSHEIGHT + " integer,"
			+ COLUMN_APP_FIELDSINPUTTYPE + " text,"
			+ COLUMN_APP_FIELDSISINDENTIFIER + " BOOLEAN,"
			+ COLUMN_APP_FIELDSLISTHEADERWIDTH + " integer,"
			+ COLUMN_APP_FIELDSMAXLENGTH + " integer,"
			+ COLUMN_APP_FIELDSORDER + " integer,"
			+ COLUMN_APP_FIELDSPOSITIONX + " integer,"
			+ COLUMN_APP_FIELDSPOSITIONY + " integer,"
			+ COLUMN_APP_FIELDSREADONLY + " BOOLEAN,"
			+ COLUMN_APP_FIELDSREQUIRED + " BOOLEAN,"
			+ COLUMN_APP_FIELDSSHOWINLIST + " BOOLEAN,"
			+ COLUMN_APP_FIELDSSORT_NR + " integer,"
			+ COLUMN_APP_FIELDSTABLE_ID + " integer,"
			+ COLUMN_APP_FIELDSTOOLTIP + " text,"
			+ COLUMN_APP_FIELDSTYPE + " text,"
			+ COLUMN_APP_FIELDSTYPE_NAME + " text,"
			+ COLUMN_APP_FIELDSVALIDATION + " text,"
			+ COLUMN_APP_FIELDSWIDTH + " integer"
			+ ");";
	
	/**
	 * The composite key names table_id, field_id and group_id as literals, so renaming those
	 * constants requires editing this clause too. Words such as "key" after a column type are read
	 * by SQLite as part of the type name; uniqueness comes only from the PRIMARY KEY clause, so
	 * inserting the same triple twice fails unless a conflict strategy is given. group_id is text
	 * while the other two key columns are integers.
	 */
	private static final String DATABASE_APP_DATA = "create table "
			+ TABLE_APP_DATA + "( " + COLUMN_APP_DATADELSERVER + " text,"
			+ COLUMN_APP_DATAFIELD_ID + " integer key,"
			+ COLUMN_APP_DATAFIELD_VALUE + " text,"
			+ COLUMN_APP_DATAGROUP_ID + " text key,"
			+ COLUMN_APP_DATASOURCE + " text,"
			+ COLUMN_APP_DATASYNCTIME + " datetime,"
			+ COLUMN_APP_DATATABLE_ID + " integer key,"
			+ "PRIMARY KEY (table_id, field_id, group_id)"
			+ ");";
	
	private static final String DATABASE_APP_TABLES_VIEW_BUTTONS = "create table "
			+ TABLE_APP_TABLES_VIEW_BUTTONS + "(" + COLUMN_APP_TABLES_VIEW_BUTTONSID + " integer primary key, "
			+ COLUMN_APP_TABLES_VIEW_BUTTONSORDERNUM + " integer,"
			+ COLUMN_APP_TABLES_VIEW_BUTTONSSOURCE + " text,"
			+ COLUMN_APP_TABLES_VIEW_BUTTONSTABLEID + " integer,"
			+ COLUMN_APP_TABLES_VIEW_BUTTONSTEXT + " text,"
			+ COLUMN_APP_TABLES_VIEW_BUTTONSTYPEID + " integer"
			+ ");";


	/**
	 * changed is a BOOLEAN flag, and the two datetime columns take numeric affinity, so date
	 * strings stay text unless they read as numbers.
	 */
	private static final String DATABASE_SYNCOPTIONS = "create table "
			+ TABLE_SYNCOPTIONS + "(" + COLUMN_SYNCOPTIONSID + " integer primary key, "
			+ COLUMN_SYNCOPTIONSCHANGED + " BOOLEAN,"
			+ COLUMN_SYNCOPTIONSCHANGEDTIME + " datetime,"
			+ COLUMN_SYNCOPTIONSIPADCHANGEDTIME + " datetime,"
			+ COLUMN_SYNCOPTIONSNAME + " text,"
			+ COLUMN_SYNCOPTIONSTABLECOL + " text"
			+ ");";

	/**
	 * AUTOINCREMENT keeps ids from being reused after deletes; SQLite tracks the highest id handed
	 * out in its sqlite_sequence table.
	 */
	private static final String DATABASE_OFFLINEURLS = "create table "
			+ TABLE_OFFLINEURLS + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_OFFLINEURLSURL + " text"
			+ ");";
	
	
	/**
	 * A null cursor factory selects the default cursors; the file is not opened or created until
	 * getWritableDatabase or getReadableDatabase is first called.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	/**
	 * SQLiteOpenHelper runs this inside a transaction, so if any statement throws, none of the
	 * tables remain and the next open tries again.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_APP_TABLES);
		database.execSQL(DATABASE_APP_FIELDS);
		database.execSQL(DATABASE_APP_DATA);
		database.execSQL(DATABASE_APP_TABLES_VIEW_BUTTONS);
		database.execSQL(DATABASE_SYNCOPTIONS);

		database.execSQL(DATABASE_OFFLINEURLS);
	}
	
	/**
	 * Every table created in onCreate has to be dropped here as well, because onCreate uses plain
	 * "create table" and would fail on a table that still exists. IF EXISTS keeps the drops from
	 * failing when a table is absent, and the order does not matter because no foreign keys link
	 * the tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAINMENU);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_FIELDS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_TABLES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_TABLES_VIEW_BUTTONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNCOPTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINEURLS);
		// Recreates the schema with the same statements as a fresh install, leaving every table
		// empty.
		onCreate(db);
	}
}
