/*
 * Holds the ordered set of urls on screen. addItem and removeItem ignore duplicates and unknown
 * urls and refresh the list only when it really changes. getView builds each row with three
 * children in a fixed order (name, bar, speed text), which ViewHolder reaches by index.
 */
package messe.app.download.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The downloads in DownloadListActivity, one row a url: file name, progress bar and speed. Each
 * row is tagged with its url, so a progress broadcast finds it with findViewWithTag.
 */
public class DownloadListAdapter extends BaseAdapter {

	private final Context mContext;
	private final ArrayList<String> urls = new ArrayList<String>();

	public DownloadListAdapter(Context context) {
		mContext = context;
	}

	public void addItem(String url, boolean isPaused) {
		if (!urls.contains(url)) {
			urls.add(url);
			notifyDataSetChanged();
		}
	}

	public void removeItem(String url) {
		if (urls.remove(url)) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(10, 10, 10, 10);
			row.addView(new TextView(mContext));
			ProgressBar bar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			row.addView(bar);
			row.addView(new TextView(mContext));
		}
		String url = urls.get(position);
		// The tag is set on every bind, because a recycled row still carries its previous url.
		row.setTag(url);
		// Each bind resets the row to 0 percent with no speed; live values come from later
		// progress broadcasts.
		new ViewHolder(row).setData(url, "", "0");
		return row;
	}
}
