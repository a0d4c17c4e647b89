/*
 * Stand-in for Google Play Services (not served here): gives this install a token of its own,
 * made once and kept in the stand-in's own preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private final Context context;

	private InstanceID(Context context) {
		this.context = context.getApplicationContext();
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	/**
	 * Extras are ignored and nothing is thrown; the library's getToken asks Google's servers.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		SharedPreferences prefs = context.getSharedPreferences("gms.instanceid", Context.MODE_PRIVATE);
		String key = authorizedEntity + "|" + scope;
		String token = prefs.getString(key, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, token).commit();
		}
		return token;
	}
}
