/*
 * Gives the Robolectric app the device state its start-up reports read at once: a sticky battery
 * broadcast at level 80 of 100, ANDROID_ID "device1" and mounted external storage.
 */
package messe.app;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as a device starts it: a device has an ANDROID_ID, mounted storage and the sticky
 * battery broadcast, which Robolectric lacks and the start-up reports read at once.
 */
public class DeviceApplication extends UILApplication {

	@Override
	public void onCreate() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 80);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		sendStickyBroadcast(battery);
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called last so the battery, id and storage state are already in place when the app's own
		// start-up runs.
		super.onCreate();
	}
}
