/*
 * Checks the file browser dialog that a topic of type filebrowser opens over the "browse" folder.
 * TopicTest.synced sets up the main screen with that one topic and TopicTest.tap opens it. The
 * open FileDialog is then held in GridFragment.fileDialog, which the tests read again after each
 * navigation, because entering a folder can put another dialog there. Listings are read from the
 * adapter's Item texts: folders always come first, followed by files in the current sort. The sort
 * choice is stored under "FileBrowserSort".
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import messe.app.download.utils.ConfigUtils;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** The file browser topic. */
public class FileBrowserTest extends AppHarness {

	static List<String> names(FileDialog browser) {
		List<String> names = new ArrayList<>();
		// Reads the adapter's item texts in display order.
		for (int i = 0; i < browser.lstFileBrowser.getAdapter().getCount(); i++) {
			names.add(((Item) browser.lstFileBrowser.getAdapter().getItem(i)).text);
		}
		return names;
	}

	static View row(FileDialog browser, String name) {
		ListView list = browser.lstFileBrowser;
		// Builds a fresh row view (no recycled view) for the named entry, so clicks reach the
		// handlers bound to that entry. A name that is not listed gives index -1.
		return list.getAdapter().getView(names(browser).indexOf(name), null, list);
	}

	static View view(FileDialog browser, int id) {
		// The sort, close and home controls live in the dialog's view, not the activity's.
		return browser.dialog.findViewById(id);
	}

	@Test
	public void browseSortOpenAttachAndClose() throws Exception {
		MainActivity main = TopicTest.synced(new String[][] { { "2", "Documents", "filebrowser", "browse" } });
		TopicTest.tap(main, 0);
		FileDialog browser = GridFragment.fileDialog;
		assertTrue(browser.dialog.isShowing());
		assertEquals(List.of("Reports", "notes.html", "price.jpg", "talk.mp3"), names(browser));
		View price = row(browser, "price.jpg");
		// The last-modified label must read as two-digit day-month-year and hour:minute fields.
		assertTrue(((TextView) price.findViewById(R.id.lblLastModified)).getText().toString().matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// Sorting by name again turns it around (folders stay first), and the choice is kept.
		view(browser, R.id.btnSortByName).performClick();
		// Sorting by name a second time reverses the files while "Reports" stays first, and the
		// choice is saved as "name2".
		assertEquals(List.of("Reports", "talk.mp3", "price.jpg", "notes.html"), names(browser));
		assertEquals("name2", ConfigUtils.getString(main, "FileBrowserSort"));

		// Into a folder and back.
		row(browser, "Reports").performClick();
		// Entering the folder can replace the dialog, so the static is read again.
		browser = GridFragment.fileDialog;
		assertEquals(List.of("report.pdf"), names(browser));
		assertEquals(View.VISIBLE, view(browser, R.id.btnFileBrowserHome).getVisibility());
		view(browser, R.id.lblParentFolderName).performClick();
		assertEquals(List.of("Reports", "talk.mp3", "price.jpg", "notes.html"), names(browser));

		// Open a file by its type.
		row(browser, "talk.mp3").performClick();
		idleUntil("the viewer", () -> !external.isEmpty());
		assertEquals(Uri.parse("file:///" + StorageUtils.FILE_ROOT + "browse/talk.mp3"), TopicTest.lastExternal().getData());
		assertEquals("audio/*", TopicTest.lastExternal().getType());

		// Attach, then close: the title bar counts the attachment.
		row(browser, "price.jpg").findViewById(R.id.btnToggleAttachToMail).performClick();
		// Attachments are recorded as paths relative to FILE_ROOT. Closing the dialog must clear
		// GridFragment.fileDialog and set the title bar's mail count to "1".
		assertEquals(List.of("browse/price.jpg"), MailSender.AddedFiles());
		view(browser, R.id.btnFileBrowserClose).performClick();
		assertFalse(browser.dialog.isShowing());
		assertNull(GridFragment.fileDialog);
		assertEquals("1", main.lblMailsender.getText().toString());
	}

	@Test
	public void jpegOpensAsAnImageAndATypeNoAppOpensShowsAMessage() throws Exception {
		MainActivity main = TopicTest.synced(new String[][] { { "2", "Documents", "filebrowser", "browse" } });
		Files.copy(new File(StorageUtils.FILE_ROOT + "browse/price.jpg").toPath(), new File(StorageUtils.FILE_ROOT + "browse/photo.jpeg").toPath());
		TopicTest.tap(main, 0);
		row(GridFragment.fileDialog, "photo.jpeg").performClick();
		idleUntil("the viewer", () -> !external.isEmpty());
		assertEquals("image/*", TopicTest.lastExternal().getType());

		// From here on, Robolectric fails startActivity when no activity resolves the intent. The
		// browser must then show a toast that names the file.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		row(GridFragment.fileDialog, "talk.mp3").performClick();
		assertEquals("No app can open talk.mp3", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void attachToggleDetachesOnSecondTap() throws Exception {
		MainActivity main = TopicTest.synced(new String[][] { { "2", "Documents", "filebrowser", "browse" } });
		TopicTest.tap(main, 0);
		View button = row(GridFragment.fileDialog, "notes.html").findViewById(R.id.btnToggleAttachToMail);
		button.performClick();
		button.performClick();
		assertTrue(MailSender.AddedFiles().isEmpty());
	}

	@Test
	public void sortByLastModifiedIsKeptForTheNextOpening() throws Exception {
		MainActivity main = TopicTest.synced(new String[][] { { "2", "Documents", "filebrowser", "browse" } });
		// Sets talk.mp3 to now-300000 ms, notes.html to now-200000 ms and price.jpg to now-100000
		// ms. The expected order after reopening (talk, notes, price) is therefore oldest first,
		// and it shows that the last-modified sort was kept.
		long now = System.currentTimeMillis();
		String[] order = { "talk.mp3", "notes.html", "price.jpg" };
		for (int i = 0; i < order.length; i++) {
			new java.io.File(StorageUtils.FILE_ROOT + "browse/" + order[i]).setLastModified(now - 100000 * (3 - i));
		}
		TopicTest.tap(main, 0);
		view(GridFragment.fileDialog, R.id.btnSortByLastModified).performClick();
		view(GridFragment.fileDialog, R.id.btnFileBrowserClose).performClick();
		TopicTest.tap(main, 0);
		assertEquals(List.of("Reports", "talk.mp3", "notes.html", "price.jpg"), names(GridFragment.fileDialog));
	}

	@Test
	public void browserReopensAtItsFolderAfterTheScreenIsRecreated() throws Exception {
		MainActivity main = TopicTest.synced(new String[][] { { "2", "Documents", "filebrowser", "browse" } });
		TopicTest.tap(main, 0);
		row(GridFragment.fileDialog, "Reports").performClick();
		// Recreating the activity while inside Reports must bring the browser back open at
		// Reports.
		controllers.get(main).recreate();
		assertEquals(List.of("report.pdf"), names(GridFragment.fileDialog));
		assertTrue(GridFragment.fileDialog.dialog.isShowing());
	}
}
