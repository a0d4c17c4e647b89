/*
 * Reads and writes rows of the App_Tables table in the local SQLite database as AppTableRow
 * objects. open must run before any other method, because each one uses the database field it
 * sets, and close releases it. Inserts read the new row back, and every read goes through
 * cursorToAppTableRow, which reads columns by position.
 */
package messe.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AppTableDataSource 
{
	  // Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * Order matters: cursorToAppTableRow reads index 0 as _id through index 8 as
	   * usingtableheaders, so columns must stay in this order.
	   */
	  private String[] allColumns = { 
			  "_id", 
			  "cancreate",     
			  "candelete",   
			  "canedit",  
			  "filter",     
			  "mapfilter",  
			  "sortby",        
			  "table_name",      
			  "usingtableheaders"
	  };

	//Constructor
	public AppTableDataSource(Context context) 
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
	
	//Create App Table Row
	public AppTableRow CreateAppTableRow(AppTableRow AppTable)
	{
	    ContentValues values = new ContentValues();
	    values.put("_id", AppTable.getId());
	    // Booleans go in as ContentValues booleans and come back through getInt(...) > 0, so a
	    // stored 1 reads as true and 0 as false.
	    values.put("cancreate", AppTable.getCancreate());
	    values.put("candelete", AppTable.getCandelete());
	    values.put("canedit", AppTable.getCanedit());
	    values.put("filter", AppTable.getFilter());
	    values.put("mapfilter", AppTable.getMapfilter());
	    values.put("sortby", AppTable.getSortby());
	    values.put("table_name", AppTable.getTable_name());
	    values.put("usingtableheaders", AppTable.getUsingtableheaders());
	    
	    // The new row is queried back by the returned id; a failed insert returns -1, leaving the
	    // cursor empty so the read below throws.
	    long insertId = database.insert("App_Tables", null, values);
	    
	    Cursor cursor = database.query("App_Tables", allColumns, "_id = " + insertId, null, null, null, null);
	    
	    cursor.moveToFirst();
	    AppTableRow newAppTableRow = cursorToAppTableRow(cursor);
	    cursor.close();
	    
	    return newAppTableRow;
	}
	
	//Remove all App Table Rows
	public void deleteAllAppTableRow() 
	{
		// Passing 1 rather than null deletes every row and makes delete report how many were
		// removed.
		database.delete("App_Tables", "1", null);
	}
	
	//Remove the selected App Table Row
	public void deleteAppTableRow(AppTableRow AppTable) 
	{
		long id = AppTable.getId();
		database.delete("App_Tables", "_id = " + id, null);
	}
	
	//Select all App Table Rows and return a ArrayList
	public ArrayList<AppTableRow> getAllAppTableRow() 
	{
		ArrayList<AppTableRow> AppTableRow_items = new ArrayList<AppTableRow> ();
		
		Cursor cursor = database.query("App_Tables", allColumns, null, null, null, null, "_id ASC");
		 
        try 
        {
        	cursor.moveToFirst();
 
        	while (cursor.isAfterLast() == false) 
        	{
        		AppTableRow AppTableRow_Item = cursorToAppTableRow(cursor);
        		AppTableRow_items.add(AppTableRow_Item);
	            cursor.moveToNext();
	        }
	        // make sure to close the cursor
	        return AppTableRow_items;
        } 
        finally 
        {
        	cursor.close();
        }
	}
	
	//Walk all App Table Rows and return the last one
	public AppTableRow getAppTableRow(int itemid) 
	{
		// An empty table yields this blank row (id 0, flags false, strings null); otherwise later
		// rows overwrite earlier ones and the row with the highest _id is returned.
		AppTableRow AppTableRow_Item = new AppTableRow();
		
		Cursor cursor = database.query("App_Tables", allColumns, null, null, null, null, "_id ASC");
		 
        try 
        {
        	cursor.moveToFirst();
 
        	while (cursor.isAfterLast() == false) 
        	{
        		AppTableRow_Item = cursorToAppTableRow(cursor);	            
        		cursor.moveToNext();
        	}
	        // make sure to close the cursor
	        return AppTableRow_Item;
        } 
        finally 
        {
        	cursor.close();
        }
	}

	//Select the position and put them in the object
	private AppTableRow cursorToAppTableRow(Cursor cursor) 
	{
	    AppTableRow AppTableRow_Item = new AppTableRow();
    	AppTableRow_Item.setId(cursor.getLong(0));
    	AppTableRow_Item.setCancreate(cursor.getInt(1) > 0);
    	AppTableRow_Item.setCandelete(cursor.getInt(2) > 0);
    	AppTableRow_Item.setCanedit(cursor.getInt(3) > 0);
    	// Text columns are copied as stored; a NULL column gives a null string.
    	AppTableRow_Item.setFilter(cursor.getString(4));
    	AppTableRow_Item.setMapfilter(cursor.getString(5));
    	AppTableRow_Item.setSortby(cursor.getString(6));
    	AppTableRow_Item.setTable_name(cursor.getString(7));
    	AppTableRow_Item.setUsingtableheaders(cursor.getInt(8) > 0);

	    return AppTableRow_Item;
	}
}
