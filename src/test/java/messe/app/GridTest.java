/*
 * Checks the main screen's paged menu grid built from stored menu items. storeMenu writes a root
 * item with parent 0, whose type is the layout string, and the given number of children with
 * parent 1 at positions 1 to n. page finds a page's GridView by its tag among the pages the pager
 * has created. The layout tests show how a size is applied: "3x2" puts 6 cells on a page, and the
 * screen's size and orientation can change how many fit.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** The menu grid from the stored menu items. */
public class GridTest extends AppHarness {

	/** A root item (Parent 0) of the layout type and its children, as a sync stores them. */
	static void storeMenu(String type, int children) {
		MenuDataSource menu = new MenuDataSource(RuntimeEnvironment.getApplication());
		menu.open();
		// The root item "1" carries the layout type (e.g. "3x2") and the title "Fair" that the
		// main screen shows.
		menu.CreateMenuItem("1", "", "0-0-0", "", "10", "10", "True", "20", "Fair", 0, "false", "", 1, "", type, "Fair");
		for (int i = 1; i <= children; i++) {
			menu.CreateMenuItem(String.valueOf(100 + i), "", "10-20-30", "", "10", "10", "True", "20", "Topic " + i, 1, "false",
					"pictures/pdf.png", i, "docs/brochure.pdf", "pdf", "Fair");
		}
		menu.close();
	}

	/** The grid of a page (its GridView is tagged with the page number). */
	static GridView page(MainActivity main, int number) {
		for (int i = 0; i < main.mPager.getChildCount(); i++) {
			GridView grid = main.mPager.getChildAt(i).findViewById(R.id.gridview);
			// Tags are compared with Integer.equals, so a page whose tag is not the Integer page
			// number is never matched.
			if (Integer.valueOf(number).equals(grid.getTag())) {
				return grid;
			}
		}
		throw new AssertionError("No page " + number);
	}

	@Test
	public void gridShowsPagesOfLabelledCellsWithFirstAndLast() {
		// 8 children in "3x2": the first page holds 6 cells and the second the remaining 2.
		storeMenu("3x2", 8);
		MainActivity main = start(MainActivity.class, null);
		assertEquals("Fair", main.title.getText().toString());
		assertEquals(2, main.mPager.getAdapter().getCount());
		GridView first = page(main, 1);
		assertEquals(6, first.getAdapter().getCount());
		TextView label = first.getChildAt(0).findViewById(R.id.title);
		assertEquals("Topic 1", label.getText().toString());
		// The children's color "10-20-30" gives the label 0xFF0A141E: 10, 20 and 30 are 0x0A, 0x14
		// and 0x1E.
		assertEquals(0xFF0A141E, label.getCurrentTextColor());
		assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());

		main.findViewById(R.id.goto_last).performClick();
		assertEquals(1, main.mPager.getCurrentItem());
		assertEquals(2, page(main, 2).getAdapter().getCount());
		main.findViewById(R.id.goto_first).performClick();
		assertEquals(0, main.mPager.getCurrentItem());
	}

	@Test
	public void submenuShowsItsChildrenInItsLayoutWithHomeInsteadOfRefresh() {
		storeMenu("3x2", 3);
		MenuDataSource menu = new MenuDataSource(RuntimeEnvironment.getApplication());
		menu.open();
		menu.CreateMenuItem("200", "", "0-0-0", "", "10", "10", "True", "20", "Child", 101, "false", "", 1, "", "pdf", "Fair");
		menu.close();
		// Opens a sub-screen for item "101" with layout "1x1". Its title comes from that item
		// ("Topic 1"), and its single child fills one page. Refresh is hidden, home is shown and
		// there is no page indicator.
		Intent intent = new Intent().putExtra("index", "101").putExtra("type", "1x1");
		MainActivity sub = start(MainActivity.class, intent);
		assertEquals("Topic 1", sub.title.getText().toString());
		assertEquals(1, sub.mPager.getAdapter().getCount());
		assertEquals(View.GONE, sub.imgRefresh.getVisibility());
		assertEquals(View.VISIBLE, sub.imgHome.getVisibility());
		assertNull(sub.mIndicator);
	}

	@Test
	public void aRecycledCellShowsOnlyItsOwnTopic() throws Exception {
		// Copies the pictures so that mp3.png exists while gone.png does not.
		ContentServer.copyOf(new File(server.dataFolder(), "files/pictures"), new File(StorageUtils.FILE_ROOT + "pictures"));
		MenuDataSource menu = new MenuDataSource(RuntimeEnvironment.getApplication());
		menu.open();
		menu.CreateMenuItem("1", "", "0-0-0", "", "10", "10", "True", "20", "Fair", 0, "false", "", 1, "", "3x2", "Fair");
		menu.CreateMenuItem("101", "", "0-0-0", "", "10", "10", "False", "20", "Jingle", 1, "false", "pictures/mp3.png", 1, "audio/jingle.mp3", "mp3InButton", "Fair");
		menu.CreateMenuItem("102", "", "0-0-0", "", "10", "10", "True", "20", "Brochure", 1, "false", "pictures/gone.png", 2, "docs/brochure.pdf", "pdf", "Fair");
		menu.close();
		GridView grid = page(start(MainActivity.class, null), 1);
		// The first cell is bound to the mp3InButton topic and must show both its picture and the
		// player image.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertNotNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
		assertNotNull(((ImageView) cell.findViewById(R.id.imagePlayer)).getDrawable());

		// The cell scrolled out is bound again to the pdf topic, whose picture is missing.
		grid.getAdapter().getView(1, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.title).getVisibility());
		assertNull(((ImageView) cell.findViewById(R.id.imagePlayer)).getDrawable());
		assertNull(((ImageView) cell.findViewById(R.id.image)).getDrawable());
	}

	@Test
	@Config(qualifiers = "land")
	public void phoneInLandscapeCapsTheLargeLayoutsAtThreeRowsOfTwo() {
		// Landscape phone with "5x2" and 7 items: only 3 columns and 2 pages, so at most 6 cells
		// fit on a page.
		storeMenu("5x2", 7);
		MainActivity main = start(MainActivity.class, null);
		assertEquals(2, main.mPager.getAdapter().getCount());
		assertEquals(3, page(main, 1).getNumColumns());
	}

	@Test
	@Config(qualifiers = "sw600dp-port")
	public void tabletInPortraitShowsTwoRowsOfFive() {
		// Tablet in portrait with "5x2": all 10 items fit on one page.
		storeMenu("5x2", 10);
		MainActivity main = start(MainActivity.class, null);
		assertEquals(1, main.mPager.getAdapter().getCount());
		assertEquals(10, page(main, 1).getAdapter().getCount());
	}
}
