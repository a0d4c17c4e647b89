/*
 * Stores and reads rows of the App_fields table through a database opened from MySQLiteHelper,
 * mapping each row to an AppFieldRow. open must be called before any other method, and close
 * releases the helper. CreatFieldRow writes every column from a row and reads it back by _id. The
 * query methods return one row, the rows of one table, or all rows, each through the single
 * mapping in cursorToAppFieldRow. Boolean properties are kept as integers and read back as true
 * when above zero.
 */
package messe.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AppFieldDataSource {

	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * cursorToAppFieldRow reads by position in this array, from _id at 0 to width at 22, so any
	   * change here must shift the indexes there.
	   */
	  private String[] allColumns = {"_id","cancreate","canedit","field_name",
			  "header","height","inputtype","isindentifier","listheaderwidth",
			  "maxlength","fieldorder","positionx","positiony","readonly",
			  "required","showinlist","sort_nr","table_id","tooltip","type",
			  "type_name","validation","width"};

	  public AppFieldDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  
	  /**
	   * Returns the stored row as read back, not the argument, so the caller sees what the table
	   * holds for that _id.
	   */
	  public AppFieldRow CreatFieldRow(AppFieldRow AppField) {

		    ContentValues values = new ContentValues();
		    values.put("_id", AppField.getId());
		    values.put("cancreate", AppField.getcancreate());
		    values.put("canedit", AppField.getCanedit());
		    values.put("field_name", AppField.getField_name());
		    values.put("header", AppField.getHeader());
		    values.put("height", AppField.getHeight());
		    values.put("inputtype", AppField.getInputtype());
		    values.put("isindentifier", AppField.getIsindentifier());
		    values.put("listheaderwidth", AppField.getListheaderwidth());
		    values.put("maxlength", AppField.getMaxlength());
		    values.put("fieldorder", AppField.getFieldorder());
		    values.put("positionx", AppField.getPositionx());
		    values.put("positiony", AppField.getPositiony());
		    values.put("readonly", AppField.getReadonly());
		    values.put("required", AppField.getRequired());
		    values.put("showinlist", AppField.getShowinlist());
		    values.put("sort_nr", AppField.getSort_nr());
		    values.put("table_id", AppField.getTable_id());
		    values.put("tooltip", AppField.getTooltip());
		    values.put("type", AppField.getType());
		    values.put("type_name", AppField.getType_name());
		    values.put("validation", AppField.getValidation());
		    values.put("width", AppField.getWidth());

		    // insert returns -1 when the _id is taken; the lookup by the caller's _id then reads the
		    // row already stored under it.
		    database.insert("App_fields", null,values);

		    Cursor cursor = database.query("App_fields", allColumns, "_id = ?",
		    		new String[] {String.valueOf(AppField.getId())}, null, null, null);

		    try {
		    	cursor.moveToFirst();
		    	AppFieldRow newAppFieldRow = cursorToAppFieldRow(cursor);
		    	return newAppFieldRow;
		    }
		    finally {
		    	cursor.close();
		    }
		  }
	  		
	  	public void deleteAllAppFieldRow() {
	  		
	  		
	  		// The clause "1" holds for every row, so this empties the table.
	  		database.delete("App_fields", "1" , null);
	  		
	  	}

		  public void deleteAppFieldRow(AppFieldRow AppField) {
		    long id = AppField.getId();
		    
		    
		    // Only the row with this _id is removed; if no row has it, nothing changes.
		    database.delete("App_fields", "_id = " + id, null);
		    
		  }
		  
	      /**
	       * Returns all field rows in _id order. The result is an empty list when the table is
	       * empty, since moveToFirst on an empty cursor leaves it after the last row.
	       */
	      public ArrayList<AppFieldRow> getAllAppFieldRow() {
		      ArrayList<AppFieldRow> FieldRow_items = new ArrayList<AppFieldRow>();
		 
		      Cursor cursor = database.query("App_fields", allColumns, null
		 	 			, null, null, null, "_id ASC");
		 	   
		 	   try {
		   		    cursor.moveToFirst();
		   		    while (!cursor.isAfterLast()) {
		   		    	AppFieldRow FieldRow_Item = cursorToAppFieldRow(cursor);
		   		    	FieldRow_items.add(FieldRow_Item);
		   		    	cursor.moveToNext();
		   		    }
		   		  } 
		   		  finally {
		   		    cursor.close();
		   		 }
		 	    return FieldRow_items;
		 	}
	      /**
	       * Returns the rows of one table sorted by fieldorder ascending, with the int table id
	       * written into the clause.
	       */
	      public ArrayList<AppFieldRow> getTableAppFieldRow(int tableID) {
		      ArrayList<AppFieldRow> FieldRow_items = new ArrayList<AppFieldRow>();
		 
		      Cursor cursor = database.query("App_fields", allColumns, "table_id = "+tableID
		 	 			, null, null, null, "fieldorder ASC");
		 	   
		 	   try {
		   		    cursor.moveToFirst();
		   		    while (!cursor.isAfterLast()) {
		   		    	AppFieldRow FieldRow_Item = cursorToAppFieldRow(cursor);
		   		    	FieldRow_items.add(FieldRow_Item);
		   		    	cursor.moveToNext();
		   		    }
		   		  } 
		   		  finally {
		   		    cursor.close();
		   		 }
		 	    return FieldRow_items;
		 	} 
	    	/**
	    	 * Returns the row with the given _id, or an empty AppFieldRow when there is none.
	    	 */
	    	public AppFieldRow getFieldRow(int itemid) {
	    		
	    		AppFieldRow FieldRow_Item = new AppFieldRow();
	    		Cursor cursor = database.query("App_fields", allColumns, "_id = ?"
                		, new String[] {String.valueOf(itemid)}, null, null, "_id ASC");
           
	    		try {
                		cursor.moveToFirst();
                		// A matching row replaces the default; with no match, the empty
                		// AppFieldRow created above is returned.
                		while (!cursor.isAfterLast()) {
                			FieldRow_Item = cursorToAppFieldRow(cursor);  
                			cursor.moveToNext();
                		}
	    		}
	    		finally {
                		cursor.close();
	    		}
              return FieldRow_Item;
	    	}
	  
	  private AppFieldRow cursorToAppFieldRow(Cursor cursor) {
		  
		  AppFieldRow AppFieldRow_Item = new AppFieldRow();
		  	AppFieldRow_Item.setId(cursor.getLong(0));
		  	// Stored integers above zero read as true, so 1 gives true, and 0 or a negative value
		  	// gives false.
		  	AppFieldRow_Item.setcancreate (cursor.getInt(1)> 0);
		  	AppFieldRow_Item.setCanedit (cursor.getInt(2)> 0);
		  	AppFieldRow_Item.setField_name(cursor.getString(3));
		  	// fieldorder sits at index 10 in allColumns and is read out of sequence here; the
		  	// index, not the order of these lines, is what matters.
		  	AppFieldRow_Item.setFieldorder(cursor.getInt(10));
		  	AppFieldRow_Item.setHeader (cursor.getString(4) );
		  	AppFieldRow_Item.setHeight (cursor.getInt(5));
		  	AppFieldRow_Item.setInputtype(cursor.getString(6) );
		  	AppFieldRow_Item.setIsindentifier(cursor.getInt(7)> 0);
		  	AppFieldRow_Item.setListheaderwidth (cursor.getInt(8));
		  	AppFieldRow_Item.setMaxlength(cursor.getInt(9));
		  	AppFieldRow_Item.setPositionx(cursor.getInt(11));
		  	AppFieldRow_Item.setPositiony(cursor.getInt(12));
		  	AppFieldRow_Item.setReadonly(cursor.getInt(13)> 0);
		  	AppFieldRow_Item.setRequired(cursor.getInt(14)> 0);
		  	AppFieldRow_Item.setShowinlist(cursor.getInt(15)> 0);
		  	AppFieldRow_Item.setSort_nr(cursor.getInt(16));
		  	AppFieldRow_Item.setTable_id (cursor.getInt(17));
		  	AppFieldRow_Item.setTooltip(cursor.getString(18));
		  	AppFieldRow_Item.setType(cursor.getString(19));
		  	AppFieldRow_Item.setType_name(cursor.getString(20));
		  	AppFieldRow_Item.setValidation(cursor.getString(21));
		  	AppFieldRow_Item.setWidth(cursor.getInt(22));
		  	
	     return AppFieldRow_Item;

	  }
}
