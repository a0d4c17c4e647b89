/*
 * Stand-in for Google Play Services (not served here): the app only asks for the instance.
 */
package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Lacks the library's register and send calls.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}
}
