/*
 * Activity that shows a web page in a WebView under a themed custom title bar, taking the page
 * address and heading from the launching intent's "Url" and "Titel" extras. The navigation buttons
 * and mail label are hidden, and a progress bar follows page loading through a WebChromeClient.
 */
package messe.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import messe.app.jpgroup.R;

@SuppressLint("SetJavaScriptEnabled")
public class Browser_View extends Activity {
	protected ImageButton imgHome;
	protected ImageButton imgRefresh;
	protected ImageButton imgMailsender;
	protected RelativeLayout RelNavbar;
	protected TextView lblMailsender;
	protected TextView title;
	ProgressBar pd = null;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the window
		// rejects it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.browser_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.window_title);
		// The title views come from the window_title layout and can only be found after
		// setFeatureInt installs it.
		title = (TextView) findViewById(R.id.title);
		UILApplication.theme.StyleTextView(title, "NavigationBarHeaderStyle");
		imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
		imgHome = (ImageButton) findViewById(R.id.imgHome);
		imgMailsender = (ImageButton) findViewById(R.id.imgMailsender);
		RelNavbar = (RelativeLayout) findViewById(R.id.RelNavbar);
		RelNavbar.setBackgroundDrawable(UILApplication.theme
				.GetDrawable("NavigationBar"));

		lblMailsender = (TextView) findViewById(R.id.lblMailsender);
		UILApplication.theme.StyleTextView(lblMailsender,
				"NavigationBarMailSenderLabelStyle");
		// All four navigation controls are hidden, so this screen offers no home, refresh or mail
		// actions.
		imgMailsender.setVisibility(View.GONE);
		lblMailsender.setVisibility(View.GONE);
		imgRefresh.setVisibility(View.GONE);
		imgHome.setVisibility(View.GONE);

		Intent myintent = getIntent();

		pd = (ProgressBar) findViewById(R.id.web_view_progress_bar);

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the bar again when a new load starts after an earlier one finished; for
				// example, 30 with the bar hidden makes it visible at 30, and 100 hides it.
				if(newProgress < 100 && pd.getVisibility() == View.GONE){
	                pd.setVisibility(View.VISIBLE);
	           }
	           pd.setProgress(newProgress);
	           if(newProgress == 100) {
	               pd.setVisibility(View.GONE);
	           }
			}
		});
		// Both "Titel" and "Url" extras are required; a missing one yields null and toString
		// throws NullPointerException.
		title.setText(myintent.getExtras().get("Titel").toString());
		webView.getSettings().setJavaScriptEnabled(true);
		// JavaScript is on, while pages loaded from file URLs may not read other file URLs or
		// other origins.
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.loadUrl(myintent.getExtras().get("Url").toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
