/*
 * Drives MainActivity's login dialog through Robolectric against the test server, once the appinfo
 * answer has stored AuthLink. tapLink reads the page the dialog's WebView last loaded straight
 * from the server and finds a link by its id. It offers that link's href to the WebView's client
 * first and loads it only if the client does not take it. The tests then check what the client
 * did: storing LoginToken, closing the dialog, or starting the database sync.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import messe.app.jpgroup.R;

/** The login dialog on AuthLink. */
public class LoginTest extends AppHarness {

	/** The web view follows the link with this id on the page it shows, as a tap on it would. */
	static void tapLink(WebView web, String id) throws Exception {
		String page;
		// The page is fetched again through a plain URL stream because Robolectric's WebView
		// records the loaded URL without loading its content.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The pattern matches only when id comes before href with exactly one space between them,
		// the way the server's page writes them.
		Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(page);
		// The whole page is the failure message, so a missing link shows what was actually served.
		assertTrue(page, link.find());
		// This mirrors a real tap: true means the client handled the URL itself, and false lets
		// the view load it.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1))) {
			web.loadUrl(link.group(1));
		}
	}

	/**
	 * Waits for the start-up appinfo call to store AuthLink before starting, because the profile
	 * button opens that link.
	 */
	static MainActivity appinfoAnswered() {
		idleUntil("appinfo", () -> prefs().getString("AuthLink", null) != null);
		return start(MainActivity.class, null);
	}

	@Test
	public void profileButtonOpensAuthLinkAndCloseStoresTheLoginToken() throws Exception {
		MainActivity main = appinfoAnswered();
		main.imgUserProfile.performClick();
		assertTrue(main.UserProfileDialog.isShowing());
		WebView web = main.UserProfileDialog.findViewById(R.id.UserProfileWebView);
		assertEquals(server.base() + "/salestool/login?udid=device1&appid=YOUR_APP_ID", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(main.UserProfileDialog).isCancelableOnTouchOutside());

		tapLink(web, "close");
		assertEquals("1", prefs().getString("LoginToken", null));
		assertFalse(main.UserProfileDialog.isShowing());
	}

	@Test
	public void closeAndSyncAlsoRunsTheDatabaseSync() throws Exception {
		MainActivity main = appinfoAnswered();
		main.imgUserProfile.performClick();
		tapLink(main.UserProfileDialog.findViewById(R.id.UserProfileWebView), "closeandsync");
		assertEquals("1", prefs().getString("LoginToken", null));
		assertFalse(main.UserProfileDialog.isShowing());
		idleUntil("the database sync", () -> server.requests.toString().contains("table=3"));
	}

	@Test
	public void forcedLoginOpensAtStartAndStaysOnATapOutside() {
		idleUntil("appinfo", () -> prefs().getString("AuthLink", null) != null);
		// forceauth is set only after appinfo has answered, because that answer stores forceauth
		// as well and would otherwise overwrite it.
		prefs().edit().putString("forceauth", "true").commit();
		assertNull(prefs().getString("LoginToken", null));
		MainActivity main = start(MainActivity.class, null);
		assertTrue(main.UserProfileDialog.isShowing());
		assertFalse(shadowOf(main.UserProfileDialog).isCancelableOnTouchOutside());
	}

	@Test
	public void onlyTheCloseUrlsOfSalesToolPathCloseTheDialog() {
		MainActivity main = appinfoAnswered();
		main.imgUserProfile.performClick();
		WebView web = main.UserProfileDialog.findViewById(R.id.UserProfileWebView);
		// A close path outside /salestool/ gets true and is loaded in the view, so the dialog
		// stays open.
		String other = server.base() + "/other/registerdevice/close";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
		assertEquals(other, shadowOf(web).getLastLoadedUrl());
		// The upper-cased scheme and path still get false, and the stored token that follows shows
		// the URL was taken as a close, so the match ignores case.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				(server.base() + "/salestool/REGISTERDEVICE/CLOSE").replace("http", "HTTP")));
		assertEquals("1", prefs().getString("LoginToken", null));
	}
}
