/*
 * Reads and writes rows of the SyncOptions table in the local SQLite database, converting between
 * table rows and AppSyncOptionsRow objects. The constructor only creates the helper; open must run
 * before any other method, since each one uses the database field it sets, and close releases it.
 * Both timestamps are stored as text in the pattern yyyy-MM-dd HH:mm:ss and parsed back when rows
 * are read. Every read goes through cursorToAppSyncOptionsRow, which depends on the column order
 * of allColumns.
 */
package messe.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppSyncOptionsDataSource 
{
	  // Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * Order is fixed: cursorToAppSyncOptionsRow reads by position, so index 2 must stay
	   * changedtime and 3 ipadchangedtime; inserting or moving a column shifts every later read.
	   */
	  private String[] allColumns = { "_id", 
			  "changed", 
			  "changedtime", 
			  "ipadchangedtime", 
			  "name", 
			  "tablecol"};

	//Constructor
	public AppSyncOptionsDataSource(Context context) 
	{
	    dbHelper = new MySQLiteHelper(context);
	}
	  
	//Open Database
	public void open() throws SQLException 
	{
	    database = dbHelper.getWritableDatabase();
	}
	
	//Close Database
	public void close() 
	{
	    dbHelper.close();
	}
	
	//Create Sync Option Row
	public AppSyncOptionsRow CreateAppSyncOptionsRow(AppSyncOptionsRow AppSyncOptions)
	{
	    // The caller's id is written as _id, and both dates must be set because they are formatted
	    // before the insert. The pattern keeps seconds and drops milliseconds, so a time read back
	    // can differ from the original by under a second.
	    ContentValues values = new ContentValues();
	    values.put("_id", AppSyncOptions.getId());
	    values.put("changed", AppSyncOptions.getChanged());
	    SimpleDateFormat theDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String theStringDate = theDate.format(AppSyncOptions.getChangedtime());
	    values.put("changedtime", theStringDate);
	    theDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    theStringDate = theDate.format(AppSyncOptions.getIpadchangedtime());
	    values.put("ipadchangedtime", theStringDate);
	    values.put("name", AppSyncOptions.getName());
	    values.put("tablecol", AppSyncOptions.getTablecol());
	    
	    // insert returns -1 on failure; the query by _id then finds no row and reading the empty
	    // cursor throws, so a failed insert shows up as an exception rather than a null result.
	    long insertId = database.insert("SyncOptions", null, values);
	    
	    Cursor cursor = database.query("SyncOptions", allColumns, "_id = " + insertId, null, null, null, null);
	    
	    cursor.moveToFirst();
	    AppSyncOptionsRow newAppSyncOptionsRow = cursorToAppSyncOptionsRow(cursor);
	    cursor.close();
	    
	    return newAppSyncOptionsRow;
	}
	
	//Remove all Sync Option Rows
	public void deleteAllAppSyncOptionsRow() 
	{
		// The where clause 1 matches every row; unlike null it also makes delete return the count
		// of removed rows, which is not used here.
		database.delete("SyncOptions", "1", null);
	}
	
	//Remove the selected Sync Option Row
	public void deleteAppSyncOptionsRow(AppSyncOptionsRow AppSyncOptions) 
	{
		long id = AppSyncOptions.getId();
		database.delete("SyncOptions", "_id = " + id, null);
	}
	
	//Select all Sync Option Rows and return a ArrayList
	public ArrayList<AppSyncOptionsRow> getAllAppSyncOptionsRow() 
	{
		ArrayList<AppSyncOptionsRow> AppSyncOptionsRow_items = new ArrayList<AppSyncOptionsRow> ();
		
		Cursor cursor = database.query("SyncOptions", allColumns, null, null, null, null, "_id ASC");
		 
        try 
        {
        	cursor.moveToFirst();
 
        	while (cursor.isAfterLast() == false) 
        	{
        		AppSyncOptionsRow AppSyncOptionsRow_Item = cursorToAppSyncOptionsRow(cursor);
        		AppSyncOptionsRow_items.add(AppSyncOptionsRow_Item);
	            cursor.moveToNext();
	        }
	        // make sure to close the cursor
	        return AppSyncOptionsRow_items;
        } 
        finally 
        {
        	cursor.close();
        }
	}
	
	//Walk all Sync Option Rows and return the last one
	public AppSyncOptionsRow getAppSyncOptionsRow(int itemid) 
	{
		// Starts from a blank row, so an empty table returns a row with id 0 and null fields
		// rather than null; otherwise each pass overwrites it and the row with the highest _id is
		// returned.
		AppSyncOptionsRow AppSyncOptionsRow_Item = new AppSyncOptionsRow();
		
		Cursor cursor = database.query("SyncOptions", allColumns, null, null, null, null, "_id ASC");
		 
        try 
        {
        	cursor.moveToFirst();
 
        	while (cursor.isAfterLast() == false) 
        	{
        		AppSyncOptionsRow_Item = cursorToAppSyncOptionsRow(cursor);	            
        		cursor.moveToNext();
        	}
	        // make sure to close the cursor
	        return AppSyncOptionsRow_Item;
        } 
        finally 
        {
        	cursor.close();
        }
	}

	//Select the position and put them in the object
	private AppSyncOptionsRow cursorToAppSyncOptionsRow(Cursor cursor) 
	{
	    AppSyncOptionsRow AppSyncOptionsRow_Item = new AppSyncOptionsRow();
    	AppSyncOptionsRow_Item.setId(cursor.getLong(0));
    	AppSyncOptionsRow_Item.setChanged(cursor.getInt(1) > 0);
    	AppSyncOptionsRow_Item.setName(cursor.getString(4));
    	AppSyncOptionsRow_Item.setTablecol(cursor.getString(5));
	    SimpleDateFormat theDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date changedtime = null;
	    Date ipadchangedtime = null;
	    String theStringDate = cursor.getString(2);
	    // If changedtime fails to parse, the second parse is skipped and both dates stay null; if
	    // only ipadchangedtime fails, changedtime is kept.
	    try {
			changedtime = theDate.parse(theStringDate);
			theStringDate = cursor.getString(3);
			ipadchangedtime = theDate.parse(theStringDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    AppSyncOptionsRow_Item.setChangedtime(changedtime);
	    AppSyncOptionsRow_Item.setIpadchangedtime(ipadchangedtime);

	    return AppSyncOptionsRow_Item;
	}
}
