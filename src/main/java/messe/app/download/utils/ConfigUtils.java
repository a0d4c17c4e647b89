/*
 * Thin static wrappers over the default SharedPreferences for string settings. getString answers
 * an empty string for a missing key, and setString commits synchronously, so a read that follows
 * sees the new value.
 */
package messe.app.download.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small settings kept in the default preferences, such as the file browser's sort and path.
 */
public class ConfigUtils {

	public static String getString(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}

	public static void setString(Context context, String key, String value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString(key, value);
		edit.commit();
	}
}
