/*
 * Delivers pushes by starting GcmIntentService with from and alert extras, the way a message
 * arrives, and waits until the alert is stored in prefs. The service posts a notification, and
 * MainActivity shows the stored alert once at its next start; the alert OPDATER makes that start
 * sync the menu instead. The registration tests read the separate "MainActivity" preferences,
 * where the token and appVersion are kept, and check that a token is requested again only when
 * none was stored.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Push messages and the registration at start. */
public class PushTest extends AppHarness {

	/** A push reaching the app: Play Services start GcmIntentService with the message. */
	static void push(String alert) {
		Intent message = new Intent(RuntimeEnvironment.getApplication(), GcmIntentService.class);
		message.putExtra("from", "000000000000");
		message.putExtra("alert", alert);
		RuntimeEnvironment.getApplication().startService(message);
		// The service runs off the test thread, so the stored alert marks the end of the delivery.
		idleUntil("the push", () -> alert.equals(prefs().getString("alert", null)));
	}

	@Test
	public void pushIsStoredNotifiedAndShownOnceAtTheNextStart() {
		idleUntil("the ping answer", () -> prefs().getString("PingStatus", null) != null);
		// PingStatus is removed so the latest dialog at start is the push alert, not the ping
		// text.
		prefs().edit().remove("PingStatus").commit();
		push("Hall B opens at 10");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("messe.app", shadowOf(notification).getContentTitle().toString());
		assertEquals("Hall B opens at 10", shadowOf(notification).getContentText().toString());
		// Tapping the notification opens MainActivity.
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		start(MainActivity.class, null);
		assertEquals("Hall B opens at 10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The alert is removed once it has been shown, so it appears only once.
		assertNull(prefs().getString("alert", null));
	}

	@Test
	public void opdaterPushSyncsTheMenuInstead() {
		push("OPDATER");
		start(MainActivity.class, null);
		idleUntil("the menu sync", () -> server.requests.toString().contains("navigatonxml.aspx"));
		// OPDATER is removed as well after the sync.
		assertNull(prefs().getString("alert", null));
	}

	@Test
	public void registrationIsStoredWithTheVersionAndNotFetchedAgain() {
		start(MainActivity.class, null);
		idleUntil("the registration", () -> server.requests.toString().contains("registertokenid.aspx"));
		SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		idleUntil("the stored token", () -> gcm.getString(MainActivity.PROPERTY_REG_ID, null) != null);
		assertTrue(server.requests.toString().contains("tokenid=" + gcm.getString(MainActivity.PROPERTY_REG_ID, null)));
		// The version is stored with the token, and the second start then makes no new
		// registration request.
		assertEquals(1, gcm.getInt("appVersion", 0));

		// Counting registertokenid requests before and after the second start shows that none was
		// added.
		long registrations = server.requests.stream().filter(r -> r.contains("registertokenid")).count();
		start(MainActivity.class, null);
		idleUntil("the start", () -> true);
		assertEquals(registrations, server.requests.stream().filter(r -> r.contains("registertokenid")).count());
	}

	@Test
	public void registrationTheServerDoesNotAnswerIsNotStoredAndTriedAgain() throws Exception {
		String path = prefs().getString("ApplicationPath", null);
		// With an unreachable path the registration fails; the test waits for the Connect
		// exception logged under messe.app.
		prefs().edit().putString("ApplicationPath", unreachable()).commit();
		start(MainActivity.class, null);
		idleUntil("the failed registration", () -> ShadowLog.getLogsForTag("messe.app").stream()
				.anyMatch(log -> String.valueOf(log.throwable).contains("Connect")));
		// The sleep leaves time for any store to happen before checking that nothing was stored.
		Thread.sleep(200);
		SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
		assertNull(gcm.getString(MainActivity.PROPERTY_REG_ID, null));

		prefs().edit().putString("ApplicationPath", path).commit();
		// With the path restored, the next start registers again and stores the token.
		start(MainActivity.class, null);
		idleUntil("the stored token", () -> gcm.getString(MainActivity.PROPERTY_REG_ID, null) != null);
	}
}
