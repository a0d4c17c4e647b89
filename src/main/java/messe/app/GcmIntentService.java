/*
 * Receives push messages through the GCM listener service, saves the latest "alert" text in the
 * app's default shared preferences, and shows it as a notification that opens MainActivity when
 * tapped. onMessageReceived stores the text first and then passes it to sendNotification, so the
 * saved value is in place before the notification appears.
 */
package messe.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import messe.app.jpgroup.R;

public class GcmIntentService extends GcmListenerService {
	
	private static final String TAG = "GcmIntentService";
	/**
	 * Every notification is posted under this one fixed id, so a new message replaces the previous
	 * notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	
	@Override
	public void onMessageReceived(String from, Bundle data) {
		String message = data.getString("alert");

	    // Store message in application settings.
		SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor AppEdit = Application.edit();
		AppEdit.putString("alert", message);
		// commit writes synchronously, so the text is saved before the notification is built.
		AppEdit.commit();
	    
	    sendNotification(message);
	}
	

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification(String message) {
		Resources res = getResources();
	    Intent ResultIntent = new Intent(this, MainActivity.class);
	    // CLEAR_TOP reuses a MainActivity already in the task by removing the activities above it,
	    // rather than stacking a new copy.
	    ResultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // FLAG_ONE_SHOT lets this pending intent fire only once; auto-cancel then removes the
	    // notification when it is tapped.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, ResultIntent, PendingIntent.FLAG_ONE_SHOT);
	    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	    
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	            .setSmallIcon(R.drawable.ic_launcher)
	            .setContentTitle(res.getString(R.string.app_title))
	            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
	            .setContentText(message)
	            .setAutoCancel(true)
	            .setSound(alarmSound) 
	            .setContentIntent(contentIntent);

	    NotificationManager mNotificationManager =
	        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
