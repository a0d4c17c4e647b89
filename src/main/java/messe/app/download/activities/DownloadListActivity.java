/*
 * Shows the progress of a sync whose files DownloadService downloads. When the SD card is present
 * and writable, onCreate sets up the list. It then reads FileCount and TotalFileSize from the
 * launching intent, starts TrafficCounterService and DownloadService, and registers MyReceiver.
 * MyReceiver adds, updates and removes list rows as DownloadService broadcasts arrive. Meanwhile
 * Checkifempty polls the row count to draw the progress and reacts once the list is empty.
 * onDestroy stops the service and unregisters the receiver.
 */
package messe.app.download.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import messe.app.CircularProgressBar;
import messe.app.ThemeStyleObj;
import messe.app.UILApplication;
import messe.app.download.services.DownloadService;
import messe.app.download.services.TrafficCounterService;
import messe.app.download.utils.StorageUtils;
import messe.app.download.widgets.DownloadListAdapter;
import messe.app.download.widgets.ViewHolder;
import messe.app.jpgroup.R;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class DownloadListActivity extends Activity{
	/**
	 * Taken from the FileCount extra. When it is 0, Checkifempty runs at once instead of after a
	 * one-second delay.
	 */
	int downloadTotal = 0;
	/**
	 * Taken from the TotalFileSize extra. It is the divisor for the percentage in Checkifempty.
	 */
	long TotalFileSize = 0;
	long DownloadedBytes = 0;
	protected TextView title;
	private ImageView CheckImage;
	protected TextView lblProgress;
	private MyReceiver mReceiver;
	private ListView downloadList;
	private DownloadListAdapter downloadListAdapter;
    
    private Button addButton;
    private Button pauseButton;
    private Button deleteButton;
	private Button trafficButton;
    
	protected CircularProgressBar CircularProgress;
	protected RelativeLayout RelNavbar;
 	protected TextView lblMailsender;
	protected ImageButton imgMailsender;
	protected ImageButton imgRefresh;
	protected ImageButton imgHome;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	 	setContentView(R.layout.download_list_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.window_title);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    title = (TextView) findViewById(R.id.title);
		UILApplication.theme.StyleTextView(title, "NavigationBarHeaderStyle");
		
		imgMailsender = (ImageButton) this.findViewById(R.id.imgMailsender);
	 	
		RelNavbar = (RelativeLayout) this.findViewById(R.id.RelNavbar);
		RelNavbar.setBackgroundDrawable(UILApplication.theme.GetDrawable("NavigationBar"));
		
 		imgRefresh = (ImageButton) this.findViewById(R.id.imgRefresh);
 		
 		imgHome = (ImageButton) this.findViewById(R.id.imgHome);
 		
 		lblMailsender = (TextView) this.findViewById(R.id.lblMailsender);
 		
 		CircularProgress = (CircularProgressBar) findViewById(R.id.CircularProgress);
 		ThemeStyleObj SynkProgressStyle =  UILApplication.theme.GetStyle("SynkProgressStyle");
 		CircularProgress.setColor(SynkProgressStyle.getElementColor());
 		CircularProgress.setBackgroundColor(UILApplication.theme.GetStyle("SynkProgressBackgroundStyle").getElementColor());
 		// The style's font field holds the ring width as a fraction, which is scaled by 100. For
 		// example, "0.25" gives 25, and an empty value falls back to 0.1, which gives 10.
 		if(SynkProgressStyle.getFont().equals(""))
 		{
 			CircularProgress.setProgressBarWidth((int) (Float.parseFloat("0.1")*100));
 			CircularProgress.setBackgroundProgressBarWidth((int) (Float.parseFloat("0.1")*100));
 		}
 		else
 		{
 			CircularProgress.setProgressBarWidth((int) (Float.parseFloat(SynkProgressStyle.getFont())*100));
 			CircularProgress.setBackgroundProgressBarWidth( (int) (Float.parseFloat(SynkProgressStyle.getFont())*100));
 		}
 	 
 		// Stays hidden until Checkifempty finds rows and the layout style is "Circle".
 		CircularProgress.setVisibility(View.GONE);
 		
 		lblProgress = (TextView) this.findViewById(R.id.lblProgress);
 		UILApplication.theme.StyleTextView(lblProgress, "SynkProgressLabelStyle");
 		lblMailsender.setVisibility(View.GONE);
 		imgRefresh.setVisibility(View.GONE);
 		imgHome.setVisibility(View.GONE);
 		imgMailsender.setVisibility(View.GONE);
 		
	    title.setText("Synkronisering");
	    	
		// The list, the buttons, both service starts and the receiver are only set up on the last
		// branch. Without a writable SD card, downloadList and mReceiver stay null.
		if(! StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, "NO SD CARD", Toast.LENGTH_LONG).show();
		} else if(! StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(this, "SD CARD NO WRITEABLE", Toast.LENGTH_LONG).show();
		} else {
			try {
				// A failure here is only printed, and setup goes on.
				StorageUtils.mkdir();
			} catch (IOException e) {
				e.printStackTrace();
			}
	 
		downloadList = (ListView)findViewById(R.id.download_list);
		// The list starts hidden. Checkifempty shows it only when the layout style is not
		// "Circle".
		downloadList.setVisibility(View.GONE);
		downloadListAdapter = new DownloadListAdapter(this);
		downloadList.setAdapter(downloadListAdapter);        
		addButton = (Button)findViewById(R.id.btn_add);
		pauseButton = (Button)findViewById(R.id.btn_pause_all);
		deleteButton = (Button)findViewById(R.id.btn_delete_all);
		trafficButton = (Button)findViewById(R.id.btn_traffic);
		CheckImage       = (ImageView)findViewById(R.id.image);
		CheckImage.setImageDrawable(UILApplication.theme.GetDrawable("Syncronisation_image"));
		Intent myintent = getIntent();
		// Without extras, downloadTotal and TotalFileSize both stay 0.
		if(myintent.getExtras() != null)
		{
			downloadTotal = myintent.getExtras().getInt( "FileCount" );
            TotalFileSize = myintent.getExtras().getLong( "TotalFileSize" ); 
		}
		
		
		
		
		 	if(downloadTotal == 0)
		 	{
		 		Checkifempty();
			}
			else
			 {
			 	
			 		// The first check waits 1000 ms, so rows added by type 6 broadcasts in that
			 		// time are counted. A check on a still-empty list would go straight to the
			 		// finish branch.
			 		Handler h = new Handler();
			 		h.postDelayed(new Runnable(){
			             public void run() { Checkifempty(); }
			         }, 1000);
			 	
			 }
		
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
			}
		});
		trafficButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    Intent intent = new Intent(DownloadListActivity.this,TrafficStatActivity.class);
			DownloadListActivity.this.startActivity(intent);
			}
		});

		// start traffic counter service
		Intent trafficIntent = new Intent(this, TrafficCounterService.class);
		// setPackage keeps the service intent inside this app's package.
		trafficIntent.setPackage(getPackageName());
		startService(trafficIntent);
		
		Intent downloadIntent = new Intent(this, DownloadService.class);
		downloadIntent.setPackage(getPackageName());
		// The type extra tells DownloadService what to do. Here it is 2, and the stop intents
		// carry 7.
		downloadIntent.putExtra("type", 2);
		startService(downloadIntent);

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// handleIntent checks the action again.
		filter.addAction(DownloadService.ACTION);
		// The receiver is only registered on this branch, which is why onDestroy checks mReceiver
		// for null.
		registerReceiver(mReceiver, filter);		
		}
   	}
	
	public void BackAction(View v){
		onBackPressed();
	}
	
	private void Checkifempty()
	{
		// Polls every 300 ms while rows remain. An empty list ends the loop, stops DownloadService
		// and reports the finish to the server. Leaving the screen ends the loop too.
		if(isFinishing())
			return;
		if(downloadList.getCount() != 0 )
	 	{
			
			// This byte count is read from the default preferences and is not written by this
			// activity.
			long TotalDownloadedBytes = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong("TotalDownloadedBytes", 0L);
	 		if(UILApplication.theme.GetStyle("SyncProgressLayoutStyle").getFont().equals("Circle"))
			{
				CircularProgress.setVisibility(View.VISIBLE);
				
				// Division happens before the multiply. For example, 2,500,000 of 10,000,000 bytes
				// gives 0.25 × 100 = 25.0, and the label shows "25.0%".
				float SynkProgress= (TotalDownloadedBytes / (float)TotalFileSize*100);
				CircularProgress.setProgressWithAnimation(SynkProgress);
				
				// String.format uses the default locale, so the decimal separator can be a comma.
				lblProgress.setText(String.format("%.1f", SynkProgress) + "%");
			}
	 		else
	 		{
	 			downloadList.setVisibility(View.VISIBLE);
	 		}
			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				public void run() { Checkifempty(); }
			}, 300);
	 		
	 
	  	}
	 	else
	 	{
	 		// This is the finish branch. The progress is hidden and the check image stays visible.
	 		lblProgress.setVisibility(View.GONE);
			CircularProgress.setVisibility(View.GONE);
			 
	 		CheckImage.setVisibility(View.VISIBLE);
	 		Intent downloadIntent = new Intent(DownloadListActivity.this, DownloadService.class);
	 		downloadIntent.setPackage(getPackageName());
	 		downloadIntent.putExtra("type", 7);
	 		stopService(downloadIntent);
	 			 		
	 		// The HTTP call runs off the main thread, because Android rejects network access on
	 		// the UI thread.
	 		Thread tSendTrafficFinish = new Thread() {
 				public void run()
 				{	
 					final SharedPreferences syncprefrences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 					
 					final HttpClient httpclient = new DefaultHttpClient();
 					// Sets only a 25-second read timeout; the connection timeout keeps the client
 					// default.
 					HttpConnectionParams.setSoTimeout(httpclient.getParams(), 25000);
 					// The URL is built from the ApplicationPath and App_ID preferences, with the
 					// device's ANDROID_ID as the UDID parameter. The response is ignored, and
 					// failures are only printed.
 					HttpPost httppost = new HttpPost(syncprefrences.getString("ApplicationPath",null) + "/xml/syncfinish.aspx?app_id=" + syncprefrences.getString("App_ID",null) 
 						 	+ "&UDID=" + Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID));
 		 				
 					try {
 		 	   				 
 		 				   httpclient.execute(httppost);  
 		 				   httpclient.getConnectionManager().shutdown();
 		  			   
 		 	   		    } catch (ClientProtocolException e) { 
 		 	   		 			 
 		 	                   e.printStackTrace();
 		 	                    
 		 	   		        } catch (IOException e) {
 			 	   	 			 
 		 	                   e.printStackTrace();
 		 	                  
 		 	   		        }
 		        
 		 		}};
 		 	tSendTrafficFinish.start();
	 	}
	 		
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back finishes the activity, so isFinishing() becomes true and the polling in
		// Checkifempty stops. The key is still passed to super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode,event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stop intent names the service by action string rather than by class. setPackage
		// limits it to this app.
		Intent downloadIntent = new Intent("messe.app.download.services.IDownloadService");
		downloadIntent.setPackage(getPackageName());
		downloadIntent.putExtra("type", 7);
		stopService(downloadIntent);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	
	/**
	 * recivce broadcast from download service
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			int type = -1;
			// Broadcasts whose action differs from DownloadService.ACTION are ignored, as are
			// broadcasts without a type, which default to -1.
			if (intent != null && intent.getAction().equals(DownloadService.ACTION)) {
				type = intent.getIntExtra("type", -1);
				switch (type) {
				case 0:
					// Type 0 is a progress update. The row view is found by its url tag, and its
					// speed and progress text are refreshed through a ViewHolder.
					String pUrl = intent.getStringExtra("url");
					View v = downloadList.findViewWithTag(pUrl);
					ViewHolder holder = new ViewHolder(v);
					holder.setData(pUrl, intent.getStringExtra("process_speed"),
							intent.getStringExtra("process_progress"));
					break;
				case 1:
					// Type 1 removes the row for this url, and an empty url is ignored. Removing
					// the last row lets Checkifempty reach its finish branch.
					String rUrl = intent.getStringExtra("url");
					if(!TextUtils.isEmpty(rUrl)){
						downloadListAdapter.removeItem(rUrl);
					}
					break;
				case 6:
					// Type 6 adds a row for this url with its paused state, which defaults to
					// false.
					String aUrl = intent.getStringExtra("url");
					boolean isPaused = intent.getBooleanExtra("is_paused", false);
					if(!TextUtils.isEmpty(aUrl)){
						downloadListAdapter.addItem(aUrl, isPaused);
					}
					break;
				case 9:
					intent.getStringExtra("url");
					break;
				default:
					break;
				}

			}
		}

		private void showAlert(String title, String msg) {
			// Shows a dialog with the given title and message and one OK button that dismisses it.
			new AlertDialog.Builder(DownloadListActivity.this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}
 }
