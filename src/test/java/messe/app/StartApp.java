/*
 * Runs MainActivity against the test server on a fixed 360 by 640 dp xhdpi screen with native
 * graphics. It waits for the start-up calls, prints the menu and any dialogs still showing, taps
 * refresh, and prints the download list before and after the sync finishes. It then goes back and
 * prints the menu, and lists every request the server served. print numbers each screen through
 * shown, collects visible non-empty texts depth first, and saves a PNG to target/screens when the
 * view has a size.
 */
package messe.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app against the content stand-in as a device runs it. UILApplication,
 * then the launcher MainActivity; the user taps refresh once and comes back to the menu. Each
 * screen that comes to the front is printed (its visible texts) and drawn to target/screens/.
 * Not part of the default test run: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppHarness {

	/**
	 * Counts printed screens; the count numbers both the output headings and the picture files.
	 */
	private int shown = 0;

	@Test
	public void start() throws Exception {
		System.out.println("Content stand-in on " + server.base());
		MainActivity main = start(MainActivity.class, null);
		idleUntil("the start-up calls", () -> server.requests.toString().contains("registertokenid.aspx"));
		print(main);
		// Dialogs opened at start, such as the ping text, are printed and then dismissed so they
		// do not cover the later screens.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				print("dialog", dialog.getWindow().getDecorView());
				dialog.dismiss();
			}
		}

		System.out.println("\n> tap refresh");
		main.imgRefresh.performClick();
		idleUntil("the download list", () -> !screens.isEmpty());
		print(screens.get(0));
		idleUntil("the sync to finish", () -> server.requests.toString().contains("syncfinish.aspx"));
		print(screens.get(0));

		System.out.println("\n> back to the menu");
		back(main);
		idleUntil("the menu", () -> true);
		print(main);
		System.out.println("\nRequests the stand-in served:");
		// A copy is iterated because background calls may still be adding requests.
		for (String request : new ArrayList<>(server.requests)) {
			System.out.println("  " + request);
		}
	}

	private void print(Activity activity) throws Exception {
		print(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"", activity.getWindow().getDecorView());
	}

	private void print(String name, View root) throws Exception {
		shown++;
		System.out.println("\n== screen " + shown + ": " + name);
		List<String> texts = new ArrayList<>();
		texts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		// An unmeasured view has zero size, and createBitmap rejects zero dimensions, so such a
		// screen prints its texts only.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// The file takes the name's first word: the second screen named "dialog" becomes
			// 2-dialog.png.
			File file = new File(dir, shown + "-" + name.split(" ")[0] + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  (picture: " + file + ")");
		}
		// Idling runs work that drawing queued before the test moves on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void texts(View view, List<String> out) {
		// A hidden view and everything below it are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
