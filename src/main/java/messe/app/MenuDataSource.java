/*
 * Reads and writes menu entries in the SQLite table MainMenu through MySQLiteHelper, turning each
 * row into a Main_menu_row. open must be called before any query or insert, because it sets the
 * database field those methods use, and close releases the helper. Every query selects allColumns,
 * and cursorToMenuItem reads the cursor by position, so the two must list the columns in the same
 * order.
 */
package messe.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MenuDataSource {

	  // Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  /**
	   * Order matters: index 0 is _id and index 16 is theme, matching the setters called in
	   * cursorToMenuItem.
	   */
	  private String[] allColumns = { "_id", "externalid", 
			  "datechanged", "labelcolor",
			  "labelfont", "labelposition",
			  "labelpositionx", "labelshow",
			  "labelsize", "name",
			  "parent", "password",
			  "picture", "sort",
			  "source", "type",
			  "theme"};

	  public MenuDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  public Main_menu_row CreateMenuItem(String Externalid,String datechanged,String labelcolor,
			  String labelfont,String labelposition,String labelpositionx,String labelshow, 
			  String labelsize,String name,int parent,String password, 
			  String picture,int sort,String source,String type,String theme) {
		  	ContentValues values = new ContentValues();
		    values.put("externalid", Externalid);
		    values.put("datechanged", datechanged);
		    values.put("labelcolor", labelcolor);
		    values.put("labelfont", labelfont);
		    values.put("labelposition", labelposition);
		    values.put("labelpositionx", labelpositionx);
		    values.put("labelshow", labelshow);
		    values.put("labelsize", labelsize);
		    values.put("name", name);
		    values.put("parent", parent);
		    values.put("password", password);
		    values.put("picture", picture);
		    values.put("sort", sort);
		    values.put("source", source);
		    values.put("type", type);
		    values.put("theme", theme);
		    
		    // The new row is read back by its generated _id, so the returned object carries the id
		    // SQLite assigned as well as the stored values.
		    long insertId = database.insert("MainMenu", null, values);
		    Cursor cursor = database.query("MainMenu",
		        allColumns, "_id = " + insertId, null, null, null, null);
	    cursor.moveToFirst();
	    Main_menu_row newMenuItem = cursorToMenuItem(cursor);
	    cursor.close();
	    return newMenuItem;
	  }

	  public void deleteAllMenuItems() {
					// The where clause "1" is true for every row, so the whole table is emptied.
					database.delete("MainMenu", "1", null);
	  }

	  public ArrayList<Main_menu_row> getAllMenuItems(int parent) {
	    ArrayList<Main_menu_row> Menu_items = new ArrayList<Main_menu_row>();

	    Cursor cursor = database.query("MainMenu",
	        allColumns, "parent='"+parent+"'", null, null, null , "sort ASC");

	    try {	    	
	    	cursor.moveToFirst();
	    	while (!cursor.isAfterLast()) {
	    		Main_menu_row Menu_Item = cursorToMenuItem(cursor);
	    		Menu_items.add(Menu_Item);
	    		cursor.moveToNext();
	    	}

	    } finally {
	    	cursor.close();
	    }
	    return Menu_items;
	  }
	  
	  public Main_menu_row getMenuItem(int itemid) {
		    Main_menu_row Menu_Item = new Main_menu_row();

		    Cursor cursor = database.query("MainMenu",
			      allColumns, "externalid='"+itemid+"'", null, null, null , "sort ASC");


		    try {	    	
		    	cursor.moveToFirst();
		    	// With several matches the loop keeps the last one in sort order; with none the
		    	// method returns the Main_menu_row made above, whose fields are all null or zero.
		    	while (!cursor.isAfterLast()) {
		    		Menu_Item = cursorToMenuItem(cursor);
		    		cursor.moveToNext();
		    	}

		    } finally {
		    	cursor.close();
		    }
		    return Menu_Item;
		  }
	  
	  private Main_menu_row cursorToMenuItem(Cursor cursor) {
		    Main_menu_row Menu_Item = new Main_menu_row();
		    // Each index follows allColumns, so adding a column means updating both.
		    Menu_Item.setId(cursor.getLong(0));
		    Menu_Item.setexternalid(cursor.getString(1));
		    Menu_Item.setdatechanged(cursor.getString(2));
		    Menu_Item.setlabelcolor(cursor.getString(3));
		    Menu_Item.setlabelfont(cursor.getString(4));
		    Menu_Item.setlabelposition(cursor.getString(5));
		    Menu_Item.setlabelpositionx(cursor.getString(6));
		    Menu_Item.setlabelshow(cursor.getString(7));
		    Menu_Item.setlabelsize(cursor.getString(8));
		    Menu_Item.setname(cursor.getString(9));
		    Menu_Item.setparent(cursor.getInt(10));
		    Menu_Item.setpassword(cursor.getString(11));
		    Menu_Item.setpicture(cursor.getString(12));
		    Menu_Item.setsort(cursor.getInt(13));
		    Menu_Item.setsource(cursor.getString(14));
		    Menu_Item.settype(cursor.getString(15));
		    Menu_Item.setTheme(cursor.getString(16));
			    
	    return Menu_Item;
	  }

	}
