/*
 * Builds a dialog around a numeric password field and runs the pin steps from a TextWatcher. Once
 * four digits are present, pinEntered acts on the current mode and reports the outcome to the
 * delegate. getEntryDialog is the only way to create a controller, and it hands the controller to
 * the delegate so the delegate can call reset. The mode starts from the delegate and changes only
 * on the create-to-verify step or on reset.
 */
package messe.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * The 4 digit pin dialog. Mode 1 creates a pin: it is entered, then verified in mode 16. Mode 2
 * authorizes: the pin is compared with the delegate's verification pin. A pin is checked as soon
 * as its fourth digit is typed.
 */
public class PinEntryDialogController {

	public static final int MODE_CREATE = 1;
	public static final int MODE_AUTHORIZE = 2;
	public static final int MODE_VERIFY = 16;
	private static final int PIN_LENGTH = 4;

	public interface PinEntryDelegate {
		void didCreatePin(String createdPin);

		void didEnterCorrectPin();

		void didFailToCreatePin();

		void didFailEnteringCorrectPin();

		void setPinEntryDialogController(PinEntryDialogController pinEntryDialog);

		String getTitleForMode(int mode);

		int getMode();

		String getVerificationPin();
	}

	private final PinEntryDelegate delegate;
	private final EditText input;
	private AlertDialog dialog;
	private int mode;
	/**
	 * The pin typed in create mode, compared in verify mode; it is null otherwise.
	 */
	private String firstPin;

	private PinEntryDialogController(Activity activity, PinEntryDelegate delegate) {
		this.delegate = delegate;
		mode = delegate.getMode();
		input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// The length filter caps the input at four characters, so afterTextChanged fires
		// pinEntered at four and no more digits can be typed.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PIN_LENGTH) });
		input.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (s.length() == PIN_LENGTH) {
					pinEntered(s.toString());
				}
			}
		});
	}

	public static Dialog getEntryDialog(Activity activity, PinEntryDelegate delegate) {
		PinEntryDialogController controller = new PinEntryDialogController(activity, delegate);
		// The dialog must exist before any text is typed, because pinEntered sets its title.
		controller.dialog = new AlertDialog.Builder(activity).setView(controller.input)
				.setTitle(delegate.getTitleForMode(delegate.getMode())).create();
		delegate.setPinEntryDialogController(controller);
		return controller.dialog;
	}

	/**
	 * Clears the input and starts again in the delegate's mode.
	 */
	public void reset() {
		mode = delegate.getMode();
		firstPin = null;
		dialog.setTitle(delegate.getTitleForMode(mode));
		input.setText("");
	}

	private void pinEntered(String pin) {
		if (mode == MODE_CREATE) {
			firstPin = pin;
			mode = MODE_VERIFY;
			dialog.setTitle(delegate.getTitleForMode(mode));
			// Clearing the field fires afterTextChanged again with length 0, which does nothing,
			// so the user types the pin a second time in verify mode.
			input.setText("");
		} else if (mode == MODE_VERIFY) {
			if (pin.equals(firstPin)) {
				delegate.didCreatePin(pin);
			} else {
				delegate.didFailToCreatePin();
			}
		} else if (pin.equals(delegate.getVerificationPin())) {
			delegate.didEnterCorrectPin();
		} else {
			delegate.didFailEnteringCorrectPin();
			// After a wrong pin the field is cleared for another try, and the mode stays as it
			// was.
			input.setText("");
		}
	}
}
