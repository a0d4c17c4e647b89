/*
 * Home screen activity that shows the app's menu tiles as a swipeable grid of pages and runs the
 * app's server synchronisation. On each resume, BindData reads menu rows from MenuDataSource and
 * works out rows and columns from the layout type, orientation and tablet flag. It hands these to
 * MyAdapter, which builds one GridFragment per page. A tap on refresh, the refresh menu action and
 * some startup preference flags start FetchDatabaseInformation, which reloads the menu XML into
 * the database and then chains to FetchFile, which prunes local files, queues downloads and opens
 * DownloadListActivity. A long press on refresh runs FetchDataBase instead, which replaces table
 * and field rows and exchanges stored app data with the server, while onCreate checks Play
 * Services and registers a GCM token once per app version.
 */
package messe.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import messe.app.download.activities.DownloadListActivity;
import messe.app.download.services.DownloadService;
import messe.app.download.services.SyncStatusService;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Extends GlobalAktivity, from which it inherits the header views it styles and wires (title,
 * imgRefresh, imgHome, imgUserProfile, imgLogo, imgMailsender, lblMailsender, RelNavbar) and the
 * checkSyncStatus call, none of which are declared here.
 */
public class MainActivity extends GlobalAktivity {
	
	
	SharedPreferences prefs;
	
    Context context;

	
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    public static final String EXTRA_MESSAGE = "message";
    /**
     * Key for the GCM token in the private preferences file from getGCMPreferences, not in the
     * default preferences that the sync code reads.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Key for the versionCode saved together with the token; when it differs from the installed
     * versionCode the token is treated as absent.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Set in onCreate when Play Services is available, or lazily by the registration worker if
     * still null.
     */
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Token loaded by getRegistrationId, or assigned on the registration worker thread before
     * sendRegistrationIdToBackend reads it for the URL.
     */
    String regid;

	/** The view pager widget that handles animations and allows swiping horizontally */
	ViewPager mPager;
	
	CirclePageIndicator mIndicator; 
	
	/**
	 * Replaced on every BindData call, so each resume gets a page count that matches the current
	 * database.
	 */
	MyAdapter mAdapter;
	
	// Number of fragments used when no topic list is available.
	static final int DEFAULT_NUM_FRAGMENTS = 6;
	
	// Number of items shown on each fragment when no topic list is available.
	static final int DEFAULT_NUM_ITEMS = 6;
	/**
	 * Page count from the last BindData, read by the go-to-last button when tapped; 0 until
	 * BindData has run.
	 */
	int mNumFragments = 0;
	int mNumItems = 0;
	/**
	 * Layout code such as 1x1, 2x1, 3x2, 4x2 or 5x2; BindData overwrites it from the root row or
	 * from the intent's type extra.
	 */
	String strType = "3x2";

	/**
	 * Tiles for the current grid; BindData replaces it with the rows for the chosen parent, and
	 * keeps the previous list when the root query returns nothing.
	 */
	ArrayList<Main_menu_row> results = new ArrayList<Main_menu_row>();
	/**
	 * Remote file list that RSSHandlerFiles appends to while GetFiles parses; GetFiles clears it
	 * before each parse.
	 */
	ArrayList<file_row> FileList = new ArrayList<file_row>();
	/**
	 * Relative paths from the current FileList; DirectorySearch keeps exactly these files under
	 * the file root and deletes the rest.
	 */
	ArrayList<String> Filestring = new ArrayList<String>();
	/**
	 * Number of downloads queued by the last GetFiles, passed to DownloadListActivity as
	 * FileCount.
	 */
	int filecounter = 0;
	/**
	 * Sum of the listed Size values of the files queued by the last GetFiles, passed to
	 * DownloadListActivity as TotalFileSize.
	 */
	long TotalFileSize = 0;
	
	String streamTitle = "";
	String streamNamesArray = "";
	
	/**
	 * Created and opened by BindData and closed at its end; onPause and onDestroy also call close
	 * on it.
	 */
	private MenuDataSource datasource;
    /**
     * The grid is not built here: onResume follows onCreate in the lifecycle and calls BindData,
     * which sets the content view again and fills the pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.main_view);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            // The token check runs only when Play Services is present; otherwise checkPlayServices
            // has already shown its dialog or finished the activity.
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            // Empty means either no token was ever stored or it was stored under a different
            // versionCode.
            if (regid.isEmpty()) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
	    
	    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Editor gettingStartedEditor = preferences.edit();
        // Written on every creation, before any sync task is started from here.
        gettingStartedEditor.putString("SyncView","Progress");
        gettingStartedEditor.commit();

        // The PingStatus flag is handled before the one-shot alert flag below; both are read from
        // the default preferences and both can start a sync.
        pingStatus();

	    // alert holds either the marker OPDATER, which starts a sync without a dialog, or message
	    // text that is shown once with an OK button.
	    String strAlert = preferences.getString("alert", null);
		if(strAlert != null){
			
			if(preferences.getString("alert", null).equals("OPDATER")){
				new FetchDatabaseInformation().execute();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(preferences.getString("alert", null))
				       .setCancelable(false)
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}	
			
			// Putting null removes the key, so the message or sync happens only once for each
			// stored value.
			Editor e = preferences.edit();
			e.putString("alert", null);
			e.commit();
		}
	    

    }

	/**
	 * Acts on the PingStatus flag in the default preferences. A value of 0 shows Pingtext with an
	 * OK button, 1 shows it with a cancel button and an OK that starts a sync, and 2 and -1 start
	 * a sync at once. Each handled value clears both keys so it acts only once, while any other
	 * value stays stored and does nothing.
	 */
	private void pingStatus() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		String strAlert = preferences.getString("PingStatus", null);

		if(strAlert != null){

			if(strAlert.equals("0")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(preferences.getString("Pingtext", null)).setTitle("Ny version")
						.setCancelable(false)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

				Editor e = preferences.edit();
				e.putString("PingStatus", null);
				e.putString("Pingtext", null);
				e.commit();
			}

			if(strAlert.equals("1")){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(preferences.getString("Pingtext", null)).setTitle("Opdater")
						.setCancelable(false)
						.setNegativeButton("Fortryd", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						})
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Only the positive button syncs; the negative button just closes
								// the dialog.
								new FetchDatabaseInformation().execute();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

				Editor e = preferences.edit();
				e.putString("PingStatus", null);
				e.putString("Pingtext", null);
				e.commit();
			}

			if(strAlert.equals("2")){
				// No dialog for this value: the keys are cleared before the sync task starts.
				Editor e = preferences.edit();
				e.putString("PingStatus", null);
				e.putString("Pingtext", null);
				e.commit();
				new FetchDatabaseInformation().execute();
			}
			if(strAlert.equals("-1")){
				Editor e = preferences.edit();
				e.putString("PingStatus", null);
				e.putString("Pingtext", null);
				e.commit();
				new FetchDatabaseInformation().execute();
			}

		}
	}

	
	/**
	 * Builds the page grid. It picks the menu rows, sets the layout type and header from either
	 * the first root entry or the intent's index and type extras, maps the type to rows and
	 * columns, and sizes the pager. It is called from onResume, so it runs again after every
	 * return to this screen.
	 */
	private void BindData(){
            
            // Resets the layout on each call, so the pager, indicator and buttons below are looked
            // up fresh.
            setContentView(R.layout.main_view);
			int numTopics;
			int numRows = 3;
			int numCols = 2;
			int numTopicsPerPage;
			int numFragments;
	        // A new data source on each call, closed again near the end of this method.
	        datasource = new MenuDataSource(this);
	        datasource.open();
	               
	        Intent myintent=getIntent();
	        Main_menu_row row;
	        Resources res = getResources();
	        
	        // Without extras this is the top screen; with extras, index names the row whose
	        // children fill the grid and type gives its layout code.
	        if(myintent.getExtras() == null){
                // getAllMenuItems(0) is queried first; the first returned row's external id is
                // then the argument for the grid's rows, and that row's theme replaces the active
                // theme as the default.
                ArrayList<Main_menu_row> entryrow = datasource.getAllMenuItems(0);
	        	if (entryrow.size() > 0){
	            	row=entryrow.get(0);
	            	results=datasource.getAllMenuItems(Integer.parseInt(row.getexternalid()));
	                UILApplication.theme.RemoveActiveTheme();
	            	UILApplication.theme.LoadDefaultTheme(row.getTheme());
	        	}else{
	        		// With no root rows, only the header comes from getMenuItem(0) and results
	        		// keeps its previous contents.
	        		row = datasource.getMenuItem(0);
	        	}
	            if (row.toString() != null){
	            	strType = row.gettype();
	            }
	            // The top screen shows the profile image and hides home; the branch below shows
	            // home and hides refresh.
	            imgUserProfile.setImageDrawable(UILApplication.theme.GetDrawable("UserProfile"));
	            imgUserProfile.setVisibility(View.VISIBLE);
	            imgHome.setVisibility(View.GONE);
	            title.setText(row.getname());

	        }else{
	            // index is read through toString and parsed, so it must hold a decimal integer
	            // whether it was put as a string or a number.
	            row=datasource.getMenuItem(Integer.parseInt(myintent.getExtras().get("index").toString()));
                UILApplication.theme.LoadActiveTheme(row.getTheme());
                title.setText(row.getname());
	        	results=datasource.getAllMenuItems(Integer.parseInt(myintent.getExtras().get("index").toString()));
	        	strType = myintent.getExtras().get("type").toString();
                imgRefresh.setVisibility(View.GONE);
                imgHome.setVisibility(View.VISIBLE);
	        	
	        }
	        
	        numTopics = results.size();
	        // Tablet flag from resources; it decides whether 4x2 and 5x2 keep their full size or
	        // fall back to six cells.
	        boolean tabletSize = UILApplication.getAppContext().getResources().getBoolean(R.bool.isTablet);
	        
	        int orientation = getResources().getConfiguration().orientation;
            // In landscape a layout type lists rows first. In portrait the 3x2, 4x2 and 5x2 types
            // turn into 2 rows with 3, 4 or 5 columns. Unknown types keep 3 rows by 2 columns in
            // both orientations.
            if(Configuration.ORIENTATION_LANDSCAPE == orientation) 
            {
				numRows = 3;
				numCols = 2;
	        	
				if (strType.equals("1x1")){
		        	numRows = 1;
	        		numCols = 1;
		        }
		        
		        if (strType.equals("2x1")){
		        	numRows = 1;
	        		numCols = 2;
		        }

		        if (strType.equals("3x2")){
		        	numRows = 3;
	        		numCols = 2;
		        }
		        
		        // On phones 4x2 and 5x2 become 3x2 in landscape, so a phone page never has more
		        // than six cells.
		        if (tabletSize){
		        	if (strType.equals("4x2")){
			        	numRows = 4;
		        		numCols = 2;
			        }
			        
			        if (strType.equals("5x2")){
			        	numRows = 5;
		        		numCols = 2;
			        }
		        }else{
		        	if (strType.equals("4x2")){
			        	numRows = 3;
		        		numCols = 2;
			        }
			        
			        if (strType.equals("5x2")){
			        	numRows = 3;
		        		numCols = 2;
			        }
		        	
		        }
            }else{
            	if (strType.equals("1x1")){
		        	numRows = 1;
	        		numCols = 1;
		        }
		        
		        if (strType.equals("2x1")){
		        	numRows = 1;
	        		numCols = 2;
		        }

		        if (strType.equals("3x2")){
		        	numRows = 2;
	        		numCols = 3;
		        }
		        
		        // Example: 5x2 in portrait is 2 rows by 5 columns on a tablet but 2 rows by 3
		        // columns on a phone.
		        if (tabletSize){
		        	if (strType.equals("4x2")){
			        	numRows = 2;
		        		numCols = 4;
			        }
			        
			        if (strType.equals("5x2")){
			        	numRows = 2;
		        		numCols = 5;
			        }
		        }else{
		        	if (strType.equals("4x2")){
			        	numRows = 2;
		        		numCols = 3;
			        }
			        
			        if (strType.equals("5x2")){
			        	numRows = 2;
		        		numCols = 3;
			        }
		        }
            }
           
	        
	        // The adapter computes its own page count and page size from the rows and columns; the
	        // values worked out below are the activity's copy for the indicator and buttons.
	        mAdapter = new MyAdapter(getSupportFragmentManager(), results,res,numRows,numCols,strType);
	        mPager = (ViewPager)findViewById(R.id.pager);
	        mPager.setAdapter(mAdapter);


            // On phones every mapping above gives at most six cells, so the cap leaves the product
            // unchanged and the count matches MyAdapter.
            if (tabletSize){
            	numTopicsPerPage = numRows * numCols;
            }else{
            	numTopicsPerPage = numRows * numCols;
            	if(numTopicsPerPage > 6) numTopicsPerPage = 6; 
            }
            // Ceiling division: 14 tiles at 6 per page give 2 full pages and 2 left over, so 3
            // pages; 0 tiles give 0 pages.
            numFragments = numTopics / numTopicsPerPage;
            if (numTopics % numTopicsPerPage !=0)
                    numFragments++;
            
            mNumFragments = numFragments;
            mNumItems = numTopicsPerPage;
            
            // The dot indicator is bound and coloured only with two or more pages; with one page
            // it is left unbound.
            if(numFragments > 1){
                mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
                mIndicator.setViewPager(mPager);
                mIndicator.setFillColor(UILApplication.theme.GetStyle("PagingCurrent").getElementColor());
                mIndicator.setStrokeColor(UILApplication.theme.GetStyle("PagingIndicator").getElementColor());
                mIndicator.setStrokeWidth(0f);
                mIndicator.setScaleX(2);
                mIndicator.setScaleY(2);
                mIndicator.setPageColor(UILApplication.theme.GetStyle("PagingIndicator").getElementColor());
            }
            
            // A tap runs the menu and file sync chain that starts with FetchDatabaseInformation.
            imgRefresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	new FetchDatabaseInformation().execute();
                }
            });
		    
            // A long press runs the database exchange instead; returning true consumes the press
            // so the tap handler does not also fire.
            imgRefresh.setOnLongClickListener(new View.OnLongClickListener() {
    			
    			public boolean onLongClick(View v) {
                	MainActivity.this.RunSync();
    				return true;
    			}
    		});		
            
            Button btnFirst = (Button)findViewById(R.id.goto_first);
	        btnFirst.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               // Set current item to the first page.
	               mPager.setCurrentItem(0);
	            }
	        });
	        
	        // Reads mNumFragments at tap time, so it follows the most recent BindData.
	        Button btnLast = (Button)findViewById(R.id.goto_last);
	        btnLast.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Set current item to the last page.
	                mPager.setCurrentItem(mNumFragments - 1);
	            }
	        });
			// Closed before SetLayout, which only styles views and does not touch the database.
			this.datasource.close();
		    SetLayout();        
	}
	
	/**
	 * Entry point for the database exchange, used by the long press on refresh.
	 */
	public void RunSync(){
        new FetchDataBase().execute();
	}
	
	/**
	 * Applies theme drawables and text styles to the header and background. The background view is
	 * chosen by orientation and its drawable by UILApplication.tabletSize; phones also show the
	 * logo.
	 */
	private void SetLayout(){
            int orientation = getResources().getConfiguration().orientation;
            Theme androidtheme = UILApplication.theme;
            androidtheme.StyleTextView(title, "NavigationBarHeaderStyle");

            if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
                    ImageView backgroundimage =(ImageView)findViewById(R.id.img_background_landscape);
                    if (UILApplication.tabletSize){
                        backgroundimage.setImageDrawable(androidtheme.GetDrawable("Landscape"));
                    }else{
                    	backgroundimage.setImageDrawable(androidtheme.GetDrawable("Landscape_Android_Phone"));	
                    }

            }else{
                    ImageView backgroundimage =(ImageView)findViewById(R.id.img_background_portrait);
                    if (UILApplication.tabletSize){
                        backgroundimage.setImageDrawable(androidtheme.GetDrawable("Portrait"));
                    }else{
                    	backgroundimage.setImageDrawable(androidtheme.GetDrawable("Portrait_Android_Phone"));	
                    }
                    
            }
            
            imgMailsender.setImageDrawable(androidtheme.GetDrawable("Attachment_btn"));
            if (!UILApplication.tabletSize){
            	imgLogo.setImageDrawable(androidtheme.GetDrawable("IphoneLogo"));
            	imgLogo.setVisibility(View.VISIBLE);
            }
            RelNavbar.setBackgroundDrawable(androidtheme.GetDrawable("NavigationBar"));

            imgHome.setImageDrawable(androidtheme.GetDrawable("HomeIcon"));
            UILApplication.theme.StyleTextView(lblMailsender, "NavigationBarMailSenderLabelStyle");
            imgRefresh.setImageDrawable(androidtheme.GetDrawable("SyncUpdate"));
	}
	
    /**
     * action_refresh starts the same chain as a tap on refresh; all other items go to the
     * superclass and its result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean result=true;
            switch (item.getItemId()) {
                    case R.id.action_refresh:
                            new FetchDatabaseInformation().execute();
                           break;
                    default:
                       result=super.onOptionsItemSelected(item);
            }

            return result;
    }
    
	/**
	 * Back finishes the activity and then still passes the key to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	    }

	    return super.onKeyDown(keyCode, event);
	
	}
	
	/**
	 * Downloads the navigation XML for parent 0 of this app and device, then replaces every stored
	 * menu row with the parsed ones. Runs on the FetchDatabaseInformation worker thread.
	 */
	private void GetData(){
        try{
        	// The handler collects the items in its own list as each item's Theme element closes,
        	// so the grid on screen keeps the results it reads.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
        	// The URL is built from ApplicationPath, ApiVersion and App_ID in the default
        	// preferences plus the device's ANDROID_ID; a missing preference is concatenated as
        	// the text null.
        	URL rssUrl = new URL(preferences.getString("ApplicationPath",null)+"/xml/api/" +preferences.getString("ApiVersion",null) +"/navigatonxml.aspx?parent=0&app_id="+preferences.getString("App_ID",null)+"&udid="+Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            RSSHandler myRSSHandler = new RSSHandler();
            myXMLReader.setContentHandler(myRSSHandler);
            InputSource myInputSource = new InputSource(rssUrl.openStream());
            // Parsing completes before the database is opened, so a download or parse failure
            // jumps to the catches below and leaves the old menu rows in place.
            myXMLReader.parse(myInputSource);
            // Its own data source: onPause and BindData close or replace the field's.
            MenuDataSource datasource = new MenuDataSource(this);
            datasource.open();

	        // Every row is deleted and then re-inserted from the parse, so rows absent from the
	        // new XML disappear.
	        datasource.deleteAllMenuItems();
	        
             for (Main_menu_row item : myRSSHandler.items)
               {
           		datasource.CreateMenuItem(item.getexternalid(),item.getdatechanged(),item.getlabelcolor(),item.getlabelfont(),item.getlabelposition(),item.getlabelpositionx(),item.getlabelshow(),item.getlabelsize(),item.getname(),item.getparent(),item.getpassword(),item.getpicture(),item.getsort(),item.getsource(),item.gettype(), item.getTheme());
		   		// Any item whose password is not false, ignoring case, stores it as Password and
		   		// clears Loggedin; with several such items the last one wins.
		   		if (!item.getpassword().equalsIgnoreCase("false")) 
		   		{
		   			Editor edit = preferences.edit();
		   			edit.putString("Loggedin",null);
		   			edit.putString("Password",item.getpassword());
		   			edit.commit();
		   		}
		     } 
             datasource.close();

        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  
	}
	
	/**
	 * Fetches the file list, deletes local files not on it, then queues a DownloadService request
	 * for each listed file that is missing or whose length differs from its listed size. Each
	 * queued file is counted in filecounter and its size added to TotalFileSize.
	 */
	private void GetFiles(){
        try{
        	// Cleared first because RSSHandlerFiles only appends to FileList.
        	FileList.clear();
			filecounter = 0;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			
        	URL rssUrl = new URL(preferences.getString("ApplicationPath",null)+"/xml/api/"+preferences.getString("ApiVersion",null) +"/FileXml.aspx?app_id="+preferences.getString("App_ID",null)+"&udid="+Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            RSSHandlerFiles myRSSHandler = new RSSHandlerFiles();
            myXMLReader.setContentHandler(myRSSHandler);
            InputSource myInputSource = new InputSource(rssUrl.openStream());
            myXMLReader.parse(myInputSource);

            // Runs after the new list is parsed and before any download is queued, so local files
            // absent from the list are removed first.
            DeleteOldFiles();
            
            // Both totals restart at zero, as does the stored TotalDownloadedBytes, before any
            // file is queued.
            TotalFileSize = 0;
			
           	SharedPreferences.Editor edit = preferences.edit();
	   		edit.putLong("TotalDownloadedBytes", 0);
	   		edit.commit();
			
            File fl;
            File tmpfl;
            for (file_row item : FileList){
               	fl = new File(StorageUtils.FILE_ROOT + item.getSource());
               	// Skips any entry whose Source resolves outside the file root, such as one with
               	// ../ segments, so no delete or download below touches a path there.
               	if (!isInsideFileRoot(fl)){
               		continue;
               	}
               	if (fl.exists()){
               		long tmpsize = fl.length();
                   	// Compares the local length with the listed Size as text: a 2048-byte file
                   	// matches a Size of 2048 but not 2048.0 or a value with spaces, and a mismatch
                   	// leads to a new download.
                   	if (!String.valueOf(tmpsize).equals(item.getSize())){
                   		// A leftover .download file for the same source is removed together with
                   		// the old copy before the new request.
                   		tmpfl = new File(StorageUtils.FILE_ROOT + item.getSource() + ".download");
                   		if (tmpfl.exists()){
                   			tmpfl.delete();
                   		}
	                   	fl.delete();
	                   	
		                // Long.parseLong throws NumberFormatException for a non-numeric Size; it
		                // is not caught here, so it ends GetFiles and FetchFile returns false.
		                TotalFileSize += Long.parseLong(item.getSize());
		                
	   		             Intent downloadIntent;

		                 downloadIntent = new Intent(this, DownloadService.class);	
		               	 // Each request carries type 6 and a url made of ApplicationPath,
		               	 // /gfx/files/, App_ID and the entry's Source.
		               	 downloadIntent.putExtra("type", 6);
		                 downloadIntent.putExtra("url", (preferences.getString("ApplicationPath",null)+"/gfx/files/" + preferences.getString("App_ID",null) +"/"+item.getSource()));	  
		            	 startService(downloadIntent);
		            	 
		            	 filecounter++;
                   	}
                   		
               	}else{
	                TotalFileSize += Long.parseLong(item.getSize());
	                
   		            Intent downloadIntent;

	                downloadIntent = new Intent(this, DownloadService.class);	
	               	downloadIntent.putExtra("type", 6);
	                downloadIntent.putExtra("url", (preferences.getString("ApplicationPath",null)+"/gfx/files/" + preferences.getString("App_ID",null) +"/"+item.getSource()));	  
	            	startService(downloadIntent);		               		
                    
	            	filecounter++;
                }
             } 

        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Copies each listed Source into Filestring, then walks FILE_ROOT deleting files not named
	 * there. It must run after FileList is filled, because with an empty list every file under the
	 * root is removed.
	 */
	private void DeleteOldFiles(){
       
       Filestring.clear();
       for (file_row d : FileList){
    	   Filestring.add(d.getSource());
    	}
       
       DirectorySearch(StorageUtils.FILE_ROOT);

	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved first. The
	 * separator is appended so that a sibling such as /a/filesX is not taken as inside /a/files,
	 * and the root itself returns false. getCanonicalPath can throw IOException, which GetFiles
	 * catches, ending its whole loop.
	 */
	private boolean isInsideFileRoot(File file) throws IOException {
		String root = new File(StorageUtils.FILE_ROOT).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = root.endsWith(File.separator) ? root : root + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Recursive walk in which a file's absolute path, with the FILE_ROOT text removed, must appear
	 * exactly in Filestring or the file is deleted. Example: with a root of /a/files/, the file
	 * /a/files/img/x.png is kept only if some Source is img/x.png.
	 */
	private void DirectorySearch(String path)
	{
	  File dir = new File(path);
	  // A missing root is not an error; nothing is deleted.
	  if (!dir.exists()){
		  return;
	  }
	  File[] dirlist = dir.listFiles();
	  for (int i=0; i<dirlist.length; i++) 
	  {
	    if (dirlist[i].isFile()) 
	    {
	      //"dirlist[i]" is a file
	      String filePath = dirlist[i].getAbsolutePath();
	      filePath = filePath.replace(StorageUtils.FILE_ROOT, "");
	      if(!Filestring.contains(filePath)) {
	    	  dirlist[i].delete();
	      }
	    } 
	    else if (dirlist[i].isDirectory()) 
	    {
	      //"dirlist[i]" is a directory
	      //DirectorySearch is then re-called
	      File updir = new File(dirlist[i].getAbsolutePath());
	      // A directory that is already empty when reached is deleted. One that becomes empty only
	      // after its own files are deleted stays, because it is not checked again.
	      if (updir.listFiles() == null || updir.listFiles().length == 0) {
	    	  dirlist[i].delete();
	      }
	      DirectorySearch(updir.getAbsolutePath());
	    }
	  }
	}
	
	private void CheckFolder(String path){
		File dir = new File(path);
		File[] dirlist = dir.listFiles();
		
		for (int i=0; i<dirlist.length; i++){
			
			if (dirlist[i].isDirectory()){
				File updir = new File(dirlist[i].getAbsolutePath());
				if(updir.listFiles().length == 0 && StorageUtils.FILE_ROOT != dirlist[i].getAbsolutePath()){
					dirlist[i].delete();
					CheckFolder(dir.getParent());
				}
			}
			
		}
	}
	
	/**
	 * Rebuilds the grid on every resume, so returning from a sync or a child screen shows the
	 * current database. Play Services is checked again here and can show its dialog again.
	 */
	protected void onResume()
    {
        BindData();
        super.onResume();
        checkPlayServices();
    }

    protected void onPause()
    {
        datasource.close();
        System.gc();
        super.onPause();
    }

    protected void onDestroy(){
        datasource.close();
        super.onDestroy();
    }

/**
 * True only when there is an active network that reports itself as connected;
 * FetchDatabaseInformation checks it both before GetData and afterwards.
 */
private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager 
          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
      
  /**
   * SAX handler for the navigation XML. A start tag of a known field sets state so characters
   * collects its text into strElement, and the end tag stores that text on currentRow and clears
   * it. ID starts a new row and Theme adds the row to items, so a row is kept only if both appear.
   */
  private class RSSHandler extends DefaultHandler{
          /** The parsed items, apart from the results the grid on screen reads. */
          final ArrayList<Main_menu_row> items = new ArrayList<Main_menu_row>();
          final int stateUnknown = 0;
          final int stateTitle = 1;
          int state = stateUnknown;
          int numberOfCustomer = 0;
          String strTitle = "";
          String strElement = "";
          
		@Override
          public void startDocument() throws SAXException{

          }

          @Override
          public void endDocument() throws SAXException{
                  streamTitle = "Antal Kunder: " + String.valueOf(numberOfCustomer) + "\n" + strTitle;
          }

        /**
         * Row being filled; replaced with a new one at each ID start tag.
         */
        Main_menu_row currentRow;
          @Override
          public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{

                // Tag names are matched ignoring case, so ID, id and Id all start a row.
                if (localName.equalsIgnoreCase("ID")){
                	currentRow = new Main_menu_row();
                  strElement = "";
                  state = stateTitle;
                }

                if (localName.equalsIgnoreCase("Name")){
                        state = stateTitle;
                }
                
                if (localName.equalsIgnoreCase("Parent")){
                    state = stateTitle;
                }
                
                if (localName.equalsIgnoreCase("Picture")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("Type")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("Source")){
                    state = stateTitle;
                }
                
                if (localName.equalsIgnoreCase("Sort")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("Password")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("Labelshow")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("LabelColor")){
                    state = stateTitle;
                }
                
                if (localName.equalsIgnoreCase("Labelfont")){
                    state = stateTitle;
                }
                
                if (localName.equalsIgnoreCase("Labelposition")){
                    state = stateTitle;
                } 
                
                if (localName.equalsIgnoreCase("Labelsize")){
                    state = stateTitle;
                } 
                
                if (localName.equalsIgnoreCase("Datechanged")){
                    state = stateTitle;
                } 

                if (localName.equalsIgnoreCase("Labelpositionx")){
                    state = stateTitle;
                }

                if (localName.equalsIgnoreCase("theme")){
                    state = stateTitle;
                }
                
          }
          
          

          @Override
          public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
                if (localName.equalsIgnoreCase("ID")){
                	currentRow.setexternalid(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Name")){
                	currentRow.setname(strElement);
                     strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Parent")){
                    // Parent and Sort are parsed as integers only when text is present; an empty
                    // value leaves the row's default, and non-numeric text throws
                    // NumberFormatException, which stops the parse.
                    if(!strElement.equalsIgnoreCase("")){
                 	   currentRow.setparent(Integer.parseInt(strElement));
                    }
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Picture")){
                	currentRow.setpicture(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Type")){
                	currentRow.settype(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Source")){
                	currentRow.setsource(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Sort")){
                    if(!strElement.equalsIgnoreCase("")){
                 	   currentRow.setsort(Integer.parseInt(strElement));
                    }
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Password")){
                	currentRow.setpassword(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Labelshow")){
                	currentRow.setlabelshow(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("LabelColor")){
                	currentRow.setlabelcolor(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Labelfont")){
                	currentRow.setlabelfont(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Labelposition")){
                	currentRow.setlabelposition(strElement);
                    strElement = "";
                } 

                if (localName.equalsIgnoreCase("Labelpositionx")){
                	currentRow.setlabelpositionx(strElement);
                    strElement = "";
                }
                
                if (localName.equalsIgnoreCase("Labelsize")){
                	currentRow.setlabelsize(strElement);
                    strElement = "";
                } 
                
                if (localName.equalsIgnoreCase("Datechanged")){
                	currentRow.setdatechanged(strElement);
                    strElement = "";
                }

                // Theme closes an item: a row joins items only here, so an item without a Theme
                // element is dropped.
                if (localName.equalsIgnoreCase("Theme")){
                	currentRow.setTheme(strElement);
                    strElement = "";
                	items.add(currentRow);
                }
                
                
                // Reset on every end tag, so text between elements is not collected.
                state = stateUnknown; 
          }

          @Override
          public void characters(char ch[], int start, int length) throws SAXException{
                // A parser may deliver one element's text in several calls, so the chunks are
                // appended rather than assigned.
                String strCharacters = new String(ch, start, length);

                if (state == stateTitle){
                        strElement = strElement + strCharacters;
                }

          }

  };

  
  /**
   * The same state machine for the file list: ID starts a file_row, Source and Size fill it, and
   * the closing Size tag adds it to FileList.
   */
  private class RSSHandlerFiles extends DefaultHandler{
      final int stateUnknown = 0;
      final int stateTitle = 1;
      int state = stateUnknown;
      int numberOfCustomer = 0;
      String strTitle = "";
      String strElement = "";
      
	@Override
      public void startDocument() throws SAXException{

      }

      @Override
      public void endDocument() throws SAXException{
              streamTitle = "Antal Kunder: " + String.valueOf(numberOfCustomer) + "\n" + strTitle;
      }

      file_row currentRow;
      @Override
      public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException{

            if (localName.equalsIgnoreCase("ID")){
            	currentRow = new file_row();
            	strElement = "";
                state = stateTitle;
            }

            if (localName.equalsIgnoreCase("Source")){
                state = stateTitle;
            }
                        
            if (localName.equalsIgnoreCase("Size")){
                state = stateTitle;
            }
      }

      @Override
      public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
            if (localName.equalsIgnoreCase("ID")){
            	// ID must be a decimal integer; empty or other text throws NumberFormatException
            	// and stops the parse.
            	currentRow.setId(Integer.parseInt(strElement));
                strElement = "";
            }

            if (localName.equalsIgnoreCase("Source")){
            	currentRow.setSource(strElement);
                strElement = "";
            }
            
            if (localName.equalsIgnoreCase("Size")){
            	currentRow.setSize(strElement);
            	strElement = "";
            	// Size closes a file entry, so an entry without a Size element never reaches
            	// FileList.
            	FileList.add(currentRow);
            }
                                  
            state = stateUnknown; 
      }

      @Override
      public void characters(char ch[], int start, int length) throws SAXException{
            String strCharacters = new String(ch, start, length);

            if (state == stateTitle){
                    strElement = strElement + strCharacters;
            }

      }

  };  
  
	/**
	 * First stage of the sync. It shows a progress dialog that cannot be cancelled, runs GetData
	 * on the worker thread when a network is up, and then on the UI thread either chains to
	 * FetchFile or shows a connect message.
	 */
	private class FetchDatabaseInformation extends AsyncTask<String, Void, Boolean> {
	 
	    private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
	    
	    protected void onPreExecute() {
	        dialog.setMessage("Syncronizing data");
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	 
	    @Override
	    protected Boolean doInBackground( String... args )
	    {
	        try
	        {
	            // Without a network GetData is skipped and the result is still true; onPostExecute
	            // then shows the connect message.
	            if(isNetworkAvailable())
	            {
	                  GetData();
	            }
	            
	            return true;
	        }
	        catch(Exception e)
	        {
	            Log.e("tag", "error", e);
	            return false;
	        }
	    }
	    
	    // can use UI thread here
	    @Override
	    protected void onPostExecute( final Boolean success )
	    {
	        // success is not read; the next step depends only on a fresh network check.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }

		   if(isNetworkAvailable()){
        	 	new FetchFile().execute();
           }else{
        	    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        	    builder.setMessage("Please connect to the internet and try again")
        	           .setCancelable(false)
        	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	               public void onClick(DialogInterface dialog, int id) {
        	                }
        	            });
        	    AlertDialog alert = builder.create();
        	    alert.show();
           }
	    }
	    
	}

	/**
	 * Second stage of the sync. It sends saved mails, runs GetFiles, then opens
	 * DownloadListActivity with the count and total size of the queued downloads.
	 */
	private class FetchFile extends AsyncTask<String, Void, Boolean> {
	 
	    private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
	    
	    protected void onPreExecute() {
	        dialog.setMessage("Syncronizing Filelist...");
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	 
	    @Override
	    protected Boolean doInBackground( String... args )
	    {
	        try
	        {
	        	// If TrySendSavedMails throws, GetFiles is skipped and the list opens with the
	        	// counts from the previous run.
	        	UILApplication.urlservice.TrySendSavedMails();
	            GetFiles(); 
	            return true;
	        }
	        catch(Exception e)
	        {
	            Log.e("tag", "error", e);
	            return false;
	        }
	    }
	    
	    @Override
	    protected void onPostExecute( final Boolean success )
	    {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        
            // Opened even when doInBackground returned false; the extras carry whatever
            // filecounter and TotalFileSize hold at this point.
            Intent mainIntent = new Intent(MainActivity.this,DownloadListActivity.class);
            mainIntent.putExtra("FileCount", filecounter);
            mainIntent.putExtra("TotalFileSize", TotalFileSize);

            MainActivity.this.startActivity(mainIntent);
	    }
	    
	}
	
	/**
	 * Database exchange. It replaces all table rows and field rows with the server's, sends stored
	 * app data when there is enough of it and imports the result, clears the sync flag, and then
	 * runs checkSyncStatus on the UI thread.
	 */
	private class FetchDataBase extends AsyncTask<String, Void, Boolean> {
		 
	    private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
	    
	    protected void onPreExecute() {
	        dialog.setMessage("Syncronizing database...");
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	 
	    @Override
	    protected Boolean doInBackground( String... args )
	    {
	        try
	        {
	        	AppTableXMLController Tablecontroller = new AppTableXMLController();
	            ArrayList<AppTableRow> TableRows = Tablecontroller.LoadXMLByURL();
	            AppTableDataSource apptablesource = new AppTableDataSource(UILApplication.getAppContext());   
	            apptablesource.open();
	            // The table rows are replaced only after LoadXMLByURL returns; if it throws, the
	            // task ends before anything is deleted.
	            apptablesource.deleteAllAppTableRow();
	            
	            for (AppTableRow appTableRow : TableRows) {
					apptablesource.CreateAppTableRow(appTableRow);
				}
	            apptablesource.close();
	            
	            AppFieldXMLController Fieldcontroller = new AppFieldXMLController();
	            ArrayList<AppFieldRow> FieldRows = Fieldcontroller.LoadXMLByURL();
	            AppFieldDataSource appfieldsource = new AppFieldDataSource(UILApplication.getAppContext());
	            appfieldsource.open();
	            appfieldsource.deleteAllAppFieldRow();
	            
	            for (AppFieldRow appFieldRow : FieldRows) {
	            	appfieldsource.CreatFieldRow(appFieldRow);
				}
	            appfieldsource.close();
	            
	            AppDataXMLController DataController = new AppDataXMLController();
	            AppDataDataSource DataSource = new AppDataDataSource(UILApplication.getAppContext());

	            DataSource.open();
	           
	            // All stored app data collected as XML text; only a length above 101 characters
	            // counts as data to send.
	            StringBuilder XmlData = DataSource.getAllAppData();
	            DataSource.close();
	            //hvis indhold er længere end 101 tegn
	            if(XmlData.length() > 101){
	            	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            	//upload fil til server
	            	DataController.uploadFile(preferences.getString("ApplicationPath",null)+"/uploads/UploadHandler.ashx",XmlData.toString());
	            	
	            	//Hent fil fra server
	            	SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyyHHmm");
	            	            	
	            	// The import file name is Xml plus the device clock's day, month, year, hour
	            	// and minute (twelve digits), under uploads, then App_ID, then ANDROID_ID.
	            	String Filepath = "Xml" + dateFormat.format(new Date()) + ".xml";
	            	String CompletePath = "/uploads/" +preferences.getString("App_ID",null)+"/"+ Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID)+"/" + Filepath;
	            	DataController.LoadImportData(CompletePath);
	    	   		
	            }else
	            {
	            	// Without data to send, LoadImportData is called with an empty path.
	            	DataController.LoadImportData("");
	            }
	            
	            //Update SyncStatus
	            SyncStatusService.SetSyncStatus(false);
	            
	            
	            return true;
	        }
	        catch(Exception e)
	        {
	            // Any failure in the steps above ends here, so SetSyncStatus(false) is reached
	            // only when every earlier step succeeded.
	            Log.e("tag", "error", e);
	            return false;
	        }
	    }
	    
	    @Override
	    protected void onPostExecute( final Boolean success )
	    {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
            // Runs whether or not the task succeeded.
            checkSyncStatus();
	    }
	    
	}

	 /**
	  * Static, so it holds no reference to the activity. It receives the topic list and grid size
	  * through its constructor and gives each page a new GridFragment with the whole list, the
	  * page's first index and its tile count as Bundle arguments.
	  */
	 public static class MyAdapter extends FragmentStatePagerAdapter {
         private ArrayList<Main_menu_row> mTopicList;
         private int mNumItems = 0;
         private int mNumFragments = 0;
         
         private int int_num_rows =3;
         private int int_num_cols = 2;      
         private String LayoutType = "3x2";
         
		public MyAdapter(FragmentManager fm, ArrayList<Main_menu_row> db, Resources res, int grid_num_rows, int grid_num_cols, String strLayoutType) {
            super(fm);
            int_num_rows = grid_num_rows;
            int_num_cols = grid_num_cols;
            LayoutType = strLayoutType;
            // setup runs after the layout fields are set and alone decides mNumItems and
            // mNumFragments.
            setup(db, res, grid_num_rows, grid_num_cols);
		}
		
        @Override
        public int getCount() {
                // FragmentStatePagerAdapter calls getItem only for positions 0 to getCount minus
                // 1, creating pages as they are needed.
                return mNumFragments;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // num is 1-based, and firstImage is the list index of the page's first tile: position
            // 2 with 6 per page starts at 12.
            args.putInt("num", position + 1);
            args.putInt("firstImage", mNumItems * position);
            args.putInt("numRows", int_num_rows);
            args.putInt("numCols", int_num_cols);
            args.putString("strLayoutType", LayoutType);

            // Default to the number of items per fragment.
            int imageCount = mNumItems;
            // If we're in the last fragment, the number of items may be fewer.
            if (position == mNumFragments - 1) {
                // Check if the items will divide by imageCount with no remainder.
                int numTopics = mTopicList.size();
                // Example: 14 topics at 6 per page leave 2 tiles for the last page; 12 topics
                // leave 0, so the last page keeps all 6.
                int rem = numTopics % mNumItems;
                if (rem > 0) {
                    imageCount = rem;
                }
            }
            args.putInt("imageCount", imageCount);
            // Every page gets the whole list and uses firstImage and imageCount to pick its own
            // tiles.
            args.putSerializable("topicList", mTopicList);
            GridFragment f = new GridFragment();
            f.setArguments(args);
            return f;
        }

        void setup(ArrayList<Main_menu_row> tlist, Resources res, int grid_num_rows, int grid_num_cols) {
            mTopicList = tlist;
            // A null list or null Resources falls back to DEFAULT_NUM_ITEMS per page and
            // DEFAULT_NUM_FRAGMENTS pages.
            if (tlist != null && res != null) 
            {
                // Number of pages is number of topics divided up by items per page
                int numTopics = tlist.size();
                int numRows = grid_num_rows;
                int numCols = grid_num_cols;
                int numTopicsPerPage = numRows * numCols;
                // The same ceiling division as in BindData; rows times columns is the divisor, so
                // both must be positive.
                int numFragments = numTopics / numTopicsPerPage;
                if (numTopics % numTopicsPerPage !=0)
                        numFragments++;
                mNumFragments = numFragments;
                mNumItems = numTopicsPerPage;
            } else {
                mNumItems = DEFAULT_NUM_ITEMS;
                mNumFragments = DEFAULT_NUM_FRAGMENTS;
            }
            Log.d("GridViewPager", "Num fragments, topics per page: " +
                    mNumFragments + " " + mNumItems);
            
            
      }	  
	 }
	 
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // Any difference, including a stored version that is absent and so reads as
        // Integer.MIN_VALUE, returns empty so that onCreate registers again.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // A private preferences file named after this class, separate from the default preferences
        // the sync code uses; renaming the class changes the file and drops the stored token.
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }
    
    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        // Started from onCreate only when no valid token exists. The work runs on a background
        // thread, and the result message goes to an onPostExecute that does nothing with it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    InstanceID instanceID = InstanceID.getInstance(context);
                    // The token comes from InstanceID using the gcm_defaultSenderId string
                    // resource with the GCM scope, not from the SENDER_ID field.
                    regid = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                            "GCM", null);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the server.
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    // Any IOException lands here, whether from the token request or rethrown by
                    // the send, so storeRegistrationId is skipped.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            
            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }
    
    /**
     * Sends the registration ID to the server over HTTP. A failed request is thrown on, so the
     * ID is not stored and the next start registers again.
     */
    private void sendRegistrationIdToBackend() throws IOException {
        try 
        {
           SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
           URI url = new URI(preferences.getString("ApplicationPath", null)+"/xml/registertokenid.aspx?tokenid="+regid +"&appid="+preferences.getString("App_ID", null)+"&UDID="+Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
           HttpGet httpGet = new HttpGet(url);
           HttpParams httpParameters = new BasicHttpParams();
           // Connecting may take up to 3000 ms and waiting for data up to 5000 ms; a timeout
           // surfaces as an IOException and is rethrown.
           int timeoutConnection = 3000;
           HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
           int timeoutSocket = 5000;
           HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
           DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
           HttpResponse httpResponse = httpClient.execute(httpGet);
           HttpEntity httpEntity = httpResponse.getEntity();
           // A non-200 status is only logged and nothing is thrown, so the caller still stores the
           // token.
           if (httpResponse.getStatusLine().getStatusCode() != 200) 
           {
              Log.e("" + context.getString(R.string.app_name),"Server Call Failed : Got Status Code " + httpResponse.getStatusLine().getStatusCode() + " and ContentType " + httpEntity.getContentType().getValue());
           }
           // Reads the response body to the end and discards it.
           EntityUtils.toString(httpEntity);
        } catch (UnsupportedEncodingException e) 
           {
              // UnsupportedEncodingException is a subclass of IOException but is caught first, so
              // it is only logged and the caller goes on to store the token.
              Log.e("" + context.getString(R.string.app_name), e.toString(), e);
           } catch (ClientProtocolException e)
           {
              Log.e("" + context.getString(R.string.app_name), e.toString(), e);
              throw e;
           } catch (IOException e) 
           {
              Log.e("" + context.getString(R.string.app_name), e.toString(), e);
              throw e;
           } catch (URISyntaxException e) 
           {
              // An invalid URI is only logged; the caller then stores the token although it was
              // never sent.
              Log.e("" + context.getString(R.string.app_name), e.toString(), e);
           }
    }
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // The token and the current versionCode are written together, so getRegistrationId can
        // reject the token after an app update.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

	/**
	 * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
	 * library's dialog with PLAY_SERVICES_RESOLUTION_REQUEST and returns false, and any other
	 * error finishes the activity and returns false.
	 */
	private boolean checkPlayServices() {
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    boolean boolresult = false;
	    if (resultCode != ConnectionResult.SUCCESS) {
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                    PLAY_SERVICES_RESOLUTION_REQUEST).show();
	        } else {
	            Log.i(TAG, "This device is not supported.");
	            finish();
	        }

	    }else{
	    	boolresult = true;
	    }
	    return boolresult;
	}
	
}
