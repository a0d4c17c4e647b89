/*
 * Base class for the Robolectric tests. A class-level setup copies the sample content, serves it
 * on a free port and publishes its base through system properties before any test creates the app.
 * Robolectric does not start components by itself, so host() drains the shadow application's
 * queues of started and stopped services and started activities and drives them through
 * controllers. idleUntil alternates main looper time with host() until a condition holds. Each
 * test starts by wiping the storage root and the static theme and dialog state, and ends by
 * forgetting every controller.
 */
package messe.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import contentserver.ContentServer;
import messe.app.download.utils.StorageUtils;

/**
 * Starts the content stand-in on a copy of the sample content before the app is created, points
 * the app at it, and plays the host's part: starting the activities and services the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class, shadows = DeviceTrafficStats.class)
public abstract class AppHarness {

	static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The content is served from a copy, so tests that change it leave the source tree alone.
		File copy = ContentServer.copyOf(new File(System.getProperty("messe.content")),
				Files.createTempDirectory("content").toFile());
		// Port 0 lets the system pick a free port, and base() then gives the address to use.
		server = new ContentServer(copy).start(0);
		System.setProperty("messe.ApplicationPath", server.base());
		System.setProperty("messe.SalesToolPath", server.base() + "/salestool");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** An address on this machine where nothing listens. */
	static String unreachable() throws IOException {
		// The socket closes when the block ends, so the port is free again and nothing listens on
		// it for now.
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort();
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Plays the host and runs the main looper until the condition holds; fails after 15 s. */
	static void idleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Each round moves the main looper ahead by 20 ms of simulated time, running posted
			// work such as TrafficCounterService's one-second loop.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			host();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// The message includes all preferences and the server's requests, to show how far
				// the app got.
				throw new AssertionError("Timed out waiting for " + what + " " + prefs().getAll() + " " + server.requests);
			}
			try {
				// A real sleep gives background threads, such as the download worker, time to make
				// progress.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Keyed by service class name, so repeated starts reach the same instance.
	 */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The activities the host brought to the front, in order. */
	static final List<Activity> screens = new ArrayList<>();
	/** Started intents no activity of the app handles (viewers of files and web pages). */
	static final List<Intent> external = new ArrayList<>();

	/**
	 * The host's part: starts the activities and services the app asked for (one instance a
	 * service, every intent delivered to it) and destroys the stopped services.
	 */
	static void host() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			String name = component(intent);
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(load(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			// Every start intent becomes a startCommand on that single instance, delivered the way
			// the system would deliver it.
			service.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(component(intent));
			if (service != null) {
				service.destroy();
			}
		}
		while ((intent = app.getNextStartedActivity()) != null) {
			// Intents with no component are collected for assertions rather than started.
			if (intent.getComponent() == null) {
				external.add(intent);
			} else {
				screens.add(start(load(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
			}
		}
	}

	private static String component(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		// An implicit service intent is resolved through the package manager to its declared
		// class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info.serviceInfo.name;
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Each test starts with no synced files and no theme or file browser left by another. */
	@Before
	public void clearStatics() throws Exception {
		// FILE_ROOT is shared by all tests, so files left by one test would change what the next
		// one syncs.
		deleteTree(new File(StorageUtils.FILE_ROOT));
		Theme.DefaultTheme = null;
		Theme.ActiveTheme = null;
		GridFragment.fileDialog = null;
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	@After
	public void clearHost() {
		services.clear();
		controllers.clear();
		screens.clear();
		external.clear();
	}

	static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the returned activity is already in the
		// foreground state.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user comes back to the activity: it is paused and resumed. */
	static void back(Activity activity) {
		// The activity must have come from start; otherwise controllers has no entry and the call
		// throws a NullPointerException.
		controllers.get(activity).pause().resume();
	}
}
