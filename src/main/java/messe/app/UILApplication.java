/*
 * Application start-up that stores a static context, seeds the default shared preferences with
 * service settings, and starts the calls to the app's server. The preferences are written first
 * because every server call builds its URL from them, and the status loop parses RefreshRate
 * immediately. Each call runs downloadUrl on its own thread, pulls values from the reply with
 * GetSubstring and writes them back to the preferences. Those preferences are the only state the
 * threads share.
 */
package messe.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import messe.app.jpgroup.R;

public class UILApplication extends Application {

	/**
	 * Null until onCreate runs, so getAppContext returns null and isNetworkAvailable throws if
	 * called earlier.
	 */
	private static Context context;

	public static Theme theme;
	public static UrlService urlservice;

	public static boolean tabletSize;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		theme = new Theme();

		tabletSize = getAppContext().getResources().getBoolean(
				R.bool.isTablet);

		// Setup some system defaults to the preferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// These four keys are overwritten on every launch, so other values stored under them do
		// not survive a restart.
		SharedPreferences.Editor AppEdit = preferences.edit();
		AppEdit.putString("App_ID", "YOUR_APP_ID");
		AppEdit.putString("ApiVersion", "v2-6");
		// The system properties messe.ApplicationPath and messe.SalesToolPath point a run at
		// another server, such as the content stand-in.
		AppEdit.putString("ApplicationPath", System.getProperty("messe.ApplicationPath", "http://service-one.example"));
		AppEdit.putString("SalesToolPath", System.getProperty("messe.SalesToolPath", "http://service-two.example"));
		AppEdit.commit();
		
		// Setup a refresh rate
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Written only when absent, so a rate learned from the server earlier is kept. The default
		// 900000 ms is 15 minutes.
		if (prefs.getString("RefreshRate", null) == null) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("RefreshRate", "900000");
			edit.commit();
		}

		// Must follow the writes above. ReportStatusforunit parses RefreshRate straight away, and
		// Integer.parseInt throws on null.
		CheckAuth();
		ReportStatusforunit();
		PingService();
		
		urlservice = new UrlService();
		urlservice.threadloop();

		initImageLoader(getApplicationContext());
	}

	public static Context getAppContext() {
		return UILApplication.context;
	}

	/**
	 * Divides by the system density and truncates: at density 2.0, 101 px gives 50 dp.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * At density 1.5, 3 dp gives 4.5, truncated to 4 px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * Checks if the network is available
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Called from onCreate, so the Handler posts to the main thread's Looper. Reports once if
	 * online, then reschedules itself after RefreshRate ms, with no end. The delay is read before
	 * ReportStatus's thread can store a new rate, so a changed rate applies one cycle later.
	 */
	private void ReportStatusforunit() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		
		if (isNetworkAvailable())
			ReportStatus();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				ReportStatusforunit();

			}
		}, Integer.parseInt(prefs.getString("RefreshRate", null)));
	}

	/**
	 * Stores forceauth as "true" only when the tag text is exactly true, and "false" otherwise.
	 * forceauth is committed before authlink is looked up, so a reply without an authlink tag
	 * still updates forceauth and leaves AuthLink unchanged.
	 */
	private void CheckAuth() {
		Thread t = new Thread() {

			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				try {
					String XmlReturn = downloadUrl(prefs.getString(
							"ApplicationPath", null)
							+ "/xml/api/"
							+ prefs.getString("ApiVersion", null)
							+ "/appinfo.aspx?app_id="
							+ prefs.getString("App_ID", null));

					if (GetSubstring(XmlReturn, "forceauth").equals("true")) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("forceauth", "true");
						edit.commit();
					} else {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("forceauth", "false");
						edit.commit();
					}

					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("AuthLink",
							GetSubstring(XmlReturn, "authlink"));
					edit.commit();

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * PingStatus and Pingtext change only when updates is 0, 1, 2 or -1. Any other value leaves
	 * both unchanged.
	 */
	private void PingService() {
		Thread t = new Thread() {

			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				try {
					String versionName = getApplicationContext()
							.getPackageManager().getPackageInfo(
									getApplicationContext().getPackageName(),
									0).versionName;

					String XmlReturn = downloadUrl(prefs.getString(
							"ApplicationPath", null)
							+ "/xml/ping.aspx?app_id="
							+ prefs.getString("App_ID", null)
							+ "&UDID="
							+ android.provider.Settings.Secure.getString(
									getBaseContext().getContentResolver(),
									Settings.Secure.ANDROID_ID)
							+ "&version="
							+ versionName);

					String updated = GetSubstring(XmlReturn, "updates");

					if (updated.equals("0")) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("PingStatus", "0");
						edit.putString("Pingtext",
								GetSubstring(XmlReturn, "text"));
						edit.commit();
					}

					if (updated.equals("1")) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("PingStatus", "1");
						edit.putString("Pingtext",
								GetSubstring(XmlReturn, "text"));
						edit.commit();
					}

					if (updated.equals("2")) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("PingStatus", "2");
						edit.putString("Pingtext",
								GetSubstring(XmlReturn, "text"));
						edit.commit();
					}

					if (updated.equals("-1")) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("PingStatus", "-1");
						edit.putString("Pingtext",
								GetSubstring(XmlReturn, "text"));
						edit.commit();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * Returns the text between the first <tag> and the first </tag>; the start skips the name plus
	 * two angle brackets. For "<updates>1</updates>", start is 0+7+2 = 9 and end is 10, giving
	 * "1". The tag must carry no attributes. A missing closing tag makes end -1, and substring
	 * throws StringIndexOutOfBoundsException, which the calling threads catch.
	 */
	private String GetSubstring(String XmlString, String Substring) {
		return XmlString
		.substring(XmlString.indexOf("<" + Substring + ">")
		+ Substring.length() + 2,
		XmlString.indexOf("</" + Substring + ">"));
	}
	
	/**
	 * Sends battery percent, data space in MiB, SDK level, screen size and version. The reply is
	 * read as a refresh interval in seconds.
	 */
	private void ReportStatus() {
		Thread t = new Thread() {

			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				
				String Refreshrate = prefs.getString("RefreshRate", null);
				
				try {
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager windowManager = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);
					windowManager.getDefaultDisplay().getMetrics(metrics);
					String versionName = getApplicationContext()
							.getPackageManager().getPackageInfo(
									getApplicationContext().getPackageName(),
									0).versionName;

					String rtnRefreshrate = downloadUrl(prefs.getString(
							"ApplicationPath", null)
							+ "/service/UDID.aspx?appid="
							+ prefs.getString("App_ID", null)
							+ "&UDID="
							+ android.provider.Settings.Secure.getString(
									getBaseContext().getContentResolver(),
									Settings.Secure.ANDROID_ID)
							+ "&Battery="
							+ getBatteryLevel()
							+ "&Diskspace="
							+ TotalMemory()
							+ "&Diskspacefree="
							+ FreeMemory()
							+ "&IOS="
							+ "ANDROID-"
							+ android.os.Build.VERSION.SDK_INT
							+ "&height="
							+ metrics.heightPixels
							+ "&width="
							+ metrics.widthPixels
							+ "&version="
							+ versionName
							);

					// Appending three zeros turns seconds into milliseconds as text: "600" becomes
					// "600000", which is 10 minutes.
					String newRefreshrate = rtnRefreshrate + "000";
					if (isValidRefreshRate(newRefreshrate)) {
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("RefreshRate", newRefreshrate);
						edit.commit();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		t.start();
	}

	/**
	 * Accepts only ints above 0. "3000000" seconds becomes "3000000000", which overflows int,
	 * fails to parse and is rejected.
	 */
	private static boolean isValidRefreshRate(String value) {
		try {
			return Integer.parseInt(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public float getBatteryLevel() {
		// With a null receiver, nothing is registered and the current sticky battery intent is
		// returned.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// A percentage; fall back to 50 when level or scale is unknown
		if (level == -1 || scale == -1) {
			return 50.0f;
		}
		// Level 3 of scale 4 gives 75.0.
		return ((float) level / (float) scale) * 100.0f;
	}

	/**
	 * Block count and size are widened to long before multiplying. So 1,000,000 blocks of 4096
	 * bytes give 4,096,000,000 bytes without int overflow, which truncates to 3906 MiB.
	 */
	public long TotalMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		long bytesTotal = (long) stat.getBlockCount()
				* (long) stat.getBlockSize();

		long Total = bytesTotal / 1048576;
		return Total;
	}

	public long FreeMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		long bytesAvailable = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();

		long Free = bytesAvailable / 1048576;
		return Free;
	}

	public long BusyMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		long bytesTotal = (long) stat.getBlockCount()
				* (long) stat.getBlockSize();
		long bytesAvailable = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		// Each value is truncated to MiB before subtracting, so the result can be one more than
		// truncating the byte difference.
		long Busy = bytesTotal / 1048576 - bytesAvailable / 1048576;

		return Busy;
	}

	/**
	 * Downloads an url
	 * 
	 * @param myurl
	 * @return the response body
	 * @throws Exception
	 */
	private String downloadUrl(String myurl) throws Exception {
		// A GET with a 15 s connect and a 10 s read timeout. For an error status getInputStream
		// throws IOException, which reaches the caller's catch.
		InputStream is = null;

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			conn.getResponseCode();

			is = conn.getInputStream();

			String contentAsString = convertStreamToString(is);
			return contentAsString;

			// Makes sure that the InputStream is closed after the app is
			// finished using it.
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Converts an instream from a HttpRequest
	 * 
	 * @param is
	 * @return the stream content without line breaks
	 * @throws Exception
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		// readLine strips line ends and lines are joined with nothing between, so "a\nb" becomes
		// "ab". The reader uses the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Image tasks run two steps below normal thread priority and newest first. Disc cache files
	 * are named by an MD5 of the URI, and only one size per image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}
}
