/*
 * Shows the stored attachment paths as rows with a file name and a Delete button. The
 * constructor's list is kept in a static field, so every instance reads and removes through the
 * last list passed in. Pressing Delete removes the path from the preferences kept by MailSender
 * and from the adapter, then refreshes the list.
 */
package messe.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import messe.app.jpgroup.R;

public class MailsenderAdapter extends ArrayAdapter<String> {
	
	public String tabindex;
	private static ArrayList<String> Fileslist;
	private LayoutInflater mInflater;

	public MailsenderAdapter(Context context,
	ArrayList<String> items) {
		// The layout id -1 is never used for inflating, because getView inflates mailitemrow
		// itself.
		super(context, -1, items);
		Fileslist = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount(){
	    return Fileslist.size();
	}
	
	@Override
	public String getItem(int i){
	    return Fileslist.get(i);
	}
	
	@Override
	public long getItemId(int i){
	    return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
	    if (convertView == null) {
	        convertView = mInflater.inflate(R.layout.mailitemrow, null);
	        
	        holder = new ViewHolder();
	        holder.txttitle = (TextView) convertView.findViewById(R.id.txtFile);
	        holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
	        convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		holder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		holder.btnDelete.setTag(position);
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parentRow = (View) v.getParent();
				ListView listView = (ListView) parentRow.getParent();
				// The position is looked up from the row's place in the ListView at click time,
				// since recycled rows and earlier removals shift positions.
				final int position = listView.getPositionForView(parentRow);
				final MailsenderAdapter myAdapter = (MailsenderAdapter)listView.getAdapter();
				MailSender.RemoveFile(Fileslist.get(position));
				myAdapter.remove(myAdapter.getItem(position));
				myAdapter.notifyDataSetChanged();
			}
		});

		// Only the text after the last "/" is shown, e.g. "a/b/report.pdf" shows "report.pdf"; a
		// path without "/" is shown whole.
		String[] filePathSplit = Fileslist.get(position).split("/");		
		String replacedFile = filePathSplit[filePathSplit.length -1];
		
		holder.txttitle.setText(replacedFile);
		UILApplication.theme.StyleTextView(holder.txttitle, "MailSenderLabelStyle");
		holder.btnDelete.setText("Delete");
		UILApplication.theme.StyleButtonText(holder.btnDelete, "MailSenderButtonStyle");
		return convertView;
	}
	
	static class ViewHolder {
		TextView txttitle;
		Button btnDelete;
	}
}
