/*
 * Samples the per-uid byte counters in a main-thread Handler loop and adds each difference to the
 * totals in preferences. The baseline readings are taken when the first start command arrives, so
 * traffic before that is not counted, and later start commands are ignored while the loop runs.
 * onDestroy cancels the loop and takes one last sample, so the final partial second is not lost.
 */
package messe.app.download.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.preference.PreferenceManager;

/**
 * While it runs, adds the app's received and sent bytes to the stored totals "TrafficReceived"
 * and "TrafficSent", once a second and when stopped.
 */
public class TrafficCounterService extends Service {

	private static final long INTERVAL = 1000;
	private final Handler handler = new Handler();
	private long lastReceived;
	private long lastSent;
	private boolean running = false;

	/**
	 * Reposts itself after each count, giving one sample a second until removeCallbacks stops it.
	 */
	private final Runnable counter = new Runnable() {
		public void run() {
			count();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			running = true;
			lastReceived = TrafficStats.getUidRxBytes(Process.myUid());
			lastSent = TrafficStats.getUidTxBytes(Process.myUid());
			handler.postDelayed(counter, INTERVAL);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(counter);
		if (running) {
			count();
		}
		super.onDestroy();
	}

	private void count() {
		long received = TrafficStats.getUidRxBytes(Process.myUid());
		long sent = TrafficStats.getUidTxBytes(Process.myUid());
		// TrafficStats answers UNSUPPORTED (-1) where the device does not count per app.
		if (received == TrafficStats.UNSUPPORTED || sent == TrafficStats.UNSUPPORTED) {
			return;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		prefs.edit()
				.putLong("TrafficReceived", prefs.getLong("TrafficReceived", 0L) + Math.max(0, received - lastReceived))
				.putLong("TrafficSent", prefs.getLong("TrafficSent", 0L) + Math.max(0, sent - lastSent))
				.commit();
		// The baseline moves only when a sample is stored; an unsupported reading returns early
		// and leaves it unchanged.
		lastReceived = received;
		lastSent = sent;
	}
}
