/*
 * Tests MailDialog from the attachment list through to the server, plus the offline queue behind
 * it. mailDialog seeds MailSender's stored attachment list, starts MainActivity and opens the
 * dialog. A sent mail reaches the test server, which writes it into outbox as mail-N.txt, so
 * mails() counts them and outbox(N) reads one. When there is no network or the server does not
 * answer, the request stays in the queue that UrlService.getUrlToCallWithContext returns, and
 * TrySendSavedMails replays it. online switches Robolectric's connectivity shadow between Wi-Fi
 * and none, and tinted checks the red error background by drawing it.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/** The mail dialog, and the offline queue behind it. */
public class MailTest extends AppHarness {

	/**
	 * The file for the n-th mail, so after `before` earlier mails the new one is outbox(before +
	 * 1).
	 */
	static File outbox(int n) {
		return new File(server.dataFolder(), "outbox/mail-" + n + ".txt");
	}

	static int mails() {
		// list() gives null while outbox does not exist yet, which counts as no mails.
		String[] sent = new File(server.dataFolder(), "outbox").list();
		return sent == null ? 0 : sent.length;
	}

	static MainActivity mailDialog(String... files) {
		MailSender.AddedFiles();
		for (String file : files) {
			MailSender.AddFile(file);
		}
		MainActivity main = start(MainActivity.class, null);
		main.imgMailsender.performClick();
		// The dialog can show only after queued main-looper work has run, so the test idles until
		// it is up.
		idleUntil("the dialog", () -> main.MailDialog.isShowing());
		return main;
	}

	/** The device's network: Wi-Fi, or none. */
	static void online(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports no connection at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void mailWithAttachmentsIsSentAndTheAttachmentsCleared() throws Exception {
		MainActivity main = mailDialog("browse/price.jpg", "docs/brochure.pdf");
		// The field holds only the file names, comma separated, in the order they were added.
		assertEquals("price.jpg, brochure.pdf", main.txtAttachment.getText().toString());
		ListView attachments = main.lstAttachment;
		assertEquals(2, attachments.getAdapter().getCount());

		// Delete the second attachment from the list.
		attachments.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		// Deleting a row also removes that path from MailSender's stored list, so the list and the
		// adapter shrink together.
		assertEquals(List.of("browse/price.jpg"), MailSender.AddedFiles());
		assertEquals(1, attachments.getAdapter().getCount());

		int before = mails();
		main.txtTo.setText("buyer@example.com");
		main.txtCC.setText("boss@example.com");
		main.txtSubject.setText("Q&A #2 + prices");
		main.txtBody.setText("Hello,\nsee the price list.");
		main.MailDialog.findViewById(R.id.btnSendMail).performClick();
		// The confirmation shows before the server has the mail, so the outbox count is awaited
		// afterwards.
		assertEquals("The mail is sent", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(MailSender.AddedFiles().isEmpty());
		// The badge drops to 0 together with the cleared attachment list.
		assertEquals("0", main.lblMailsender.getText().toString());
		idleUntil("the mail at the server", () -> mails() == before + 1);
		String mail = new String(Files.readAllBytes(outbox(before + 1).toPath()), StandardCharsets.UTF_8);
		// The subject's &, # and + arrive unchanged, so the request carries them encoded; the
		// header names are written exactly as the server logs them.
		assertTrue(mail, mail.contains("To: buyer@example.com\nCc: boss@example.com\nsubject: Q&A #2 + prices\nBody: Hello,\nsee the price list.\n"));
		assertTrue(mail, mail.contains("Attachment: browse/price.jpg (2704 bytes)"));
	}

	/** Whether the field's background is drawn with the red error tint. */
	static boolean tinted(EditText field) {
		// Draws the background at 200 by 60 and scans for a clearly red pixel: alpha above 0, red
		// above 200, green and blue below 40; the first such pixel ends the scan.
		Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
		Drawable background = field.getBackground();
		background.setBounds(0, 0, 200, 60);
		background.draw(new Canvas(bitmap));
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 60; y++) {
				int pixel = bitmap.getPixel(x, y);
				if (Color.alpha(pixel) > 0 && Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * NATIVE graphics mode makes drawing produce real pixels, which tinted needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void invalidToOrEmptySubjectIsTintedAndNothingSent() {
		MainActivity main = mailDialog();
		int before = mails();
		// An address without @ fails, and so does the empty subject, so both fields are tinted,
		// the dialog stays and nothing is queued.
		main.txtTo.setText("not an address");
		main.MailDialog.findViewById(R.id.btnSendMail).performClick();
		assertTrue(main.MailDialog.isShowing());
		assertTrue(tinted(main.txtTo));
		assertTrue(tinted(main.txtSubject));
		assertTrue(UrlService.getUrlToCallWithContext().isEmpty());

		// Upper case, digits and a hyphen in the domain are accepted, so only the subject stays
		// tinted.
		main.txtTo.setText("Buyer@Mail.Example-2.com");
		main.MailDialog.findViewById(R.id.btnSendMail).performClick();
		assertTrue(main.MailDialog.isShowing());
		assertFalse(tinted(main.txtTo));
		assertTrue(tinted(main.txtSubject));
		assertEquals(before, mails());
	}

	@Test
	public void clearEmptiesTheAttachments() {
		MainActivity main = mailDialog("browse/price.jpg");
		main.MailDialog.findViewById(R.id.btnClearAttachments).performClick();
		assertTrue(MailSender.AddedFiles().isEmpty());
		assertEquals(0, main.lstAttachment.getAdapter().getCount());
		assertEquals("", main.txtAttachment.getText().toString());
	}

	@Test
	public void offlineMailIsKeptAndSentOnceOnline() throws Exception {
		MainActivity main = mailDialog();
		// The network goes off after the dialog has opened, so only the send sees it.
		online(false);
		int before = mails();
		main.txtTo.setText("buyer@example.com");
		main.txtSubject.setText("Later");
		main.MailDialog.findViewById(R.id.btnSendMail).performClick();
		// The offline send stores the request as one queued row instead of calling the server.
		assertEquals(1, UrlService.getUrlToCallWithContext().size());

		// Still offline: nothing is sent and the request stays.
		UILApplication.urlservice.TrySendSavedMails();
		// TrySendSavedMails without a network leaves the row where it is.
		assertEquals(1, UrlService.getUrlToCallWithContext().size());

		online(true);
		// Back online, the row is sent and then removed, and the mail count rises by exactly one.
		UILApplication.urlservice.TrySendSavedMails();
		idleUntil("the queued mail sent", () -> UrlService.getUrlToCallWithContext().isEmpty());
		assertEquals(before + 1, mails());
	}

	@Test
	public void mailTheServerDoesNotAnswerIsKept() throws Exception {
		MainActivity main = mailDialog();
		// An unreachable ApplicationPath makes the send fail in the background, so the test waits
		// for the failed request to land in the queue.
		prefs().edit().putString("ApplicationPath", unreachable()).commit();
		main.txtTo.setText("buyer@example.com");
		main.txtSubject.setText("Unanswered");
		main.MailDialog.findViewById(R.id.btnSendMail).performClick();
		idleUntil("the mail kept", () -> UrlService.getUrlToCallWithContext().size() == 1);
	}

	@Test
	public void queuedMailsSentAtOnceAreEachDeleted() throws Exception {
		// Rows are written straight through UrlServiceDataSource, opened and closed around the
		// inserts; eight rows sent in one pass must each be removed to leave the queue empty.
		UrlServiceDataSource queue = new UrlServiceDataSource(RuntimeEnvironment.getApplication());
		queue.open();
		for (int i = 0; i < 8; i++) {
			queue.CreateUrlServiceRow(server.base() + "/Xml/API/v2-6/Mail.aspx?To=a@example.com&subject=" + i);
		}
		queue.close();
		UILApplication.urlservice.TrySendSavedMails();
		idleUntil("the queued mails sent", () -> UrlService.getUrlToCallWithContext().isEmpty());
	}

	@Test
	public void queuedRequestIsKeptWhenTheServerRefusesIt() throws Exception {
		UrlServiceDataSource queue = new UrlServiceDataSource(RuntimeEnvironment.getApplication());
		queue.open();
		// The server receives this path but answers it with an error, and the row must survive
		// that.
		queue.CreateUrlServiceRow(server.base() + "/no/such/page.aspx");
		queue.close();
		UILApplication.urlservice.TrySendSavedMails();
		idleUntil("the request", () -> server.requests.toString().contains("/no/such/page.aspx"));
		// The short sleep gives the app time to handle the answer before the queue is checked.
		Thread.sleep(200);
		assertEquals(1, UrlService.getUrlToCallWithContext().size());
	}

	@Test
	public void storedListKeepsDuplicatesRemovesTheFirstAndStoresPathsUnderFileRoot() {
		// The stored list keeps the duplicate a.pdf, and RemoveFile drops only the first
		// occurrence: a, b, a becomes b, a.
		MailSender.ClearFiles();
		MailSender.AddFile("a.pdf");
		MailSender.AddFile("b.pdf");
		MailSender.AddFile("a.pdf");
		MailSender.RemoveFile("a.pdf");
		assertEquals(List.of("b.pdf", "a.pdf"), MailSender.AddedFiles());
		// A File under StorageUtils.FILE_ROOT is stored as its path relative to that root.
		MailSender.AddFile(new File(StorageUtils.FILE_ROOT + "docs/c.pdf"));
		assertTrue(MailSender.ContainsFile("docs/c.pdf"));
	}
}
