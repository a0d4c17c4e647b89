/*
 * Base activity for the app's screens. It builds the themed custom title bar and offers three
 * dialogs: a web page for user profile and device registration, a mail composer that sends the
 * queued attachments through a server URL, and a PIN entry dialog driven by MyPinEntryDelegate.
 * Drawables and text styles come from UILApplication.theme. The attachment counter in the bar
 * shows MailSender.AddedFiles().size() and is refreshed in onCreate, onResume, after sending or
 * clearing, and through updateAttachmentCounter. The mail dialog's fields are assigned only in
 * BtnMailSender, so AddMail, CheckValidation and DialogClose depend on it having run first.
 */
package messe.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import messe.app.download.services.SyncStatusService;
import messe.app.jpgroup.R;

public abstract class GlobalAktivity extends FragmentActivity {

	
	/**
	 * Dialog id for the legacy showDialog/dismissDialog mechanism; onPrepareDialog resets the PIN
	 * controller only for this id.
	 */
	static final int PIN_ENTRY_DIALOG = 1;
	private MyPinEntryDelegate delegate;
	/**
	 * Holds the PIN from didCreatePin; getVerificationPin returns it, so it stays null until a PIN
	 * has been created while this activity lives.
	 */
	protected String pinStored;
	
	protected TextView title;
	protected RelativeLayout RelNavbar;
	protected TextView lblMailsender;
	protected ImageButton imgMailsender;
	protected ImageButton imgUserProfile;
	protected ImageView imgLogo;
	protected ImageButton imgHome;

	AlertDialog MailDialog;
	AlertDialog UserProfileDialog;
	TextView lblHeader;
	TextView lblTo;
	TextView lblCc;
	TextView lblSubject;
	TextView lblBody;
	TextView lblAttachment;
	EditText txtTo;
	EditText txtCC;
	EditText txtSubject;
	EditText txtBody;
	EditText txtAttachment;
	ListView lstAttachment;
	
	/**
	 * Progress bar inside the user profile dialog; assigned in BtnUserProfile and driven by that
	 * dialog's WebChromeClient as the page loads.
	 */
	ProgressBar pd = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView adds content, and
        // setFeatureInt then loads the title layout; calling them in another order makes the
        // window reject the feature request.
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(R.layout.main_view);
        super.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        
        title = (TextView) this.findViewById(R.id.title);
        
        imgMailsender = (ImageButton) findViewById(R.id.imgMailsender);
        RelNavbar = (RelativeLayout) findViewById(R.id.RelNavbar);
        imgRefresh = (ImageButton) findViewById(R.id.imgRefresh);
        imgUserProfile = (ImageButton) findViewById(R.id.imgUserProfile);
        imgHome = (ImageButton) findViewById(R.id.imgHome);
        // The delegate starts in authorize mode, so a PIN dialog opened from here asks for an
        // existing PIN rather than creating one.
        delegate = new MyPinEntryDelegate();
        delegate.setPinDialogMode(PinEntryDialogController.MODE_AUTHORIZE);
        
        lblMailsender = (TextView) findViewById(R.id.lblMailsender);
        
        // Only phones show the logo; on tablets imgLogo is not looked up here.
        if(UILApplication.tabletSize == false){
        	imgLogo = (ImageView) findViewById(R.id.imgLogo);
        	Drawable IphoneLogo = UILApplication.theme.GetDrawable("IphoneLogo");
        	imgLogo.setImageDrawable(IphoneLogo);
        	imgLogo.setVisibility(View.VISIBLE);
        }
        
        Drawable MailsenderButton = UILApplication.theme.GetDrawable("Attachment_btn");
		imgMailsender.setImageDrawable(MailsenderButton);
        
        Drawable RelNavbarBackground = UILApplication.theme.GetDrawable("NavigationBar");
        RelNavbar.setBackgroundDrawable(RelNavbarBackground);

        Drawable UserProfile = UILApplication.theme.GetDrawable("UserProfile");
        imgUserProfile.setImageDrawable(UserProfile);
        
        Drawable Home = UILApplication.theme.GetDrawable("HomeIcon");
        imgHome.setImageDrawable(Home);
        
        UILApplication.theme.StyleTextView(lblMailsender, "NavigationBarMailSenderLabelStyle");
        
        Drawable SyncUpdate = UILApplication.theme.GetDrawable("SyncUpdate");
        imgRefresh.setImageDrawable(SyncUpdate);
        
        imgHome.setOnClickListener(new OnClickListener() {
            
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent (getApplicationContext(), MainActivity.class); 
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
    		            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			startActivity(intent);
    		}
    	});
        
        // The counter starts with the number of files currently queued in MailSender.
        lblMailsender.setText(Integer.toString(MailSender.AddedFiles().size()));
        
        SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With forced authentication on and no LoginToken saved, the profile dialog opens at once;
        // the first child of the content view is passed only because BtnUserProfile takes a View,
        // which it does not use.
        if(Application.getString("forceauth", "false").equals("true")){
        	String Loginstatus = Application.getString("LoginToken", null);
        	if(Loginstatus == null){
        	    ViewGroup vg = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            	BtnUserProfile(vg);
            };
        }
    }
  
	/**
	 * Opens the registration/profile web page in a large dialog. The back button cannot dismiss
	 * it; touching outside closes it only when forceauth is not "true" or a LoginToken exists, so
	 * under forced auth the user must finish the web flow, which saves LoginToken "1" once the
	 * page navigates to one of the close URLs.
	 */
	public void BtnUserProfile(View v){
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this, R.style.DialogStyle);
        LayoutInflater inflater = this.getLayoutInflater();
        alertBox.setCancelable(false);
        
        View layout = inflater.inflate(R.layout.userprofile, null);
        
        alertBox.setView(layout);
        SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        UserProfileDialog = alertBox.create();
        UserProfileDialog.show();
        // Clearing these flags after show lets the WebView's input fields take focus and bring up
        // the soft keyboard inside the dialog.
        UserProfileDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        UserProfileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        
        // Get width and height of screen
        @SuppressWarnings("unused")
		int width =0 , height = 0;
        // Tablets get 90% of the screen in both directions; phones get full width and 90% height,
        // e.g. a 1080x1920 phone gives a 1080x1728 dialog.
        if(UILApplication.tabletSize == true){
	        width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
	        height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        }else{
        	width = getResources().getDisplayMetrics().widthPixels;
        	height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        }
        
        // Set width and height
        UserProfileDialog.getWindow().setLayout(width, height);
                
        /*
         *  registerdevice/close -> close
         *  registerdevice/closeandsync -> close and start sync
         *  Always close if force auth is set to false
         */
        if(Application.getString("forceauth", "false").equals("true")){
        	String Loginstatus = Application.getString("LoginToken", null);
        	if(Loginstatus != null){
            	UserProfileDialog.setCanceledOnTouchOutside(true);
            };
        }else{
        	UserProfileDialog.setCanceledOnTouchOutside(true);
        }
        
        // The views are looked up through the dialog window because they belong to the inflated
        // userprofile layout, not to the activity's own layout.
        pd = (ProgressBar) UserProfileDialog.getWindow().findViewById(R.id.progress_bar);
        final WebView webView = (WebView) UserProfileDialog.getWindow().findViewById(R.id.UserProfileWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            	// The URL is compared case-insensitively with SalesToolPath plus the suffix, so a
            	// differently cased close URL still matches.
            	if(url.toLowerCase().equalsIgnoreCase(Application.getString("SalesToolPath", null)+"/registerdevice/close")){
            		//Close dialog
            		UserProfileDialog.dismiss();
            		SharedPreferences.Editor AppEdit = Application.edit();
        			AppEdit.putString("LoginToken", "1");
        			AppEdit.commit();
            		// Returning false lets the WebView load the close URL itself after the dialog
            		// is already dismissed.
            		return false;
            	}else if(url.toLowerCase().equalsIgnoreCase(Application.getString("SalesToolPath", null)+"/registerdevice/closeandsync")){
            		//Close dialog
            		UserProfileDialog.dismiss();
            		
            		//Sync
            		SharedPreferences.Editor AppEdit = Application.edit();
        			AppEdit.putString("LoginToken", "1");
        			AppEdit.commit();
        			// The cast requires the running activity to be a MainActivity; RunSync is then
        			// called on it right after the token is saved.
        			MainActivity ThisMainActivity = (MainActivity)GlobalAktivity.this; 
        			ThisMainActivity.RunSync();
        			
            		return false;
            	}else{
            		// Any other URL is loaded in this same WebView, and returning true marks the
            		// navigation as handled, keeping the flow inside the dialog.
            		view.loadUrl(url);
            	}
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown while a load is under way and hidden again once progress
                // reaches 100.
                if (progress < 100 && pd.getVisibility() == ProgressBar.GONE) {
                    pd.setVisibility(ProgressBar.VISIBLE);
                }
                pd.setProgress(progress);
                if (progress == 100) {
                    pd.setVisibility(ProgressBar.GONE);
                }
            }
        });
        
        // AuthLink is a template: "[UDID]" becomes the device's ANDROID_ID, "[APPID]" the stored
        // App_ID, and the HTML-escaped "&amp;" is turned back into "&" so the query parameters
        // separate correctly.
        String path = Application.getString("AuthLink", null);
        
        // Request UDID
        String UDID = Settings.Secure.getString(this.getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		path = path.replace("[UDID]", UDID); 
		
		// Request APPID
		path = path.replace("[APPID]", Application.getString("App_ID", null));
		path = path.replace("&amp;", "&");
        
        webView.loadUrl(path);
	}
	
    /**
     * Builds the mail composer dialog, sized like the profile dialog, styles each label, field and
     * button from the theme, and wires Cancel, Send and Clear Attachments. The views are kept in
     * fields so AddMail and CheckValidation can read them afterwards.
     */
    public void BtnMailSender(View v){
    	
    	AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        alertBox.setCancelable(false);
    	
        View layout = inflater.inflate(R.layout.mailsender, null);
        
        alertBox.setView(layout);
        
        MailDialog = alertBox.create();
        MailDialog.show();
        
        // Get width and height of screen
        @SuppressWarnings("unused")
		int width =0 , height = 0;
        if(UILApplication.tabletSize == true){
	        width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
	        height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        }else{
        	width = getResources().getDisplayMetrics().widthPixels;
        	height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        }
        
        // Set width and height
        MailDialog.getWindow().setLayout(width, height);
        
        lblHeader = (TextView) MailDialog.getWindow().findViewById(R.id.lblHeader);
        UILApplication.theme.StyleTextView(lblHeader, "MailSenderTitleStyle");
        
        lblTo = (TextView) MailDialog.getWindow().findViewById(R.id.lblTo);
        UILApplication.theme.StyleTextView(lblTo, "MailSenderLabelStyle");

        lblCc = (TextView) MailDialog.getWindow().findViewById(R.id.lblCc);
        UILApplication.theme.StyleTextView(lblCc, "MailSenderLabelStyle");
        
        lblSubject = (TextView) MailDialog.getWindow().findViewById(R.id.lblSubject);
        UILApplication.theme.StyleTextView(lblSubject, "MailSenderLabelStyle");
        
        lblBody = (TextView) MailDialog.getWindow().findViewById(R.id.lblBody);
        UILApplication.theme.StyleTextView(lblBody, "MailSenderLabelStyle");
        
        lblAttachment = (TextView) MailDialog.getWindow().findViewById(R.id.lblAttachment);
        UILApplication.theme.StyleTextView(lblAttachment, "MailSenderLabelStyle");
        
        txtTo = (EditText) MailDialog.getWindow().findViewById(R.id.txtTo);
        UILApplication.theme.StyleEditText(txtTo, "MailSenderInputStyle");
        
        txtCC = (EditText) MailDialog.getWindow().findViewById(R.id.txtCC);
        UILApplication.theme.StyleEditText(txtCC, "MailSenderInputStyle");
        
        txtSubject = (EditText) MailDialog.getWindow().findViewById(R.id.txtSubject);
        UILApplication.theme.StyleEditText(txtSubject, "MailSenderInputStyle");
        
        txtBody = (EditText) MailDialog.getWindow().findViewById(R.id.txtBody);
        UILApplication.theme.StyleEditText(txtBody, "MailSenderInputStyle");
        // The body gets its own background colour from a separate theme style, on top of the
        // shared input style.
        txtBody.setBackgroundColor(UILApplication.theme.GetStyle("MailSenderMultilineBackgroundStyle").getElementColor());
        
        txtAttachment = (EditText) MailDialog.getWindow().findViewById(R.id.txtAttachment);
        UILApplication.theme.StyleEditText(txtAttachment, "MailSenderInputStyle");
        
        lstAttachment = (ListView) MailDialog.getWindow().findViewById(R.id.lstAttachment);
		
		// List the attachment file names, comma separated
		txtAttachment.setEnabled(false);
		// Emptied first so the loop below writes the first name without a leading comma.
		txtAttachment.setText("");
		ArrayList<String> MailAttachments = MailSender.AddedFiles();
		for(int i=0;i<MailAttachments.size();i++){
			// Keeping the last piece after splitting on "/" yields the file name, and a path
			// without "/" is used whole; e.g. "/sdcard/a.pdf" and "/sdcard/b.jpg" give "a.pdf,
			// b.jpg". The disabled field is only a summary, while lstAttachment lists the same
			// paths through MailsenderAdapter.
			String[] filePathSplit = MailAttachments.get(i).split("/");
			String replacedFile = filePathSplit[filePathSplit.length-1];
			if(txtAttachment.getText().toString().equals("")){
				txtAttachment.setText(replacedFile);
			}else{
				txtAttachment.setText(txtAttachment.getText().toString()+", "+replacedFile);
			}
		}
		MailsenderAdapter adapter = new MailsenderAdapter(this, MailAttachments);
		lstAttachment.setAdapter(adapter);
		
		lstAttachment.setOnTouchListener(new View.OnTouchListener() {
		    // Setting on Touch Listener for handling the touch inside ScrollView
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Disallow the touch request for parent scroll on touch of child view
		        int action = event.getAction();
		        switch (action)  
		        {
			        case MotionEvent.ACTION_DOWN:
			        	// On touch down the parent stops intercepting, so the list scrolls inside
			        	// the dialog's scrolling container; on touch up interception is allowed
			        	// again.
			        	v.getParent().requestDisallowInterceptTouchEvent(true);
			            break;

			        case MotionEvent.ACTION_UP:
			        	v.getParent().requestDisallowInterceptTouchEvent(false);
			            break;
		        }
		        // The event is still handed to the list itself, and returning true means this
		        // listener consumes every touch it receives.
		        v.onTouchEvent(event);
		        return true;
		    }
		});
        
        Button btnCancel = (Button) MailDialog.getWindow().findViewById(R.id.btnCancel);
        // The text size is the theme style's size string parsed as a float; a value that is not a
        // number throws NumberFormatException here.
        btnCancel.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle("MailSenderButtonStyle").getSize()));
        btnCancel.setTextColor(UILApplication.theme.GetStyle("MailSenderButtonStyle").getElementColor());
        btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogClose();
			}
        	
        });
        
        Button btnSendMail = (Button) MailDialog.getWindow().findViewById(R.id.btnSendMail);
        btnSendMail.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle("MailSenderButtonStyle").getSize()));
        btnSendMail.setTextColor(UILApplication.theme.GetStyle("MailSenderButtonStyle").getElementColor());
        btnSendMail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// CheckValidation returns true on error, so sending goes ahead only when To and
				// Subject both pass. The order matters: AddMail reads the attachment list before
				// ClearFiles empties it, then the counter is refreshed, TrySendSavedMails is
				// called, and the composer closes before the confirmation appears.
				if(CheckValidation()==false){
					AddMail();
					MailSender.ClearFiles();
					lblMailsender.setText(Integer.toString(MailSender.AddedFiles().size()));
					UILApplication.urlservice.TrySendSavedMails();
					DialogClose();
					AlertDialog.Builder builder = new AlertDialog.Builder(GlobalAktivity.this);
					builder.setMessage("The mail is sent")
					       .setCancelable(false)
					       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					           @Override
							public void onClick(DialogInterface dialog, int which) {
					        	   
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
        	
        });
        
        Button btnClearAttachments = (Button) MailDialog.getWindow().findViewById(R.id.btnClearAttachments);
        btnClearAttachments.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle("MailSenderButtonStyle").getSize()));
        btnClearAttachments.setTextColor(UILApplication.theme.GetStyle("MailSenderButtonStyle").getElementColor());
        btnClearAttachments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After MailSender's list is emptied, the counter, the summary text and the list
				// adapter are rebuilt from the now-empty list.
				MailSender.ClearFiles();
				lblMailsender.setText(Integer.toString(MailSender.AddedFiles().size()));
				txtAttachment.setText("");
				ArrayList<String> MailAttachments = MailSender.AddedFiles();
				MailsenderAdapter adapter = new MailsenderAdapter(UILApplication.getAppContext(), MailAttachments);
				lstAttachment.setAdapter(adapter);
			}
        	
        });
    }
    
    /**
     * Joins the full attachment paths with commas and requests the server's Mail.aspx endpoint
     * with device id, app id and the dialog's fields as query parameters; it reads the mail
     * dialog's fields, so that dialog must have been built.
     */
    public void AddMail(){
    	SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String attachments = "";
        ArrayList<String> MailAttachments = MailSender.AddedFiles();
		for(int i=0;i<MailAttachments.size();i++){
			if(attachments.equals("")){
				attachments = MailAttachments.get(i);
			}else{
				attachments = attachments + "," + MailAttachments.get(i);
			}
		}
        
        // Uri.encode escapes each field; for attachments "," and "/" are left as they are, so
        // "/a/x.pdf,/b/y.jpg" keeps its separators and only other special characters are escaped.
        String MailString = Application.getString("ApplicationPath", null)+"/Xml/API/"+Application.getString("ApiVersion", null)+"/Mail.aspx?UDID="+Settings.Secure.getString(this.getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)+"&AppID="+Application.getString("App_ID", null)+"&To="+Uri.encode(txtTo.getText().toString())+"&Cc="+Uri.encode(txtCC.getText().toString())+"&subject="+Uri.encode(txtSubject.getText().toString())+"&Body="+Uri.encode(txtBody.getText().toString())+"&attachments="+Uri.encode(attachments, ",/");
        
		UrlService.doRequestWithString(MailString);
    }
    
	/**
	 * Returns true when any field is invalid. Both checks always run, so every invalid field is
	 * tinted red at once rather than stopping at the first.
	 */
	public boolean CheckValidation(){
		boolean Err = false;
		if(CheckEditTextEmail(txtTo) == true){
			Err = true;
		}
		if(CheckEditText(txtSubject) == true){
			Err = true;
		}
		return Err;
	}
    
	/**
	 * Returns true for an error: an empty value or one that fails the pattern gets a red SRC_ATOP
	 * tint on its background, and a match clears the tint.
	 */
	public boolean CheckEditTextEmail(EditText edittext){
		boolean Error = true;
		String value = edittext.getText().toString();
		String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.+[a-zA-Z]+";
		if(value.equalsIgnoreCase("")){
			int color = 0xffff0000;
    		edittext.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}else if (value.matches(emailPattern)){
			edittext.getBackground().clearColorFilter();
			Error = false;
		}else{
    		int color = 0xffff0000;
    		edittext.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	}
		return Error;
	}
	
	/**
	 * Checks only that the field is non-empty, tinting it red when empty and clearing the tint
	 * otherwise; returns true for an error.
	 */
	public boolean CheckEditText(EditText edittext){
		boolean Error = false;
		String value = edittext.getText().toString();
		if(value.equalsIgnoreCase("")){
			int color = 0xffff0000;
    		edittext.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    		Error = true;
		}else{
			edittext.getBackground().clearColorFilter();
			Error = false;
    	}
		return Error;
	}
	
	/**
	 * Dismisses the mail dialog, which only BtnMailSender creates.
	 */
	public void DialogClose(){
		MailDialog.dismiss();
	}
	
	/**
	 * Callbacks for PinEntryDialogController: keeps a created PIN in pinStored, marks the user
	 * logged in on a correct PIN, and supplies the mode, the title and the PIN to verify against.
	 */
	public class MyPinEntryDelegate implements PinEntryDialogController.PinEntryDelegate {
		
		private PinEntryDialogController mDialogContainer;
		private int pinDialogMode;
		
		public void setPinDialogMode(int pinDialogMode) {
			this.pinDialogMode = pinDialogMode;
		}
		
		@Override
		public void didCreatePin(String createdPin) {
			// The created PIN is kept only in memory on the activity and later returned by
			// getVerificationPin.
			pinStored = createdPin;
			dismissDialog(PIN_ENTRY_DIALOG);
		}

		@Override
		public void didEnterCorrectPin() {
			// A correct PIN records "Loggedin" as "True" in the default preferences before the
			// dialog closes.
			SharedPreferences Application = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = Application.edit();
			edit.putString("Loggedin", "True");
			edit.commit();
			dismissDialog(PIN_ENTRY_DIALOG);
		}
		
		@Override
		public void didFailToCreatePin() {
			Toast.makeText(getApplicationContext(), "No new pin created", Toast.LENGTH_SHORT)
					.show();
			dismissDialog(PIN_ENTRY_DIALOG);
		}
		
		@Override
		public void didFailEnteringCorrectPin() {
			// A wrong PIN only shows a toast; the dialog stays open for another try.
			Toast.makeText(getApplicationContext(), "Incorrect pin!", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void setPinEntryDialogController(
				final PinEntryDialogController pinEntryDialog) {
			mDialogContainer = pinEntryDialog;
		}
		
		@Override
		public String getTitleForMode(int mode) {
			String title = null;
			// Only the create, authorize and verify modes have a title; any other returns null.
			switch (mode) {
			case PinEntryDialogController.MODE_CREATE:
				title = "Create a 4 digit pin to secure your credit card";
				break;
			case PinEntryDialogController.MODE_AUTHORIZE:
				title = "To authorize, Please enter your pin code";
				break;
			case PinEntryDialogController.MODE_VERIFY:
				title = "Please verify your 4 digit pin";
				break;
			default:
				break;
			}
			return title;
		}
		
		@Override
		public int getMode() {
			return pinDialogMode;
		}
		
		@Override
		public String getVerificationPin() {
			return pinStored;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The same PIN dialog is built for every id, backed by the one shared delegate.
		return PinEntryDialogController.getEntryDialog(this, delegate);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Resetting clears the previous entry each time the dialog is shown again; it relies on
		// the controller having been handed over through setPinEntryDialogController.
		if (id == PIN_ENTRY_DIALOG) {
			delegate.mDialogContainer.reset();
		}
	}
	
	/**
	 * One ImageLoader instance shared by all subclasses.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance(); 
	
	protected ImageButton imgRefresh;
	
	/**
	 * Refreshes the counter and the sync icon each time the screen returns to the foreground,
	 * since files may have been queued or a sync become due meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		lblMailsender.setText(Integer.toString(MailSender.AddedFiles().size()));
		checkSyncStatus();
	}
	
	/**
	 * Shows the alert variant of the refresh icon when SyncStatusService reports that a sync is
	 * due, otherwise the normal icon.
	 */
	protected void checkSyncStatus() {
		if(SyncStatusService.ShouldSync()) {
			Drawable SyncUpdateAlert = UILApplication.theme.GetDrawable("SyncUpdateAlert");
			imgRefresh.setImageDrawable(SyncUpdateAlert);
		} else {
			Drawable SyncUpdate = UILApplication.theme.GetDrawable("SyncUpdate");
	        imgRefresh.setImageDrawable(SyncUpdate);
		}
	}
	
	/**
	 * Update the counter of attachments in the action bar
	 */
	public void updateAttachmentCounter() {
		// Public so other components can refresh the counter after changing MailSender's list.
		lblMailsender.setText(Integer.toString(MailSender.AddedFiles().size()));
	}
}
