/*
 * Replaces TrafficStats' per-uid counters with the test server's byte counters and ignores the
 * uid, so the traffic the app reports is the traffic the server saw.
 */
package messe.app;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's per-app traffic counters, which Robolectric answers as unsupported: the app's only
 * peer here is the content stand-in, so its byte counts are the app's traffic.
 */
@Implements(TrafficStats.class)
public class DeviceTrafficStats {

	@Implementation
	protected static long getUidRxBytes(int uid) {
		// The app's received bytes are the bytes the server sent.
		return AppHarness.server.bytesSent.get();
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		// The app's sent bytes are the bytes the server received.
		return AppHarness.server.bytesReceived.get();
	}
}
