package messe.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import contentserver.ContentServer;

/**
 * Starts the content stand-in on a copy of the sample content before the app is created, points
 * the app at it, and plays the host's part: starting the activities and services the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public abstract class AppHarness {

	static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		File copy = ContentServer.copyOf(new File(System.getProperty("messe.content")),
				Files.createTempDirectory("content").toFile());
		server = new ContentServer(copy).start(0);
		System.setProperty("messe.ApplicationPath", server.base());
		System.setProperty("messe.SalesToolPath", server.base() + "/salestool");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + " " + prefs().getAll() + " " + server.requests);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}
}
