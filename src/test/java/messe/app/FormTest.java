/*
 * Checks the database sync started by a long press on refresh, and the forms built from the synced
 * field definitions. databaseSync waits for the "Syncronizing database..." progress dialog to
 * close, and appData reads every local row. fields finds the form's LinearLayout inside its
 * ScrollView: labels sit at even indexes with their inputs right after them, and the Save button
 * comes after the last input. DataSyncRulesTest reuses databaseSync and appData.
 */
package messe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import messe.app.download.services.SyncStatusService;

/** The database sync (long press on refresh) and the forms. */
public class FormTest extends AppHarness {

	/** A long press on refresh; returns once its progress dialog is gone. */
	static MainActivity databaseSync(MainActivity main) {
		main.imgRefresh.performLongClick();
		// Taken right after the long press, so the latest dialog must be the sync's progress
		// dialog. Its message is matched exactly as the app spells it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("Syncronizing database...", shadowOf((ProgressDialog) progress).getMessage().toString());
		idleUntil("the database sync", () -> !progress.isShowing());
		return main;
	}

	static List<AppDataRow> appData() {
		AppDataDataSource data = new AppDataDataSource(RuntimeEnvironment.getApplication());
		data.open();
		List<AppDataRow> rows = data.getAllAppDataRow();
		data.close();
		return rows;
	}

	static UpdateFormsViewController form() {
		return start(UpdateFormsViewController.class, new Intent().putExtra("TableID", "7").putExtra("Titel", "Lead form"));
	}

	/** The form's labels and inputs, then its Save button. */
	static LinearLayout fields(UpdateFormsViewController form) {
		// The activity's content view holds a ScrollView whose first child is the form's
		// LinearLayout.
		return (LinearLayout) ((ScrollView) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void databaseSyncBringsTheFormDefinitionsAndTheServersRows() {
		MainActivity main = databaseSync(start(MainActivity.class, null));
		AppFieldDataSource fieldSource = new AppFieldDataSource(RuntimeEnvironment.getApplication());
		fieldSource.open();
		List<AppFieldRow> fields = fieldSource.getTableAppFieldRow(7);
		fieldSource.close();
		assertEquals(4, fields.size());
		assertTrue(fields.get(3).getReadonly());
		assertTrue(fields.get(0).getRequired());
		assertEquals(2, appData().size());
		assertEquals("Ann Hansen", appData().get(0).getfield_value());
		// The table request carries udid=device1, the ANDROID_ID that DeviceApplication sets.
		assertTrue(server.requests.toString().contains("table=3&udid=device1&file="));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void formSavesOneRowAFieldAndTheNextSyncUploadsThem() throws Exception {
		// The database is synced first so table 7's field definitions exist before the createform
		// topic is tapped.
		MainActivity main = databaseSync(TopicTest.synced(new String[][] { { "11", "Lead form", "createform", "7" } }));
		TopicTest.tap(main, 0);
		UpdateFormsViewController form = (UpdateFormsViewController) screens.get(0);
		assertEquals("Lead form", form.title.getText().toString());
		assertEquals(UILApplication.theme.GetStyle("NavigationBarHeaderStyle").getElementColor(), form.title.getCurrentTextColor());
		LinearLayout layout = fields(form);
		// A required field's label gets " *". Child 7 is the input of the fourth, read-only field
		// and must be disabled. The first input must be limited to 50 characters.
		assertEquals("Name *", ((TextView) layout.getChildAt(0)).getText().toString());
		assertEquals("Company", ((TextView) layout.getChildAt(2)).getText().toString());
		EditText metAt = (EditText) layout.getChildAt(7);
		assertFalse(metAt.isEnabled());
		assertEquals(50, ((InputFilter.LengthFilter) ((EditText) layout.getChildAt(1)).getFilters()[0]).getMax());

		((EditText) layout.getChildAt(1)).setText("Bo Berg");
		((EditText) layout.getChildAt(3)).setText("Berg & Sons <A/S>");
		((EditText) layout.getChildAt(5)).setText("bo@berg.example");
		((Button) layout.getChildAt(8)).performClick();
		// Saving finishes the form, flags that a sync is due and turns the refresh icon
		// 0xFFE65100. The 2 synced rows plus one new row per field (4) make 6.
		assertTrue(form.isFinishing());
		assertTrue(SyncStatusService.ShouldSync());
		back(main);
		assertEquals(0xFFE65100, TopicTest.topColor(main.imgRefresh));
		List<AppDataRow> rows = appData();
		assertEquals(6, rows.size());

		// The next sync must upload exactly one file under uploads/YOUR_APP_ID/device1, with the
		// company value entity-escaped. It must also put "Bo Berg" in the server's store and leave
		// the local count at 6 with no duplicates, after which the icon returns to 0xFF00838F.
		databaseSync(main);
		File uploads = new File(server.dataFolder(), "uploads/YOUR_APP_ID/device1");
		assertEquals(1, uploads.list().length);
		String uploaded = new String(Files.readAllBytes(new File(uploads, uploads.list()[0]).toPath()), StandardCharsets.UTF_8);
		assertTrue(uploaded, uploaded.contains("<FV>Berg &amp; Sons &lt;A/S&gt;</FV>"));
		String store = new String(Files.readAllBytes(new File(server.dataFolder(), "appdata.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(store, store.contains("Bo Berg"));
		assertEquals(6, appData().size());
		assertEquals(0xFF00838F, TopicTest.topColor(main.imgRefresh));
	}

	@Test
	public void requiredFieldLeftEmptyStoresNothing() {
		databaseSync(start(MainActivity.class, null));
		UpdateFormsViewController form = form();
		LinearLayout layout = fields(form);
		((EditText) layout.getChildAt(3)).setText("Only a company");
		((Button) layout.getChildAt(8)).performClick();
		assertFalse(form.isFinishing());
		assertEquals(2, appData().size());
		assertFalse(SyncStatusService.ShouldSync());
	}
}
