/*
 * Test screen that lists MainMenu rows from MenuDataSource and lets buttons add a sample row or
 * delete all rows. The data source is opened in onCreate and again in onResume, and closed in
 * onPause. The adapter is updated alongside the database, so the list matches it without
 * reloading.
 */
package messe.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.Random;

import messe.app.jpgroup.R;

public class TestDatabaseActivity extends ListActivity {
	private MenuDataSource datasource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dbtest);

    datasource = new MenuDataSource(this);
    datasource.open();
    setListAdapter(new ArrayAdapter<Main_menu_row>(this, android.R.layout.simple_list_item_1, datasource.getAllMenuItems(1)));
  }

	// Will be called via the onClick attribute
	// of the buttons in the layout
	public void onClick(View view) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<Main_menu_row> adapter = (ArrayAdapter<Main_menu_row>) getListAdapter();
		Main_menu_row Menuitem = null;
		switch (view.getId()) {
		case R.id.add:
			String[] comments = new String[] { "Cool", "Very nice", "Hate it" };
			// nextInt(3) returns 0, 1 or 2, one index for each entry of comments.
			int nextInt = new Random().nextInt(3);
			// Save the new menu item to the database
			Menuitem = datasource.CreateMenuItem("1", comments[nextInt], "", "", "", "", "", "", comments[nextInt], 1, "", "", 0, "", "", "");
			adapter.add(Menuitem);
			break;
		case R.id.delete:
			// Clearing runs only when the list has items, so a delete on an empty list just
			// refreshes it.
			if (getListAdapter().getCount() > 0) {
				Menuitem = (Main_menu_row) getListAdapter().getItem(0);
				datasource.deleteAllMenuItems();
				adapter.clear();
				
			}
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		datasource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		datasource.close();
		super.onPause();
	}

}
