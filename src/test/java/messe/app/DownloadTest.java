/*
 * Checks the file sync and DownloadService against the content server. local maps a source path to
 * its file under StorageUtils.FILE_ROOT, and served reads the bytes the server holds for it, so
 * results are compared byte for byte. refresh clears the server's request log before a short press
 * on refresh, so assertions about fetched files see only that sync, and it waits until
 * syncfinish.aspx is requested. DownloadService is driven directly by intents, and listen records
 * its broadcasts. A broadcast of type 1 for a url is awaited as the end of that url's download.
 */
package messe.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import contentserver.ContentServer;
import messe.app.download.activities.DownloadListActivity;
import messe.app.download.services.DownloadService;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** The rules the file sync rests on: which files are fetched or deleted, the download's resume and errors. */
public class DownloadTest extends AppHarness {

	/**
	 * Plain string concatenation, so FILE_ROOT must already end with a separator.
	 */
	static File local(String source) {
		return new File(StorageUtils.FILE_ROOT + source);
	}

	static byte[] served(String source) throws Exception {
		return Files.readAllBytes(new File(server.dataFolder(), "files/" + source).toPath());
	}

	static void write(File file, byte[] content) throws Exception {
		// Creates missing parent folders so nested paths such as old/unlisted.txt can be seeded.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	static void refresh(MainActivity main) {
		server.requests.clear();
		main.imgRefresh.performClick();
		// Waits on the request log rather than a fixed delay: the syncfinish.aspx request ends the
		// sync.
		idleUntil("sync finish", () -> server.requests.toString().contains("syncfinish.aspx"));
	}

	@Test
	public void unlistedFilesAreDeletedAndOnlyMissingOrResizedFilesFetched() throws Exception {
		// Seeds one case per rule. The unlisted file must be deleted. brochure.pdf has the wrong
		// size and an extra .download partial, and must end up as the served bytes. stand.jpg
		// comes next.
		write(local("old/unlisted.txt"), "gone".getBytes(StandardCharsets.UTF_8));
		write(local("docs/brochure.pdf"), "too short".getBytes(StandardCharsets.UTF_8));
		write(local("docs/brochure.pdf.download"), "partial".getBytes(StandardCharsets.UTF_8));
		// Zero bytes of exactly the served length: only the size matches, so a refetch would show
		// up as changed content.
		write(local("images/stand.jpg"), new byte[served("images/stand.jpg").length]);
		refresh(start(MainActivity.class, null));
		assertFalse(local("old/unlisted.txt").exists());
		assertArrayEquals(served("docs/brochure.pdf"), Files.readAllBytes(local("docs/brochure.pdf").toPath()));
		// Same size: kept as it is, not fetched again.
		assertFalse(server.requests.toString().contains("images/stand.jpg"));
		assertArrayEquals(new byte[served("images/stand.jpg").length], Files.readAllBytes(local("images/stand.jpg").toPath()));
	}

	@Test
	public void aSecondSyncDeletesAFileItsListNoLongerNames() throws Exception {
		File dropped = new File(server.dataFolder(), "files/docs/prices.pdf");
		byte[] content = Files.readAllBytes(dropped.toPath());
		MainActivity main = start(MainActivity.class, null);
		refresh(main);
		assertTrue(local("docs/prices.pdf").exists());
		// Removing the file from the server's folder drops it from the list the second sync
		// receives. The finally block restores it for later tests.
		dropped.delete();
		try {
			refresh(main);
		} finally {
			Files.write(dropped.toPath(), content);
		}
		assertFalse(local("docs/prices.pdf").exists());
		assertTrue(local("docs/brochure.pdf").exists());
	}

	@Test
	public void sourceOutsideFileRootIsSkipped() throws Exception {
		// A throwaway loopback server on a free port lists two files of 4 bytes each. One source
		// climbs out of the file root with "../".
		HttpServer lister = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		lister.createContext("/", ex -> {
			byte[] body = ("<files><file><ID>1</ID><Source>../escape.txt</Source><Size>4</Size></file>"
					+ "<file><ID>2</ID><Source>docs/in.txt</Source><Size>4</Size></file></files>").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		lister.start();
		try {
			// ApplicationPath points the app's file list at the throwaway server instead of the
			// content server.
			prefs().edit().putString("ApplicationPath", "http://127.0.0.1:" + lister.getAddress().getPort()).commit();
			MainActivity main = start(MainActivity.class, null);
			main.imgRefresh.performClick();
			idleUntil("the download list", () -> !screens.isEmpty());
			// Only docs/in.txt may be counted: one file of 4 bytes. The escaping entry adds
			// neither to the count nor to the size.
			assertEquals(1, screens.get(0).getIntent().getIntExtra("FileCount", -1));
			assertEquals(4L, screens.get(0).getIntent().getLongExtra("TotalFileSize", -1));
		} finally {
			lister.stop(0);
		}
	}

	/** The broadcasts DownloadService sends, as "type url". */
	static List<String> listen() {
		List<String> heard = new ArrayList<>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast is kept as its int "type" extra and its url, separated by a
				// space.
				heard.add(intent.getIntExtra("type", -1) + " " + intent.getStringExtra("url"));
			}
		}, new IntentFilter(DownloadService.ACTION));
		return heard;
	}

	/**
	 * Sends one type-6 intent per url, in order, and then a single type-2 intent after all of
	 * them.
	 */
	static void download(String... urls) {
		for (String url : urls) {
			RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
					.putExtra("type", 6).putExtra("url", url));
		}
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("type", 2));
	}

	static String url(String source) {
		return server.base() + "/gfx/files/YOUR_APP_ID/" + source;
	}

	@Test
	public void partialDownloadIsResumed() throws Exception {
		byte[] whole = served("browse/talk.mp3");
		// Seeds the first 3000 bytes as the .download partial. After the resume, the file must
		// equal the served bytes, the partial must be gone, and TotalDownloadedBytes must count
		// only the remaining whole.length - 3000 bytes.
		write(local("browse/talk.mp3.download"), Arrays.copyOf(whole, 3000));
		// Resets the counter so that it holds only this download's bytes.
		prefs().edit().putLong("TotalDownloadedBytes", 0).commit();
		List<String> heard = listen();
		download(url("browse/talk.mp3"));
		idleUntil("the download", () -> heard.contains("1 " + url("browse/talk.mp3")));
		assertArrayEquals(whole, Files.readAllBytes(local("browse/talk.mp3").toPath()));
		assertFalse(local("browse/talk.mp3.download").exists());
		assertEquals(whole.length - 3000, prefs().getLong("TotalDownloadedBytes", 0));
		assertTrue(heard.contains("6 " + url("browse/talk.mp3")));
	}

	@Test
	public void failedDownloadIsReportedAndDroppedAndTheNextOneRuns() throws Exception {
		List<String> heard = listen();
		// The first url does not exist on the server. Its failure must be broadcast (type 9) and
		// no local file left behind, and the second url must still be downloaded.
		download(url("docs/missing.pdf"), url("docs/prices.pdf"));
		idleUntil("the second download", () -> heard.contains("1 " + url("docs/prices.pdf")));
		assertTrue(heard.contains("9 " + url("docs/missing.pdf")));
		assertFalse(local("docs/missing.pdf").exists());
		assertArrayEquals(served("docs/prices.pdf"), Files.readAllBytes(local("docs/prices.pdf").toPath()));
	}

	@Test
	public void circleLayoutShowsThePercentWhileRowsRemain() throws Exception {
		// The theme files are copied and loaded before the list screen opens, because the screen's
		// styling reads them.
		ContentServer.copyOf(new File(server.dataFolder(), "files/Theme"), local("Theme"));
		UILApplication.theme.LoadDefaultTheme("Fair");
		prefs().edit().putLong("TotalDownloadedBytes", 512).commit();
		// A download that fails keeps its row, so the progress stays on screen.
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.putExtra("type", 6).putExtra("url", url("docs/missing.pdf")));
		DownloadListActivity list = start(DownloadListActivity.class,
				new Intent().putExtra("FileCount", 1).putExtra("TotalFileSize", 2048L));
		idleUntil("the circle", () -> list.findViewById(R.id.CircularProgress).getVisibility() == View.VISIBLE);
		TextView progress = list.findViewById(R.id.lblProgress);
		assertEquals("25.0%", progress.getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.download_list).getVisibility());

		// The user leaves the screen: it is no longer updated.
		list.BackAction(null);
		// Drives the screen through pause, stop and destroy, then blanks the label and lets a
		// second of main-looper time pass. An empty label afterwards shows that nothing updates a
		// destroyed screen.
		controllers.get(list).pause().stop().destroy();
		progress.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("", progress.getText().toString());
	}
}
