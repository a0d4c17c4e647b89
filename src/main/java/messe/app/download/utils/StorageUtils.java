/*
 * Holds the fixed root path on external storage and small checks around it. isSDCardPresent
 * accepts read-only media, while isSdCardWrittenable needs storage mounted for writing. mkdir
 * creates the root tree and fails only if it is still missing afterwards, and GetUniversalPath
 * turns absolute paths into relative ones.
 */
package messe.app.download.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The app's folder on external storage, where synced files, themes and downloads live.
 */
public class StorageUtils {

	/**
	 * Ends with a slash, so appending a relative source gives a path inside the root.
	 */
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/messe.app/";

	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void mkdir() throws IOException {
		File root = new File(FILE_ROOT);
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new IOException("Cannot create " + FILE_ROOT);
		}
	}

	/**
	 * The path relative to FILE_ROOT, the form the server's file list and Mail.aspx's attachments
	 * use; a path outside FILE_ROOT is returned unchanged.
	 */
	public static String GetUniversalPath(String path) {
		if (path != null && path.startsWith(FILE_ROOT)) {
			// For example, FILE_ROOT followed by docs/a.pdf becomes docs/a.pdf; a null path is
			// returned as null.
			return path.substring(FILE_ROOT.length());
		}
		return path;
	}

	public static String GetUniversalPath(File file) {
		return GetUniversalPath(file.getAbsolutePath());
	}
}
