/*
 * Shows one page of a paged topic grid and opens whatever topic the user taps. onCreate reads the
 * page arguments and, if a file browser was open before the fragment was recreated, reopens it
 * from paths kept in ConfigUtils. onActivityCreated binds a GridImageAdapter whose cell size
 * depends on the layout type, then installs the tap handler. A tap first passes a login check for
 * password-protected rows and then reaches showTopic, which acts on the row's type: a viewer
 * intent, an in-cell mp3 player, a form, a file browser, a gallery or MainActivity. The file
 * dialog and media player are static, so every instance of the fragment shares them.
 */
package messe.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import messe.app.download.utils.ConfigUtils;
import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

public class GridFragment extends Fragment {
    // Page number
    int mNum;
    /**
     * Index in mTopicList of this page's first cell; onCreate rounds it down to a multiple of the
     * page size.
     */
    int mFirstImage = 0;
    /**
     * Stays -1 until onCreate sets it to rows times columns.
     */
    int mImageCount = -1;
    int int_numRows = 3;
    int int_numCols = 2;
    // List of Topics to be shown
	ArrayList<Main_menu_row> mTopicList;
	/**
	 * Selects the cell size in onActivityCreated; a value other than the five handled there leaves
	 * the grid without an adapter.
	 */
	private String strLayoutType = "3x2";
	/**
	 * Static, so it is shared by all GridFragment instances; null means no browser is open, and
	 * CreateFileBrowser builds a new one only in that case.
	 */
	static FileDialog fileDialog;
	/**
	 * Shared by every page, so tapping any mp3InButton cell while something plays stops the
	 * current sound, whichever cell started it.
	 */
	private static MediaPlayer mediaPlayer;

    /**
     * The open browser's paths go to ConfigUtils rather than the bundle, so onCreate can rebuild
     * the dialog after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
	    // check if a fileDialog is active 
	    if (fileDialog != null){
	    	ConfigUtils.setString(this.getContext() ,  "fileBrowserPath", fileDialog.currentPath.getAbsolutePath());
	    	ConfigUtils.setString(this.getContext() , "fileBrowserRoot", fileDialog.RootPath.getAbsolutePath());
	    } 
	    super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Closes the shared dialog and clears the static reference so a later instance does not
        // see a stale one; paths saved earlier by onSaveInstanceState still let onCreate reopen
        // it.
        if(fileDialog != null){
            fileDialog.dialog.cancel();  
            fileDialog.dialog.dismiss();
            fileDialog=null;
        }
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Check if a fileDialog was active
        String fileBrowserPath = ConfigUtils.getString(this.getContext() , "fileBrowserPath");
    	String fileBrowserRoot = ConfigUtils.getString(this.getContext() , "fileBrowserRoot");
    	// check if path is valid
        if(fileBrowserPath != null && fileBrowserPath.length() !=0){
	    	File mPath = new File(fileBrowserPath);
	    	File mRoot = new File(fileBrowserRoot);
	    	CreateFileBrowser(mPath,mRoot);
	    	// remove path from backup
	    	ConfigUtils.setString(this.getContext() , "fileBrowserPath", "");
	    	ConfigUtils.setString(this.getContext() , "fileBrowserRoot", "");
		}
        // Get arguments (Index, Num Columns & mFirstImage index)
        Bundle args = getArguments();
        mNum = args != null ? args.getInt("num") : 0;
        if (args != null)
        {
        	mTopicList =  (ArrayList<Main_menu_row>)args.get("topicList");
        	mFirstImage = args.getInt("firstImage");
        } 
        // These reads run even when args is null, so the fragment expects its arguments bundle to
        // be set.
        int_numRows = args.getInt("numRows");
        int_numCols = args.getInt("numCols");
        strLayoutType = args.getString("strLayoutType");

        // Calculate max number of images to be shown per page
        int numTopicsPerPage = int_numRows * int_numCols;
        mImageCount = numTopicsPerPage;
        // Adjust first image number as multiple of #images per page
        mFirstImage = (mFirstImage/numTopicsPerPage) * numTopicsPerPage;

    } 
    
    /**
     * Opens a browser with no root; null is passed on to FileDialog.
     */
    public void CreateFileBrowser(File mPath){CreateFileBrowser(mPath,null);}
    public void CreateFileBrowser(File mPath,File Root) 
    {
    	// Does nothing while a dialog already exists, so repeated taps cannot stack browsers.
    	if(fileDialog==null){
	    	fileDialog = new FileDialog(getActivity(),mPath, Root);
		    fileDialog.setFileEndsWith(".png");
		    // A chosen file is handed to openfile, which picks a viewer from its extension.
		    fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
			public void fileSelected(File file) {
			  Log.d(getClass().getName(), "selected file " + file.toString());
			  openfile(file.toString());
			  }}
		  );
		    
		    fileDialog.showDialog();
		    // Back cancels the dialog and drops the shared reference so the next tap can build a
		    // fresh browser; returning true consumes the key.
		    fileDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		        {
		            if (keyCode == KeyEvent.KEYCODE_BACK) 
		            {
		                dialog.cancel();
		                fileDialog=null;
		            	return true;
		            }	
		            return false;
		        }
		    });
	
	    	fileDialog.onDismiss(new Runnable() {
				@Override
				public void run() {
					// reset saved path to empty, othervise fileDialog opens up again
					ConfigUtils.setString(getContext() , "fileBrowserPath", "");
					fileDialog=null;
				    // The host activity must be a GlobalAktivity, otherwise this cast throws
				    // ClassCastException.
				    GlobalAktivity ga = (GlobalAktivity) getActivity();
					ga.updateAttachmentCounter();
				}});
    	}
}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Create an image adapter & bind to grid view
        Activity activity = getActivity();
        GridView gridview = (GridView) getView().findViewById(R.id.gridview);

        // get dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
    	// sets the corresponding collumns for all rows
        gridview.setNumColumns(int_numRows);

        if(gridview !=null)
        {
	        // item width and height depend on the layout type
	        if(strLayoutType.equals("1x1")){
	        	gridview.setAdapter(new GridImageAdapter(activity, mTopicList, mFirstImage, mImageCount,700,410,strLayoutType));
	        }  
	        if(strLayoutType.equals("2x1")){
	        	gridview.setAdapter(new GridImageAdapter(activity, mTopicList, mFirstImage, mImageCount,700,205,strLayoutType));
	        }  
	        if(strLayoutType.equals("3x2")){
	        	gridview.setAdapter(new GridImageAdapter(activity, mTopicList, mFirstImage, mImageCount,285,205,strLayoutType));
	        }
	        if(strLayoutType.equals("4x2")){
	        	gridview.setAdapter(new GridImageAdapter(activity, mTopicList, mFirstImage, mImageCount,220,175,strLayoutType));
	        }
	        if(strLayoutType.equals("5x2")){
	        	gridview.setAdapter(new GridImageAdapter(activity, mTopicList, mFirstImage, mImageCount,155,145,strLayoutType));
	        }
	        
        }
        
        // Set click listener for grid view
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,  long id){

  				// position counts from the page's first cell, so mFirstImage is added: on a page
  				// starting at 6, position 2 opens row 8.
  				Main_menu_row item = mTopicList.get(mFirstImage + position);
  				// Only a password value of "false" (any letter case) opens without a login; any
  				// other value requires one.
  				if (item.getpassword().equalsIgnoreCase("false")) 
  				{
  					showTopic(mFirstImage + position, mTopicList, v);
  				}
      			else 
  				{
  					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
  					// Any stored Loggedin value counts as logged in; only its absence blocks the
  					// topic.
  					String LoggedIn = prefs.getString("Loggedin", null);

  					if(LoggedIn != null) 
  					{
  						showTopic(mFirstImage + position, mTopicList, v);
  					}
  					else
  					{
  						
  						Toast.makeText(getActivity(), "You need to login", Toast.LENGTH_SHORT).show();
  						// The pin dialog checks the stored Password; a correct pin stores Loggedin.
  						GlobalAktivity activity = (GlobalAktivity) getActivity();
  						activity.pinStored = prefs.getString("Password", null);
  						activity.showDialog(GlobalAktivity.PIN_ENTRY_DIALOG);
  					}
  				}
            }
        });
    }
    
    @SuppressLint("UseValueOf") 
	@Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page_grid, container, false);
        GridView gv = (GridView) v.findViewById(R.id.gridview);
        // Stores the page number on the grid view as its tag.
        gv.setTag (new Integer (mNum));

        // Set page number
        View tv = v.findViewById(R.id.text);
        if (tv != null)
            ((TextView)tv).setText("Topics " + mNum);

        // Hide the "no topics" text
        View nc = v.findViewById(R.id.no_topics_text);
        // The view is made invisible rather than removed, so it still takes up layout space.
        if (nc != null)
        	nc.setVisibility(View.INVISIBLE);

        return v;
    }
    
    private void openfile(String file){
		if (file.toLowerCase().contains(".pdf"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + file));
			// setDataAndType stores the URI and the MIME type together, so the viewer gets both.
			intent.setDataAndType(Uri.parse("file:///" + file), "application/pdf");
			startActivity(intent);
		}  
		else if (file.toLowerCase().contains(".htm") || file.toLowerCase().contains(".html"))
		{
			Intent i = new Intent(getActivity().getApplicationContext(), Browser_View.class);
			// Each [UDID] in the path is replaced by the device's ANDROID_ID before the page is
			// opened.
			String s = file.replace("[UDID]",Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
			i.putExtra("Url", "file:///" + s);
			i.putExtra("Titel", s);
			startActivity(i);
		}  
		else if (file.toLowerCase().contains(".mp4")) 
		{
			if(CheckFile(file)){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "video/mp4");
				startActivity(intent);
			}
		}
		else if (file.toLowerCase().contains(".mp3")) 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + file));
			intent.setDataAndType(Uri.parse("file:///" + file), "audio/*");
			startActivity(intent);
	    } 
		else if (file.toLowerCase().contains(".jpg") || file.toLowerCase().contains(".png")) 
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + file));
			intent.setDataAndType(Uri.parse("file:///" + file), "image/*");		
			startActivity(intent);		
	    } 

    }
    
    /**
     * The name is resolved under StorageUtils.FILE_ROOT. When the file is missing, a
     * non-cancelable alert is shown and false is returned, so callers start no viewer. The OK
     * button only closes the alert.
     */
    private boolean CheckFile(String existsfile){
    	File file = new File(StorageUtils.FILE_ROOT +existsfile);
    	
		if ( file.exists() ) {

			return true;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.File_not_on_device);
			builder.setMessage(R.string.The_file_is_not_on_the_device_please_syncronize_with_server)
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(final DialogInterface dialog, final int id) {
			       
			           }
			       });			
			AlertDialog alert = builder.create(); 
			alert.show();
			return false;
		}
	}
    
    /**
     * Compares item.gettype() with fixed strings, case-sensitively. Every handled type returns
     * after its branch, and any other type falls through to MainActivity with the row's external
     * id, name and type.
     */
    public void showTopic(int position, ArrayList<Main_menu_row>TopicList, View v){ 
		
		Main_menu_row item = mTopicList.get(position);
				
		if(item.gettype().equals("pdf")) {
			if(CheckFile(item.getsource())){	
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()));
			intent.setDataAndType(Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()), "application/pdf");
			startActivity(intent);
			}
			return;
		}
		
		// Local HTML under FILE_ROOT, opened in Browser_View; [UDID] is replaced with ANDROID_ID
		// in the URL after the existence check.
		if(item.gettype().equals("offline")) {
			if(CheckFile(item.getsource())){
			Intent i = new Intent(getActivity().getApplicationContext(), Browser_View.class);
			String source = item.getsource();
			source = source.replace("[UDID]",Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
			i.putExtra("Url", "file:///" + StorageUtils.FILE_ROOT + source);
			i.putExtra("Titel", item.getname());
			startActivity(i);
			}
			return;
		}
		
		// Online sources are full URLs and are not checked on the device; links containing ".pdf"
		// go to an external PDF viewer, and all others go to Browser_View.
		if(item.gettype().equals("online")) {
			Intent i = new Intent(getActivity().getApplicationContext(), Browser_View.class);
			String source = item.getsource();
			if (source.toLowerCase().contains(".pdf"))
			{	
				source = source.replace("[UDID]",Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(source)); 
				intent.setDataAndType(Uri.parse(source), "application/pdf");
		        startActivity(intent);
			}
			else
			{
				source = source.replace("[UDID]",Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
				i.putExtra("Url", source);
				i.putExtra("Titel", item.getname());
				startActivity(i);
			}
			return;
		}
		
		if(item.gettype().equals("mp4")) {
			if(CheckFile(item.getsource())){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()));
			intent.setDataAndType(Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()), "video/mp4");
			startActivity(intent);
			}
			return;
	    }  
		
		if(item.gettype().equals("mp3")) {
			if(CheckFile(item.getsource())){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()));
			intent.setDataAndType(Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()), "audio/*");
			startActivity(intent);
			}
			return;
		}
		
		// toggles playback of the mp3 inside the grid item
		if(item.gettype().equals("mp3InButton")) {
			if(CheckFile(item.getsource())){
				ImageView  player = (ImageView) v.findViewById(R.id.imagePlayer);
				
				Uri myUri = Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource());
		        // Created on first use so that isPlaying can be asked below.
		        if (mediaPlayer == null) {
			         mediaPlayer = new MediaPlayer();
			     }
		        
		         try {
		             // A tap while playing stops and releases the player, nulls it so the next tap
		             // starts fresh, and shows the start icon.
		             if (mediaPlayer.isPlaying()) {
		                 mediaPlayer.stop();
		                 mediaPlayer.release();
		                 mediaPlayer = null;
		                 player.setImageDrawable(UILApplication.theme.GetDrawable("player_start"));
		                 player.requestLayout();
		                 
		             }
		             else {
		            	 // A new player is built for every start, because the stop branch discards
		            	 // the old one; the one not playing is released first.
		            	 mediaPlayer.release();
		            	 mediaPlayer = new MediaPlayer();
		                 mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		                 mediaPlayer.setDataSource(UILApplication.getAppContext(), myUri);
		                 // prepare runs synchronously, so it can block on a slow file; an
		                 // IOException lands in the catch below.
		                 mediaPlayer.prepare();
		                 // On completion, detach/attach redraws the fragment so the button icon
		                 // goes back to its start state, unless the page has been left.
		                 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                        @Override
		                        public void onCompletion(MediaPlayer mp) {
		                    
		                            if (isAdded()) {
		                            	mediaPlayer = null;
		                                FragmentTransaction ft = getFragmentManager().beginTransaction();
		                                ft.detach(GridFragment.this).attach(GridFragment.this).commit();
		                            }
		                        }
		                    });
		                 mediaPlayer.start();
		                 player.setImageDrawable(UILApplication.theme.GetDrawable("player_stop"));
		                 player.requestLayout();
		             }
		         } catch (IllegalArgumentException e) {
		             e.printStackTrace();
		         } catch (SecurityException e) {
		             e.printStackTrace();
		         } catch (IllegalStateException e) {
		             e.printStackTrace();
		         } catch (IOException e) {
		             e.printStackTrace();
		         }	
			}
			return;
		}
		
		if(item.gettype().equals("jpg")) {
			if(CheckFile(item.getsource())){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()));
			intent.setDataAndType(Uri.parse("file:///" + StorageUtils.FILE_ROOT + item.getsource()), "image/*");
			startActivity(intent);
			}
			return;
	    } 
		
		if(item.gettype().equals("createform")) {
			// For forms, the row's source holds the table id.
			ShowInserForm(item.getsource(), item.getname());
			return;
	    } 
		
		if(item.gettype().equals("filebrowser")) {
			// Clearing the shared reference first makes CreateFileBrowser build a new dialog even
			// if an old reference was left behind.
			fileDialog=null;
			File mPath = new File(StorageUtils.FILE_ROOT + item.getsource());
			//Creates filebrowser at path
		    CreateFileBrowser(mPath);
		    return;
		}
		
		if(item.gettype().equals("gallery")) 
		{
			// The shared image loader is initialised with default settings before the gallery
			// activity loads the images.
			GlobalAktivity.imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
			Intent i = new Intent(getActivity().getApplicationContext(), ImageGridActivity.class);
			
			File dir = new File(StorageUtils.FILE_ROOT+item.getsource());
			List<String> mStrings = new ArrayList<String>();

			  // listFiles returns null when the path is missing or not a directory; the gallery
			  // then gets an empty array.
			  File[] files = dir.listFiles();

			  /* For every file in the directory: */
			  if (files != null) {
			  for (int inx = 0; inx < files.length; inx++) {
				// Only plain files are added; subdirectories are skipped.
				if (files[inx].isFile())
				{
				mStrings.add("file:///" + files[inx].getPath());
				}
			  }
			  }
			String[] IMAGES = mStrings.toArray(new String[mStrings.size()]);
			i.putExtra(ImageGridActivity.IMAGES, IMAGES);
			
			startActivity(i);
			return;
		}
		
		{
		// Any type not handled above, such as a menu type, opens MainActivity with the row's
		// external id, name and type.
		Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
		intent.putExtra("index", item.getexternalid());
		intent.putExtra("tabname", item.getname());
		intent.putExtra("type", item.gettype());
	    startActivity(intent);		
		}
	}
    
	private void ShowInserForm(String tableId, String name) {
		// A table with no fields gets a sync-needed alert; otherwise the form editor opens with
		// the table id and title.
		if(CheckDatabase(tableId)){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(UILApplication.getAppContext().getString(R.string.SyncNeededTitle));
			builder.setMessage(UILApplication.getAppContext().getString(R.string.SyncNeededBody))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
		       
					}});
			AlertDialog alert = builder.create(); 
			alert.show();
		}else{Intent intent = new Intent(getActivity().getApplicationContext(), UpdateFormsViewController.class);
		intent.putExtra("TableID",tableId);
		intent.putExtra("Titel", name);
		startActivity(intent);}
	}

	// returns true if the table has no fields yet
	private boolean CheckDatabase(String tableId) {
		boolean result = true;		
		AppFieldDataSource fieldDataSource = new AppFieldDataSource(UILApplication.getAppContext());
		fieldDataSource.open();
		
		// tableId must be numeric, otherwise Integer.parseInt throws NumberFormatException.
		ArrayList<AppFieldRow> fields = fieldDataSource.getTableAppFieldRow(Integer.parseInt(tableId));
		
		// The list is already loaded, so the source can be closed before it is read.
		fieldDataSource.close();

		int length = 0;
		
		length = fields.size();
		// Any element sets the result to false: 0 fields returns true, and 3 fields returns false.
		for(int i = 0; i < length; i++)
			{
				result = false;
			}	
		
		
		return result;
	}
  
}
