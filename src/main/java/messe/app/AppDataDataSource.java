/*
 * Reads and writes rows of the App_data table through a database opened from MySQLiteHelper, and
 * converts them to and from AppDataRow objects. open must be called before any other method,
 * because each method uses the database field that open sets; close releases the helper. Writes
 * build ContentValues from a row, reads map each cursor row through cursorToAppDataRow, and
 * getAllAppData turns the whole table into an XML string. Rows are located by the three keys
 * table_id, field_id and group_id, and synctime is stored as formatted text.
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
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AppDataDataSource {

	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * cursorToAppDataRow reads columns by position in this order, from delserver at 0 to
	   * table_id at 6, so reordering or inserting a name here shifts every index there.
	   */
	  private String[] allColumns = {"delserver","field_id","field_value","group_id",
			  "source","synctime","table_id"};

	  public AppDataDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  /**
	   * Inserts the row as given. No check is made for an existing row with the same keys.
	   */
	  public void CreateAppData(AppDataRow AppData) {

		    ContentValues values = new ContentValues();
		    values.put("delserver", AppData.getdelserver());
		    values.put("field_id", AppData.getfield_id());
		    values.put("field_value", AppData.getfield_value());
		    values.put("group_id", AppData.getgroup_id());
		    values.put("source", AppData.getsource());
		    
		    // Stored as text in the device time zone with this exact pattern. cursorToAppDataRow
		    // parses the same pattern, so change both together. A missing time is stored empty and
		    // read back as null.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			values.put("synctime", AppData.getsynctime() == null ? "" : sdf.format(AppData.getsynctime()));
			values.put("table_id", AppData.gettable_id());
		    
		    database.insert("App_data", null,values);

		  }
	  
	  /**
	   * Overwrites every column of the row whose table_id, field_id and group_id match, including
	   * the keys, which get the same values. The two int keys are written into the clause, while
	   * group_id, a string, is bound as an argument. If no row matches, nothing is written and no
	   * insert follows.
	   */
	  public void UpdateAppData(AppDataRow AppData) {

		    ContentValues values = new ContentValues();
		    values.put("delserver", AppData.getdelserver());
		    values.put("field_id", AppData.getfield_id());
		    values.put("field_value", AppData.getfield_value());
		    values.put("group_id", AppData.getgroup_id());
		    values.put("source", AppData.getsource());
		    
		  	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			values.put("synctime", AppData.getsynctime() == null ? "" : sdf.format(AppData.getsynctime()));
			values.put("table_id", AppData.gettable_id());
		    
			database.update("App_data", values, "table_id = " + AppData.gettable_id()+
					" AND field_id = " + AppData.getfield_id()+
					" AND group_id = ?" , new String[] {String.valueOf(AppData.getgroup_id())});
		    

		 }
	  
	  	public void deleteAllAppDataRow() {
	  		
	  		
	  		// A where clause of "1" is true for every row, so this empties the table.
	  		database.delete("App_data", "1" , null);
	  		
	  	}

		  /**
		   * Removes rows by the same three keys that UpdateAppData matches on; with no match,
		   * nothing is removed.
		   */
		  public void deleteAppDataRow(AppDataRow AppData) {
		    
		    database.delete("App_data", "table_id = " + AppData.gettable_id()+
					" AND field_id = " + AppData.getfield_id()+
					" AND group_id = ?" , new String[] {String.valueOf(AppData.getgroup_id())});
		    
		  }
	  	
	  	/**
	  	 * Builds the export document with one Data element per row, ordered by table_id and then
	  	 * group_id. Only field_value goes through convertEntities; the other values are appended
	  	 * as they stand. An empty table still yields the XML declaration and an empty App_sync
	  	 * element.
	  	 */
	  	public StringBuilder getAllAppData() {
	  		  
	  		StringBuilder datastring = new StringBuilder();
		      Cursor cursor = database.query("App_data", allColumns, null
		 	 			, null, null, null, "table_id ASC,group_id ASC");
		      
		      datastring.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<App_sync xmlns=\"http://tempuri.org/App_sync.xsd\">");
		  	   
		  	   try {
		   		    // On an empty cursor, moveToFirst leaves it after the last row, so the loop
		   		    // body never runs.
		   		    cursor.moveToFirst();
		   		    while (!cursor.isAfterLast()) {
		   		    	AppDataRow AppData_Item = cursorToAppDataRow(cursor);
		   		    	
		   		    	datastring.append("\n<Data>");
		   		    	datastring.append("<T>"+AppData_Item.gettable_id()+"</T>");
		   		    	datastring.append("<G>"+AppData_Item.getgroup_id()+"</G>");
		   		    	datastring.append("<F>"+AppData_Item.getfield_id()+"</F>");
		   		    	datastring.append("<FV>"+convertEntities(AppData_Item.getfield_value())+"</FV>");
		   		    	datastring.append("<S>"+AppData_Item.getsource()+"</S>");
		   		    	// Called with 0 days and 2 hours, so a synctime whose instant is 08:15 GMT
		   		    	// is written as 10:15 after a dd-MM-yyyy date. A null synctime gives an
		   		    	// empty element.
		   		    	datastring.append("<ST>"+ParseXmlDate(AppData_Item.getsynctime(),0,2)	+"</ST>");
		   		    	datastring.append("<D>"+AppData_Item.getdelserver()+"</D>");
		   		    	datastring.append("</Data>");
		   		    	
		   		    	cursor.moveToNext();
		   		    }
		   		  } 
		   		  finally {
		   		    cursor.close();
		   		 }
		  	   datastring.append("</App_sync>");
		  	    return datastring;
		  	}
	  	
	  	
	  	/**
	  	 * Escapes &, the double quote, the apostrophe, > and < for XML text. & is replaced first
	  	 * so that the ampersands added by later replacements are not escaped again; for example,
	  	 * a<b & c becomes a&lt;b &amp; c. Null becomes an empty string.
	  	 */
	  	private String convertEntities(String value) {
	  		String returnStr = "";
	  		
	  		if (value != null) {
	  		 returnStr = (value.replace("&", "&amp;")
	                  .replace("\"", "&quot;")
	                  .replace("'", "&#x27;")
	                  .replace("'", "&#x39;")
	                  .replace("'", "&#x92;")
	                  .replace("'", "&#x96;")
	                  .replace(">", "&gt;")
	                  .replace("<", "&lt;"));
	  		}
	  		return returnStr;
	  	}
		  
	  	/**
	  	 * Adds the given days and hours through a Calendar in the device zone, then formats the
	  	 * result in GMT without seconds, whatever the device zone is. A null date gives an empty
	  	 * string.
	  	 */
	  	private String ParseXmlDate(Date thisdate,int DayTimeCorrect,int hourcorrect)
		  	{

				SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		
				String strDate = "";
				if (thisdate != null) {
			        
			        	Calendar c = Calendar.getInstance();
			        	c.setTime(thisdate);
			        	c.add(Calendar.DATE, DayTimeCorrect);
			        	c.add(Calendar.HOUR, hourcorrect);
			       	
			        	strDate = formatter.format(c.getTime());
				}
				
				return strDate;
		  	}
		/**
		 * Returns every row of one table and field, sorted by field_value, or an empty list when
		 * none match.
		 */
		public ArrayList<AppDataRow> getAppDataRows(String TableID,String FieldID) {
			ArrayList<AppDataRow> AppData_items = new ArrayList<AppDataRow>();
		      Cursor cursor = database.query("App_data", allColumns,"table_id = ?"+
		    	 			" AND field_id = ?", new String[] {TableID, FieldID}, null, null, "field_value ASC");
		      
		      try {
		    		  cursor.moveToFirst();
		             while (!cursor.isAfterLast()) {
		            		AppDataRow AppData_Item = cursorToAppDataRow(cursor);
		            		AppData_items.add(AppData_Item);
		                    cursor.moveToNext();
		             }
		      } 
		       finally {
		          cursor.close();
		       }
		       return AppData_items;
		 }
	  
	      /**
	       * Sorted by group_id alone, so rows that share a group_id come back in no set order.
	       */
	      public ArrayList<AppDataRow> getAllAppDataRow() {
		      ArrayList<AppDataRow> AppData_items = new ArrayList<AppDataRow>();
		 
		      Cursor cursor = database.query("App_data", allColumns, null
		 	 			, null, null, null, "group_id ASC");
		 	   
		 	   try {
		   		    cursor.moveToFirst();
		   		    while (!cursor.isAfterLast()) {
		   		    	AppDataRow AppData_Item = cursorToAppDataRow(cursor);
		   		    	AppData_items.add(AppData_Item);
		   		    	cursor.moveToNext();
		   		    }
		   		  } 
		   		  finally {
		   		    cursor.close();
		   		 }
		 	    return AppData_items;
		 	}
	   
	    	/**
	    	 * Returns the row of the table, field and group, or an empty AppDataRow when none matches.
	    	 */
	    	public AppDataRow getDataRow(int tableID,int fieldID,String GroupID) {
	    		
	    		AppDataRow AppData_Item = new AppDataRow();
	    		Cursor cursor = database.query("App_data", allColumns, "table_id = ? AND field_id = ? AND group_id = ?"
                		, new String[] {String.valueOf(tableID), String.valueOf(fieldID), GroupID}, null, null, null);
           
	    		try {
                		cursor.moveToFirst();
                		// If several rows share the three keys, each one overwrites the previous,
                		// so the last row in cursor order is returned.
                		while (!cursor.isAfterLast()) {
                			AppData_Item = cursorToAppDataRow(cursor);  
                			cursor.moveToNext();
                		}
	    		}
	    		finally {
                		cursor.close();
	    		}
              return AppData_Item;
	    	}
	  
	  /**
	   * Maps the current cursor row using the positions in allColumns. A null delserver is read as
	   * "0".
	   */
	  private AppDataRow cursorToAppDataRow(Cursor cursor) {
		  
		  AppDataRow AppDataRow_Item = new AppDataRow();
		  if (cursor.getString(0)==null)
			  AppDataRow_Item.setdelserver("0");
		  else
			  AppDataRow_Item.setdelserver (cursor.getString(0));

		  AppDataRow_Item.setfield_id(cursor.getInt(1));
		  AppDataRow_Item.setfield_value(cursor.getString(2));
		  AppDataRow_Item.setgroup_id(cursor.getString(3) );
		  AppDataRow_Item.setsource(cursor.getString(4));
		  
		  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  Date synctime = null;
		  try {
				// An empty synctime, as written for a missing time, throws ParseException here;
				// the exception is printed and the row keeps a null synctime.
				synctime = sdf.parse(cursor.getString(5));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		  AppDataRow_Item.setsynctime(synctime);
		  AppDataRow_Item.settable_id(cursor.getInt(6));
		  
	     return AppDataRow_Item;

	  }
}
