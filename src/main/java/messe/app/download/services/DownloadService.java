/*
 * Keeps a first-in, first-out list of unique urls, shared between onStartCommand on the main
 * thread and a single worker thread and guarded by synchronizing on tasks. A type 2 command starts
 * the worker only if none is alive. The worker takes the head url, downloads it to a partial file,
 * renames it into place and broadcasts success or error. The url is removed only after it is
 * finished, so it stays listed and deduplicated while in flight. onDestroy sets stopped, which the
 * worker checks between tasks and after every read.
 */
package messe.app.download.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import messe.app.download.utils.StorageUtils;

/**
 * Downloads the files MainActivity queues, one at a time, into FILE_ROOT. Intent extra "type": 6
 * queues "url", 2 announces every queued task to DownloadListActivity and starts downloading.
 * Progress goes out as broadcasts on DownloadListActivity's action: 0 progress, 1 done, 9 error
 * (the task is then dropped), 6 a queued task.
 */
public class DownloadService extends Service {

	public static final String ACTION = "messe.app.download.activities.DownloadListActivity";
	private static final int BUFFER_SIZE = 8192;

	/**
	 * The head is the url being downloaded; type 6 appends urls, and the worker removes each one
	 * when it is done.
	 */
	private final ArrayList<String> tasks = new ArrayList<String>();
	private Thread worker;
	private volatile boolean stopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			switch (intent.getIntExtra("type", -1)) {
			case 6:
				String url = intent.getStringExtra("url");
				synchronized (tasks) {
					// A url that is already queued or in progress is ignored, so a repeated
					// request does not download it twice.
					if (url != null && !tasks.contains(url)) {
						tasks.add(url);
					}
				}
				break;
			case 2:
				synchronized (tasks) {
					// Announced under the lock, so the worker cannot remove entries during the
					// iteration.
					for (String task : tasks) {
						sendBroadcast(event(6, task).putExtra("is_paused", false));
					}
				}
				startDownloads();
				break;
			default:
				break;
			}
		}
		// The service is not restarted after being killed, and the list exists only in memory.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}

	/**
	 * Synchronized so that two type 2 commands cannot both see no live worker and start two
	 * threads.
	 */
	private synchronized void startDownloads() {
		if (worker != null && worker.isAlive()) {
			return;
		}
		worker = new Thread() {
			public void run() {
				String url;
				// The loop ends when the list is empty or the service is destroyed; a url queued
				// after that needs another type 2 command.
				while (!stopped && (url = nextTask()) != null) {
					try {
						download(url);
						sendBroadcast(event(1, url));
					} catch (IOException e) {
						e.printStackTrace();
						sendBroadcast(event(9, url));
					}
					synchronized (tasks) {
						// Removed whether the download succeeded or failed, so this loop does not
						// retry a failed url.
						tasks.remove(url);
					}
				}
			}
		};
		worker.start();
	}

	private String nextTask() {
		synchronized (tasks) {
			return tasks.isEmpty() ? null : tasks.get(0);
		}
	}

	/**
	 * The file under FILE_ROOT that a url of the form ApplicationPath/gfx/files/App_ID/Source is
	 * saved to.
	 */
	File targetFile(String url) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// With App_ID 12 and a url ending in /gfx/files/12/docs/a.pdf, source is docs/a.pdf, kept
		// as subfolders under FILE_ROOT. A url without the marker keeps only its last segment,
		// a.pdf.
		String marker = "/gfx/files/" + prefs.getString("App_ID", null) + "/";
		int at = url.indexOf(marker);
		String source = at >= 0 ? url.substring(at + marker.length()) : url.substring(url.lastIndexOf('/') + 1);
		return new File(StorageUtils.FILE_ROOT + source);
	}

	/**
	 * Writes to a ".download" sibling and renames it when complete; a partial one is resumed with
	 * a Range request.
	 */
	private void download(String url) throws IOException {
		File target = targetFile(url);
		File partial = new File(target.getPath() + ".download");
		target.getParentFile().mkdirs();
		// The bytes already on disk from an interrupted attempt.
		long done = partial.exists() ? partial.length() : 0;

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(20000);
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int code = conn.getResponseCode();
		// Only 200 and 206 are accepted; any other reply, including a refused range, is an error.
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		// A 200 reply carries the whole file, so the partial file is overwritten from byte 0; only
		// a 206 reply is appended.
		boolean append = code == HttpURLConnection.HTTP_PARTIAL;
		if (!append) {
			done = 0;
		}
		// getContentLength is the size of this reply only, so the resumed offset is added. For
		// example, 4000 bytes on disk and a 6000 byte 206 reply give a total of 10000.
		long total = done + conn.getContentLength();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(partial, append);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			long started = System.currentTimeMillis();
			long received = 0;
			long reported = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				// Checked after each read, so destroying the service aborts within one buffer and
				// leaves the partial file for a later resume.
				if (stopped) {
					throw new IOException("Stopped");
				}
				out.write(buffer, 0, read);
				done += read;
				received += read;
				// A class lock, so concurrent read-then-write updates of the shared total do not
				// lose counts.
				synchronized (DownloadService.class) {
					prefs.edit().putLong("TotalDownloadedBytes",
							prefs.getLong("TotalDownloadedBytes", 0L) + read).commit();
				}
				// At least 1, so the speed calculation never divides by zero.
				long millis = Math.max(1, System.currentTimeMillis() - started);
				// Progress goes out at most four times a second, and at the end.
				if (millis - reported < 250 && done < total) {
					continue;
				}
				reported = millis;
				Intent progress = event(0, url);
				// The average speed since this request started, in bytes per second divided by
				// 1024. For example, 512000 bytes in 2000 ms gives 250kb/s.
				progress.putExtra("process_speed", (received * 1000 / millis / 1024) + "kb/s");
				// The percent of the full file, for example 7500 of 10000 gives 75; it is 0 when
				// the total is not positive.
				progress.putExtra("process_progress", String.valueOf(total > 0 ? done * 100 / total : 0));
				sendBroadcast(progress);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
		// An existing file is deleted first, so the rename can replace it.
		if (target.exists()) {
			target.delete();
		}
		if (!partial.renameTo(target)) {
			throw new IOException("Cannot rename " + partial);
		}
	}

	/** A broadcast to DownloadListActivity about one url. */
	private static Intent event(int type, String url) {
		return new Intent(ACTION).putExtra("type", type).putExtra("url", url);
	}
}
