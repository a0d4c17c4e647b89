/*
 * Builds the form at run time. onCreate loads the table's field definitions and adds a header and
 * an EditText for each one, keeping inputs index-aligned with fields. Save relies on that
 * alignment: it checks the required fields, then writes each input's text as one row tagged with
 * its field id. All rows share one random UUID, and the sync flag is set before the activity
 * closes.
 */
package messe.app;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import messe.app.download.services.SyncStatusService;

/**
 * A form over the fields of one App_Tables table (extras TableID and Titel): one labelled input a
 * field, in field order. Save stores one App_data row a field under a new group id and marks the
 * database sync as due.
 */
public class UpdateFormsViewController extends GlobalAktivity {

	ArrayList<AppFieldRow> fields;
	/**
	 * Uses the same index as fields: inputs.get(i) edits fields.get(i).
	 */
	ArrayList<EditText> inputs = new ArrayList<EditText>();
	int tableId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tableId = Integer.parseInt(getIntent().getStringExtra("TableID"));
		title.setText(getIntent().getStringExtra("Titel"));
		UILApplication.theme.StyleTextView(title, "NavigationBarHeaderStyle");

		AppFieldDataSource fieldDataSource = new AppFieldDataSource(UILApplication.getAppContext());
		fieldDataSource.open();
		fields = fieldDataSource.getTableAppFieldRow(tableId);
		fieldDataSource.close();

		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);
		for (AppFieldRow field : fields) {
			TextView header = new TextView(this);
			// Required fields are marked with a trailing asterisk.
			header.setText(field.getHeader() + (field.getRequired() ? " *" : ""));
			form.addView(header);
			EditText input = new EditText(this);
			// A max length of 0 or less means no limit.
			if (field.getMaxlength() > 0) {
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxlength()) });
			}
			// Read-only fields still get an input, disabled, so the index alignment holds and
			// their text is stored as well.
			input.setEnabled(!field.getReadonly());
			form.addView(input);
			inputs.add(input);
		}
		Button save = new Button(this);
		save.setText("Save");
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Save();
			}
		});
		form.addView(save);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(form);
		setContentView(scroll);
	}

	/**
	 * A required field left empty is tinted and nothing is stored.
	 */
	void Save() {
		boolean error = false;
		// Every field is checked without stopping at the first error, so each failing required
		// input goes through CheckEditText in one pass.
		for (int i = 0; i < fields.size(); i++) {
			if (fields.get(i).getRequired() && CheckEditText(inputs.get(i))) {
				error = true;
			}
		}
		if (error) {
			return;
		}
		// The shared group id ties this submission's rows together as one record.
		String groupId = UUID.randomUUID().toString();
		AppDataDataSource dataSource = new AppDataDataSource(UILApplication.getAppContext());
		dataSource.open();
		for (int i = 0; i < fields.size(); i++) {
			AppDataRow row = new AppDataRow();
			row.settable_id(tableId);
			row.setfield_id((int) fields.get(i).getId());
			row.setfield_value(inputs.get(i).getText().toString());
			row.setgroup_id(groupId);
			row.setsource("");
			row.setsynctime(new Date());
			row.setdelserver("0");
			dataSource.CreateAppData(row);
		}
		dataSource.close();
		// Set only after every row has been written.
		SyncStatusService.SetSyncStatus(true);
		finish();
	}
}
