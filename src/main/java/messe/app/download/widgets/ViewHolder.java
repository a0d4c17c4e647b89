/*
 * Wraps a row view and writes into its children by position: 0 is the name, 1 the progress bar and
 * 2 the text. For a url ending in /files/a.pdf, the name shown is a.pdf.
 */
package messe.app.download.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Fills one DownloadListAdapter row: the file name, the progress in percent and the speed. A row
 * that is not shown (null) is left alone.
 */
public class ViewHolder {

	private final ViewGroup row;

	public ViewHolder(View row) {
		this.row = (ViewGroup) row;
	}

	public void setData(String url, String speed, String progress) {
		if (row == null) {
			return;
		}
		// Progress arrives as the string from the broadcast extra; an unparsable value such as an
		// empty string shows as 0.
		int percent = 0;
		try {
			percent = Integer.parseInt(progress);
		} catch (NumberFormatException e) {
			// no progress yet
		}
		((TextView) row.getChildAt(0)).setText(url.substring(url.lastIndexOf('/') + 1));
		((ProgressBar) row.getChildAt(1)).setProgress(percent);
		((TextView) row.getChildAt(2)).setText(percent + "%  " + (speed == null ? "" : speed));
	}
}
