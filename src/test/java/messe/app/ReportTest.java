/*
 * Reads the test server's reports.log, one line per status report, and checks the report's query
 * and how its answer sets RefreshRate. The second test rewrites settings.properties so the next
 * answer is not a number and advances the main looper past the already scheduled report. It
 * restores the file in finally, so later tests see it unchanged.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;

/** The status report every RefreshRate ms. */
public class ReportTest extends AppHarness {

	static List<String> reports() throws Exception {
		File log = new File(server.dataFolder(), "reports.log");
		// No log yet means no reports.
		return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
	}

	@Test
	public void reportCarriesTheDeviceAndItsAnswerBecomesTheRefreshRate() throws Exception {
		// The server's setting refresh=600 arrives in prefs as 600000.
		idleUntil("the answer", () -> "600000".equals(prefs().getString("RefreshRate", null)));
		String report = reports().get(reports().size() - 1);
		assertTrue(report, report.matches("appid=YOUR_APP_ID&UDID=device1&Battery=80\\.0&Diskspace=\\d+&Diskspacefree=\\d+"
				+ "&IOS=ANDROID-35&height=\\d+&width=\\d+&version=1\\.0"));
	}

	@Test
	public void answerThatIsNotANumberLeavesTheRate() throws Exception {
		idleUntil("the answer", () -> "600000".equals(prefs().getString("RefreshRate", null)));
		File settings = new File(server.dataFolder(), "settings.properties");
		String saved = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
		try {
			Files.write(settings.toPath(), saved.replace("refresh=600", "refresh=soon").getBytes(StandardCharsets.UTF_8));
			int before = reports().size();
			// The first report was scheduled with the default rate, before the answer came.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900000));
			// Both the UDID.aspx request and a new log line are needed, since the line is written
			// only once the server handles the report.
			idleUntil("the next report", () -> server.requests.toString().contains("UDID.aspx") && reportsAfter(before));
			// The sleep lets the app handle the answer before the rate is checked.
			Thread.sleep(300);
			assertEquals("600000", prefs().getString("RefreshRate", null));
		} finally {
			Files.write(settings.toPath(), saved.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static boolean reportsAfter(int before) {
		try {
			return reports().size() > before;
		} catch (Exception e) {
			// Wraps the checked exception so the method can serve as a wait condition.
			throw new AssertionError(e);
		}
	}
}
