/*
 * Reads the two byte counters from the default preferences once, in onCreate, and shows them as
 * text. Counts written later appear only when the activity is created again, and missing keys read
 * as 0.
 */
package messe.app.download.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

/**
 * Shows the traffic TrafficCounterService has counted.
 */
public class TrafficStatActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Traffic");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText("Received: " + prefs.getLong("TrafficReceived", 0L) + " bytes\n"
				+ "Sent: " + prefs.getLong("TrafficSent", 0L) + " bytes");
		setContentView(text);
	}
}
