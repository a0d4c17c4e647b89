/*
 * Drives MainActivity's topic grid under Robolectric to check what a tap on each kind of topic
 * does. synced copies the sample files into StorageUtils.FILE_ROOT, writes a root row plus one row
 * per topic through MenuDataSource, and only then starts MainActivity. tap then clicks a topic by
 * its place in that list. Results are read from the harness's external intents, started screens,
 * latest dialog and toast, and shared preferences, so the order of a topics array decides which
 * cell each tap hits.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import contentserver.ContentServer;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** Tapping a topic of each type, and a locked topic. */
public class TopicTest extends AppHarness {

	/** The menu rows and the files a sync of the sample content leaves on the device. */
	static MainActivity synced(String[][] topics) throws Exception {
		ContentServer.copyOf(new File(server.dataFolder(), "files"), new File(StorageUtils.FILE_ROOT));
		MenuDataSource menu = new MenuDataSource(RuntimeEnvironment.getApplication());
		menu.open();
		menu.CreateMenuItem("1", "", "0-0-0", "", "10", "10", "True", "20", "Fair", 0, "false", "", 1, "", "3x2", "Fair");
		for (int i = 0; i < topics.length; i++) {
			String[] t = topics[i];
			// Topic i is created with i as its position, so it becomes the cell that tap(main, i)
			// reaches. An optional fifth element, the pin, fills the lock field, which is "false"
			// otherwise.
			menu.CreateMenuItem(t[0], "", "0-0-0", "", "10", "10", "True", "20", t[1], 1, t.length > 4 ? t[4] : "false",
					"pictures/pdf.png", i, t[3], t[2], "Fair");
			if (t.length > 4) {
				// The pin also goes into the Password preference; with several locked topics only
				// the last one's pin is kept.
				prefs().edit().putString("Password", t[4]).commit();
			}
		}
		menu.close();
		return start(MainActivity.class, null);
	}

	/**
	 * Six cells a page: index 7 gives page 7 / 6 + 1 = 2 and cell 7 % 6 = 1, and the position
	 * doubles as the item id.
	 */
	static void tap(MainActivity main, int index) {
		GridView grid = GridTest.page(main, index / 6 + 1);
		int position = index % 6;
		grid.performItemClick(grid.getChildAt(position), position, position);
		idleUntil("the tap", () -> true);
	}

	/**
	 * Newest entry of external; it throws when the list is empty, so tests that expect no intent
	 * check isEmpty instead.
	 */
	static Intent lastExternal() {
		return external.get(external.size() - 1);
	}

	@Test
	public void eachTopicTypeOpensItsViewer() throws Exception {
		String root = "file:///" + StorageUtils.FILE_ROOT;
		MainActivity main = synced(new String[][] {
				{ "2", "Brochure", "pdf", "docs/brochure.pdf" },
				{ "3", "Stand", "jpg", "images/stand.jpg" },
				{ "4", "Video", "mp4", "video/intro.mp4" },
				{ "5", "Jingle", "mp3", "audio/jingle.mp3" },
				{ "6", "Info", "offline", "html/info.html" },
				{ "7", "Website", "online", "http://127.0.0.1/pages/welcome.html?udid=[UDID]" },
				{ "8", "Web pdf", "online", "http://127.0.0.1/docs/list.pdf" },
				{ "9", "Gallery", "gallery", "gallery" },
				{ "10", "Form", "createform", "7" },
				{ "11", "Halls", "2x1", "" } });
		String[][] viewers = { { root + "docs/brochure.pdf", "application/pdf" }, { root + "images/stand.jpg", "image/*" },
				{ root + "video/intro.mp4", "video/mp4" }, { root + "audio/jingle.mp3", "audio/*" } };
		for (int i = 0; i < viewers.length; i++) {
			tap(main, i);
			assertEquals(Intent.ACTION_VIEW, lastExternal().getAction());
			assertEquals(Uri.parse(viewers[i][0]), lastExternal().getData());
			assertEquals(viewers[i][1], lastExternal().getType());
		}
		// An offline page opens a screen inside the app rather than an external intent; screens
		// keeps start order, so later taps add indexes 1, 2 and 3.
		tap(main, 4);
		assertEquals(root + "html/info.html", screens.get(0).getIntent().getStringExtra("Url"));
		assertEquals("Info", screens.get(0).getIntent().getStringExtra("Titel"));
		tap(main, 5);
		// The [UDID] placeholder in an online link is replaced with the device's id, here device1.
		assertEquals("http://127.0.0.1/pages/welcome.html?udid=device1", screens.get(1).getIntent().getStringExtra("Url"));
		tap(main, 6);
		assertEquals("application/pdf", lastExternal().getType());
		assertEquals(Uri.parse("http://127.0.0.1/docs/list.pdf"), lastExternal().getData());
		tap(main, 7);
		ImageGridActivity gallery = (ImageGridActivity) screens.get(2);
		assertEquals(3, gallery.imageUrls.length);
		tap(main, 8);
		// The createform topic starts no screen, since the submenu below is screens index 3; it
		// shows an alert titled SyncNeededTitle instead.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.SyncNeededTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tap(main, 9);
		MainActivity halls = (MainActivity) screens.get(3);
		assertEquals("11", halls.getIntent().getStringExtra("index"));
		assertEquals("2x1", halls.getIntent().getStringExtra("type"));
	}

	@Test
	public void missingFileShowsFileNotOnDevice() throws Exception {
		MainActivity main = synced(new String[][] { { "2", "Gone", "pdf", "docs/gone.pdf" } });
		tap(main, 0);
		assertTrue(external.isEmpty());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.File_not_on_device),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mp3InButtonPlaysAndStopsInTheCell() throws Exception {
		MainActivity main = synced(new String[][] { { "2", "Play", "mp3InButton", "audio/jingle.mp3" } });
		// ShadowMediaPlayer rejects a data source it has no MediaInfo for; this gives the jingle a
		// 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("file:///" + StorageUtils.FILE_ROOT + "audio/jingle.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ImageView player = GridTest.page(main, 1).getChildAt(0).findViewById(R.id.imagePlayer);
		assertEquals(0xFF2E7D32, topColor(player));
		tap(main, 0);
		assertEquals(0xFFC62828, topColor(player));
		tap(main, 0);
		assertEquals(0xFF2E7D32, topColor(player));

		// Played again, and the menu is left before the sound ends.
		tap(main, 0);
		// With the sound playing, the activity is paused, stopped and destroyed. Idling 2 seconds,
		// past the 1000 ms duration, runs queued player work afterwards, and the test passes if
		// nothing throws.
		controllers.get(main).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The colour at the top of a placeholder icon, which tells them apart (player_start green, stop red). */
	static int topColor(ImageView view) {
		// Real pixels need the NATIVE graphics mode on the calling test. The sample is the middle
		// column a tenth of the way down, row 10 of a 100-pixel-high icon.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 10);
	}

	@Test
	public void lockedTopicAsksForThePinAndOpensOnceItIsRight() throws Exception {
		MainActivity main = synced(new String[][] { { "2", "Prices", "pdf", "docs/prices.pdf", "1234" } });
		tap(main, 0);
		assertEquals("You need to login", ShadowToast.getTextOfLatestToast());
		assertTrue(external.isEmpty());
		Dialog pin = ShadowDialog.getLatestDialog();
		assertTrue(pin.isShowing());
		EditText input = (EditText) shadowOf((AlertDialog) pin).getView();

		// The pin is checked as the text changes, with no button: a wrong entry toasts, empties
		// the field and leaves the dialog open and Loggedin unset.
		input.setText("1111");
		assertEquals("Incorrect pin!", ShadowToast.getTextOfLatestToast());
		assertTrue(pin.isShowing());
		assertEquals("", input.getText().toString());
		assertNull(prefs().getString("Loggedin", null));

		input.setText("1234");
		assertEquals("True", prefs().getString("Loggedin", null));
		assertFalse(pin.isShowing());
		tap(main, 0);
		assertEquals(Uri.parse("file:///" + StorageUtils.FILE_ROOT + "docs/prices.pdf"), lastExternal().getData());
	}
}
