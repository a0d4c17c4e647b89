/*
 * Wraps the OfflineUrls SQLite table, where each row holds an _id and a url, and maps rows to
 * UrlServiceRow objects. Callers must call open() before any insert, query or delete, because
 * database is only set there, and close() afterwards. Reads go through cursorToUrlServiceRow,
 * which depends on the column order in allColumns.
 */
package messe.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class UrlServiceDataSource {

  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * Order matters: cursorToUrlServiceRow reads index 0 as the id and index 1 as the url.
   */
  private String[] allColumns = { "_id",
      "url"};

  public UrlServiceDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    // Until this runs, database is null, so every method but the constructor and close needs
    // open() first.
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public UrlServiceRow CreateUrlServiceRow(String url) {
     ContentValues values = new ContentValues();
    values.put("url", url);
    
    
    long insertId = database.insert("OfflineUrls", null, values);
    // Re-reads the row just inserted so that the returned object carries the _id SQLite generated,
    // not only the url.
    Cursor cursor = database.query("OfflineUrls",
        allColumns, "_id" + " = " + insertId, null, null,
        null, null);
    cursor.moveToFirst();
    UrlServiceRow newUrlServiceRow = cursorToUrlServiceRow(cursor);
    cursor.close();
    return newUrlServiceRow;
  }

  public void deleteAllUrlServiceRow() {
     
    // The where clause "1" is true for every row, so the whole table is emptied.
    database.delete("OfflineUrls", "1", null);
  }
  
  
  public void deleteUrlServiceRow(UrlServiceRow url) {
    long id = url.getId();
   
    // Only the id of the passed row is used; its url is ignored.
    database.delete("OfflineUrls", "_id"
        + " = " + id, null);
  }
  
    public ArrayList<UrlServiceRow> getAllUrlServiceRow() {
     
    ArrayList<UrlServiceRow> Url_items = new ArrayList<UrlServiceRow>();

    Cursor cursor = database.query("OfflineUrls",
        allColumns, null, null, null, null, "_id" + " ASC");
     
    try{
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      UrlServiceRow Url_Item = cursorToUrlServiceRow(cursor);
	      Url_items.add(Url_Item);
	      cursor.moveToNext();
	    }
	     
    }
    finally
    {
    	// The finally block closes the cursor even if mapping a row throws.
    	cursor.close();
    }
    return Url_items;
  }
    
  
  
  public UrlServiceRow getUrl(int itemid) {
	     
	    UrlServiceRow url = new UrlServiceRow();

	    Cursor cursor = database.query("OfflineUrls",
	        allColumns, "_id = ?", new String[] {String.valueOf(itemid)}, null, null, "_id" + " ASC");
	     
	    try{
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      // Only the row with this _id matches; without one a blank UrlServiceRow is returned.
		      url = cursorToUrlServiceRow(cursor);
		       cursor.moveToNext();
		    }
		     
	    }
	    finally
	    {
	    	cursor.close();
	    }
	    return url;
	  }
  
   
  private UrlServiceRow cursorToUrlServiceRow(Cursor cursor) {
    UrlServiceRow Url_item = new UrlServiceRow();
    Url_item.setId(cursor.getLong(0));
    Url_item.seturl(cursor.getString(1));
     
    return Url_item;
  }
  
}
