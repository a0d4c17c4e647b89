/*
 * Taps refresh on MainActivity and follows the sync into DownloadListActivity, which the harness
 * records in screens. Rows appear while files download and are gone once syncfinish.aspx is
 * requested. The test then checks the downloaded file against the server's copy, the stored
 * values, the synced menu back on MainActivity and the traffic screen. The offline test stores a
 * menu through GridTest and checks that a refresh without a network leaves it in place.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import messe.app.download.activities.DownloadListActivity;
import messe.app.download.activities.TrafficStatActivity;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** The refresh button syncs the menu, then the files. */
public class SyncTest extends AppHarness {

	@Test
	public void refreshSyncsMenuAndDownloadsFiles() {
		MainActivity main = start(MainActivity.class, null);
		main.imgRefresh.performClick();
		idleUntil("the download list", () -> !screens.isEmpty());
		DownloadListActivity list = (DownloadListActivity) screens.get(0);
		ListView rows = list.findViewById(R.id.download_list);
		// Waiting for rows first proves downloads started before the list drained.
		idleUntil("download rows", () -> rows.getCount() > 0);
		idleUntil("sync finish", () -> server.requests.toString().contains("syncfinish.aspx"));
		assertEquals(0, rows.getCount());
		// The download service is no longer running once the list is empty.
		assertFalse(services.containsKey("messe.app.download.services.DownloadService"));

		File report = new File(StorageUtils.FILE_ROOT + "browse/Reports/report.pdf");
		assertEquals(new File(server.dataFolder(), "files/browse/Reports/report.pdf").length(), report.length());
		// No .download file is left beside the report, so the download finished in place.
		assertFalse(new File(report.getPath() + ".download").exists());
		assertEquals("1234", prefs().getString("Password", null));
		assertNull(prefs().getString("Loggedin", null));

		back(main);
		// Going back shows the synced menu: its title and two pager pages.
		assertEquals("Trade Fair 2026", main.title.getText().toString());
		assertEquals(2, main.mPager.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.indicator).getVisibility());

		// The traffic counted while the sync ran.
		list.findViewById(R.id.btn_traffic).performClick();
		idleUntil("the traffic screen", () -> screens.size() == 2);
		ViewGroup content = ((TrafficStatActivity) screens.get(1)).findViewById(android.R.id.content);
		String traffic = ((TextView) content.getChildAt(0)).getText().toString();
		// At least five digits received and a nonzero count sent.
		assertTrue(traffic, traffic.matches("Received: [1-9][0-9]{4,} bytes\nSent: [1-9][0-9]* bytes"));
	}

	@Test
	public void offlineRefreshAsksForTheInternetAndKeepsTheMenu() {
		GridTest.storeMenu("3x2", 2);
		MainActivity main = start(MainActivity.class, null);
		MailTest.online(false);
		main.imgRefresh.performClick();
		idleUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Please connect to the internet and try again".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// No download screen opened, and the stored menu's single page stays after the refused
		// refresh.
		assertTrue(screens.isEmpty());
		back(main);
		assertEquals(1, main.mPager.getAdapter().getCount());
	}
}
