/*
 * Checks what the app stores before any activity runs: the default ApiVersion and ApplicationPath,
 * then the appinfo, ping and UDID answers. It also checks what MainActivity's first start shows
 * with those answers. The second test removes the appinfo values so the start comes before they
 * arrive.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app start. */
public class StartTest extends AppHarness {

	@Test
	public void startStoresDefaultsAndServerAnswersAndShowsTheTitleBar() {
		assertEquals("v2-6", prefs().getString("ApiVersion", null));
		assertEquals(server.base(), prefs().getString("ApplicationPath", null));
		// The three background calls answer independently, so the wait covers all of them.
		idleUntil("appinfo, ping and UDID answers", () -> prefs().getString("AuthLink", null) != null
				&& "0".equals(prefs().getString("PingStatus", null)) && "600000".equals(prefs().getString("RefreshRate", null)));
		assertEquals("false", prefs().getString("forceauth", null));
		assertTrue(prefs().getString("AuthLink", null).startsWith(server.base() + "/salestool/login"));
		assertTrue(server.requests.toString().contains("Battery=80.0"));

		MainActivity main = start(MainActivity.class, null);
		// The ping text is shown once and removed.
		AlertDialog ping = ShadowAlertDialog.getLatestAlertDialog();
		// The ping text is shown in a dialog, and its status is removed at the same start.
		assertTrue(shadowOf(ping).getMessage().toString().startsWith("Welcome to the fair"));
		assertNull(prefs().getString("PingStatus", null));
		assertEquals("0", main.lblMailsender.getText().toString());
		assertNotNull(main.imgRefresh.getDrawable());
		assertEquals(View.VISIBLE, main.imgUserProfile.getVisibility());
		// No menu has been synced yet, so the pager is empty.
		assertEquals(0, main.mPager.getAdapter().getCount());
		idleUntil("GCM registration", () -> server.requests.toString().contains("registertokenid.aspx?tokenid="));
	}

	@Test
	public void startBeforeAppinfoAnsweredDoesNotCrash() {
		// Without forceauth and AuthLink the start must still build the title bar.
		prefs().edit().remove("forceauth").remove("AuthLink").commit();
		MainActivity main = start(MainActivity.class, null);
		assertEquals(View.VISIBLE, main.imgRefresh.getVisibility());
	}
}
