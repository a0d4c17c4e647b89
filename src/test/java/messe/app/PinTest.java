/*
 * Shows PinEntryDialogController's dialog on a bare Activity with a recording Delegate. Each
 * setText on the dialog's EditText drives the controller, and Delegate logs every callback in
 * calls, so a test compares the whole sequence at once. Delegate supplies the mode, a title for
 * each mode and the fixed verification pin 4321.
 */
package messe.app;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The pin dialog's modes: 1 creates (then 16 verifies), 2 authorizes. */
public class PinTest extends AppHarness {

	static class Delegate implements PinEntryDialogController.PinEntryDelegate {
		final List<String> calls = new ArrayList<>();
		/**
		 * Set by the controller through setPinEntryDialogController, which lets a test call reset
		 * on it.
		 */
		PinEntryDialogController controller;
		final int mode;

		Delegate(int mode) {
			this.mode = mode;
		}

		public void didCreatePin(String createdPin) {
			calls.add("created " + createdPin);
		}

		public void didEnterCorrectPin() {
			calls.add("correct");
		}

		public void didFailToCreatePin() {
			calls.add("create failed");
		}

		public void didFailEnteringCorrectPin() {
			calls.add("wrong");
		}

		public void setPinEntryDialogController(PinEntryDialogController pinEntryDialog) {
			controller = pinEntryDialog;
		}

		public String getTitleForMode(int mode) {
			return "mode " + mode;
		}

		public int getMode() {
			return mode;
		}

		public String getVerificationPin() {
			return "4321";
		}
	}

	static EditText input(Dialog dialog) {
		// The AlertDialog's custom view is the entry field itself.
		return (EditText) Shadows.shadowOf((AlertDialog) dialog).getView();
	}

	static Dialog show(Delegate delegate) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = PinEntryDialogController.getEntryDialog(activity, delegate);
		dialog.show();
		return dialog;
	}

	@Test
	public void createAsksTwiceAndCreatesOnlyWhenBothMatch() {
		Delegate delegate = new Delegate(1);
		Dialog dialog = show(delegate);
		input(dialog).setText("1234");
		// Four digits end the first entry and switch the dialog to mode 16, as the title from
		// getTitleForMode shows.
		assertEquals("mode 16", Shadows.shadowOf(dialog).getTitle().toString());
		input(dialog).setText("1235");
		// The mismatch 1235 reported "create failed"; reset starts over, so the next two matching
		// entries create 1234.
		delegate.controller.reset();
		input(dialog).setText("1234");
		input(dialog).setText("1234");
		assertEquals(List.of("create failed", "created 1234"), delegate.calls);
	}

	@Test
	public void authorizeComparesWithTheVerificationPin() {
		Delegate delegate = new Delegate(2);
		Dialog dialog = show(delegate);
		// Two digits trigger no callback, so only complete entries are checked: 1111 is wrong, and
		// 4321 equals getVerificationPin.
		input(dialog).setText("12");
		input(dialog).setText("1111");
		input(dialog).setText("4321");
		assertEquals(List.of("wrong", "correct"), delegate.calls);
	}
}
