/*
 * Presses the test screen's add button twice and then delete. After each step, the screen's list
 * adapter and the menu items stored under parent 1 (read through a separate MenuDataSource) must
 * agree.
 */
package messe.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import messe.app.jpgroup.R;

/** The database test screen. */
public class DatabaseScreenTest extends AppHarness {

	@Test
	public void addStoresAndListsAnItemAndDeleteRemovesTheStoredItems() {
		TestDatabaseActivity screen = start(TestDatabaseActivity.class, null);
		screen.findViewById(R.id.add).performClick();
		screen.findViewById(R.id.add).performClick();
		assertEquals(2, screen.getListAdapter().getCount());
		MenuDataSource menu = new MenuDataSource(RuntimeEnvironment.getApplication());
		menu.open();
		assertEquals(2, menu.getAllMenuItems(1).size());

		// Delete removes every stored item, not just one: both counts fall from 2 to 0.
		screen.findViewById(R.id.delete).performClick();
		assertEquals(0, screen.getListAdapter().getCount());
		assertEquals(0, menu.getAllMenuItems(1).size());
		menu.close();
	}
}
