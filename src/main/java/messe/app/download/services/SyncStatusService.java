/*
 * Static getter and setter around one boolean preference. UpdateFormsViewController sets it after
 * saving, and it reads false until set. commit writes synchronously before returning.
 */
package messe.app.download.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import messe.app.UILApplication;

/**
 * Whether local form data waits for the database sync, kept in the default preferences.
 */
public class SyncStatusService {

	private static final String KEY = "ShouldSync";

	public static void SetSyncStatus(boolean shouldSync) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(
				UILApplication.getAppContext()).edit();
		edit.putBoolean(KEY, shouldSync);
		edit.commit();
	}

	public static boolean ShouldSync() {
		return PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext())
				.getBoolean(KEY, false);
	}
}
