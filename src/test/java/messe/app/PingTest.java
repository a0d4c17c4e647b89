/*
 * Plants a PingStatus and Pingtext after the app's own ping answer has arrived, then starts
 * MainActivity and checks whether the menu sync request (navigatonxml.aspx) follows. Status 1 asks
 * first, 2 and -1 sync at once, and any other value stays stored for the next start.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stored ping status at MainActivity's start. */
public class PingTest extends AppHarness {

	static void pingStatus(String status) {
		// Waiting first keeps the app's own answer from overwriting the planted status.
		idleUntil("the app's own ping answer", () -> prefs().getString("PingStatus", null) != null);
		prefs().edit().putString("PingStatus", status).putString("Pingtext", "New content").commit();
	}

	static boolean synced() {
		return server.requests.toString().contains("navigatonxml.aspx");
	}

	@Test
	public void statusOneAsksAndOkSyncs() {
		pingStatus("1");
		start(MainActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The status is removed as soon as the start reads it, before the dialog is answered.
		assertNull(prefs().getString("PingStatus", null));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("the sync", PingTest::synced);
	}

	@Test
	public void statusOneCancelledDoesNotSync() throws Exception {
		pingStatus("1");
		int before = server.requests.size();
		start(MainActivity.class, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil("the start", () -> true);
		// The no-op wait runs queued work, and the sleep gives background calls time to reach the
		// server before the check.
		Thread.sleep(300);
		// Only requests made since this start count.
		assertFalse(server.requests.subList(before, server.requests.size()).toString().contains("navigatonxml.aspx"));
	}

	@Test
	public void statusTwoAndMinusOneSyncAtOnce() {
		pingStatus("2");
		for (String status : new String[] { "2", "-1" }) {
			prefs().edit().putString("PingStatus", status).commit();
			// Clearing the requests lets each status prove its own sync.
			server.requests.clear();
			start(MainActivity.class, null);
			assertNull(prefs().getString("PingStatus", null));
			idleUntil("the sync", PingTest::synced);
		}
	}

	@Test
	public void otherStatusStaysForTheNextStart() {
		pingStatus("7");
		start(MainActivity.class, null);
		assertEquals("7", prefs().getString("PingStatus", null));
	}
}
