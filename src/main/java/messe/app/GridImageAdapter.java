package messe.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import messe.app.download.utils.StorageUtils;
import messe.app.jpgroup.R;

/**
 * Adapter over a window of the topic list: it shows up to mImageCount topics starting at
 * mImageOffset, and item ids are absolute indices into the list.
 */
public class GridImageAdapter extends BaseAdapter {
	private Context mContext;		// context for activity hosting the GridView
    private int mImageOffset = 0;	// offset of first image to be displayed by this adapter
    private int mImageCount = -1;		// number of images to be displayed by this adapter
    private ArrayList<Main_menu_row> mTopicList;	// images to be used to create thumbnails
    private int mNumTopics = 0;		// number of topics
    public static final int DEFAULT_CELL_SIZE = 100;		// default GridView cell size
    private int mCellWidth = DEFAULT_CELL_SIZE;	// screen width allocated to thumbnail
    private int mCellHeight = DEFAULT_CELL_SIZE;	// screen height allocated to thumbnail
    private String strLayoutType = "3x2";
    float dpratio = 1;
    boolean tabletSize;
	
    public GridImageAdapter(Context c, ArrayList<Main_menu_row> tlist, int imageOffset, int imageCount, String InputstrLayoutType) {
        mContext = c;
        // This flag decides whether explicit cell sizes are used as given and whether label text
        // sizes are halved.
        tabletSize = UILApplication.getAppContext().getResources().getBoolean(R.bool.isTablet);
        mImageOffset = imageOffset;
        mImageCount = imageCount;
        mTopicList = tlist;
        mNumTopics = mTopicList != null? mTopicList.size() : 0;
        strLayoutType =InputstrLayoutType;
    }

    // constructor with an explicit cell size; on phones the cells are rescaled to fit the screen
	public GridImageAdapter(Context c, ArrayList<Main_menu_row> tlist, int imageOffset, int imageCount, int cellWidth, int cellHeight,String InputstrLayoutType) {
		// Delegating first sets tabletSize, which the branch below reads.
		this(c, tlist, imageOffset, imageCount, InputstrLayoutType);
		
		// use app-specified cell size
		if (tabletSize){
			mCellWidth = cellWidth;
			mCellHeight = cellHeight;
		} else {
			DisplayMetrics displayMetrics = UILApplication.getAppContext().getResources().getDisplayMetrics();
			// Screen size in dp minus a 30 dp margin, e.g. 1080 px at density 3 gives 360 - 30 =
			// 330 dp.
			float dpHeight = (displayMetrics.heightPixels / displayMetrics.density)-30;
			float dpWidth  = (displayMetrics.widthPixels / displayMetrics.density)-30;
			int WidthImage = UILApplication.pxToDp(cellWidth);
			int HeightImage = UILApplication.pxToDp(cellHeight);
			if (UILApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// With one or two cells, the image width is scaled to the margin-reduced width
				// plus 10 dp. Otherwise the width is shared by imageCount / 2 rows (integer
				// division: 6 gives 3, 5 gives 2), e.g. 330 / 3 = 110 against a height of 100
				// gives dpratio 1.1.
				if (imageCount == 2 || imageCount == 1) {
					dpratio = (dpWidth+10) / WidthImage;
				} else {
					dpratio = (dpWidth / (imageCount / 2)) / HeightImage;
				}	
				// Both sides use the same ratio, so the cell keeps its aspect. The int cast
				// truncates, and dpratio is kept for scaling label positions in getView.
				mCellWidth = UILApplication.dpToPx((int) (WidthImage*dpratio));
				mCellHeight = UILApplication.dpToPx((int) (HeightImage*dpratio));
			} else {
				if (imageCount == 2 || imageCount == 1) {
					// Landscape applies the same rule to the screen height instead of the width.
					dpratio = (dpHeight+10) / WidthImage;
				} else {
					dpratio = (dpHeight / (imageCount / 2)) / HeightImage;
				}	
				mCellWidth = UILApplication.dpToPx((int) (WidthImage*dpratio));
				mCellHeight = UILApplication.dpToPx((int) (HeightImage*dpratio));
			}		    
		}
    }

	/**
     * Returns the number of images to be displayed
     */
	@Override
	public int getCount() {
		// The count is clamped to the topics left after the offset, e.g. 10 topics, offset 6 and
		// count 6 give 4.
		int retValue = mImageCount;
        
        // limit the count to the topics remaining after the offset
        if (mImageOffset + mImageCount >= mNumTopics) retValue = mNumTopics - mImageOffset;
        
        return retValue;
	}

	/**
     * Items are not provided by this adapter; always returns null
     */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
     * Returns id for position, offset by this adapter's defined offset
     */
	@Override
	public long getItemId(int position) {
		// The id is the absolute index into the topic list, not the position within this window.
		return (position + mImageOffset);
	}

	/**
     * Returns a view for a cell based on the given position
     * 
     * The position is offset by this adapter's defined offset.
     */
	@Override
	@SuppressLint("UseValueOf")
	public View getView(int position, View convertView, ViewGroup parent) {
	    View item = convertView;
	    int nSize = mTopicList.size(); 

	    // get a dynamic layout for the grid cell's view
	    if (item == null) {
			int layout = R.layout.grid_item;
			// mContext must be an Activity, or this cast throws.
			LayoutInflater li = ((Activity) mContext).getLayoutInflater();
			// The view is inflated without a parent, so the cell size comes only from the layout
			// params set below.
			item = li.inflate(layout,  null);
	    }
		    
	    // Every cell, new or recycled, is forced to mCellWidth by mCellHeight.
	    if (item != null) {
	    	// set the grid-cell layout's dimensions
		    item.setLayoutParams(new AbsListView.LayoutParams(mCellWidth, mCellHeight));
		    
		     // check index and adjust to prevent an invalid index
		    int index = position + mImageOffset;
		    // Out-of-range positions map to the first or last topic, so at least one topic is
		    // required.
		    if (index < 0) index = 0; 
		    if (index >= nSize) index = nSize-1;
		    Main_menu_row topic = mTopicList.get(index);
		    ImageView image;
		    ImageView PlayerimageView = (ImageView)item.findViewById(R.id.imagePlayer);
		    // find the cell's thumbnail image view
		    image = (ImageView)item.findViewById(R.id.image);
		    if (image != null) {
		    	int nPadding = mContext.getResources().getDimensionPixelSize(R.dimen.grid_image_padding);
		    	image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		    	image.setPadding(nPadding, nPadding, nPadding, nPadding);
		    	//Buttons with mp3
		    	if (topic.gettype().equals("mp3InButton")){
		    		PlayerimageView.setImageDrawable(UILApplication.theme.GetDrawable("player_start"));
		    	} else {
		    		PlayerimageView.setImageDrawable(null);
		    	}
		    	// The picture path is appended directly to StorageUtils.FILE_ROOT. A missing file
		    	// clears the image, which a recycled cell would otherwise keep.
		    	File imgFile  = new File(StorageUtils.FILE_ROOT+topic.getpicture());
		    	if(imgFile.exists()){
			    	// Only these five layout strings load a bitmap, and each decodes to the cell
			    	// size.
			    	if (strLayoutType.equals("1x1")) image.setImageBitmap(decodeFile(imgFile,mCellWidth,mCellHeight));
			    	if (strLayoutType.equals("2x1")) image.setImageBitmap(decodeFile(imgFile,mCellWidth,mCellHeight));
			    	if (strLayoutType.equals("3x2")) image.setImageBitmap(decodeFile(imgFile,mCellWidth,mCellHeight));
			    	if (strLayoutType.equals("4x2")) image.setImageBitmap(decodeFile(imgFile,mCellWidth,mCellHeight));
			    	if (strLayoutType.equals("5x2")) image.setImageBitmap(decodeFile(imgFile,mCellWidth,mCellHeight));

		    	} else {
		    		image.setImageDrawable(null);
		    	}
		        // copy the index attributes into this view
		    	image.setTag(new Integer(index));
		    }
		    
		    // find the cell's caption text view
		    TextView title = (TextView)item.findViewById(R.id.title);
		    if (title != null) {
				title.setText(topic.getname());
		    	title.setTag(new Integer(index));
		    	
		    	// Only the exact string "False" hides the label. INVISIBLE keeps its space in the
		    	// cell.
		    	if (topic.getlabelshow().equals("False")){
		    		title.setVisibility(View.INVISIBLE);		    		
		    	} else {
		    		title.setVisibility(View.VISIBLE);
		    		if (!topic.getlabelfont().equals("")){
		    			// The font is the asset named after labelfont with ".ttf" appended.
		    			Typeface font = Typeface.createFromAsset(mContext.getAssets(), topic.getlabelfont()+".ttf" );
		    			title.setTypeface(font);
		    		}
		    		// Label offsets are stored as numeric strings and multiplied by dpratio so
		    		// they track the rescaled cell. A non-numeric value makes parseInt throw.
		    		if (topic.getlabelpositionx() != null){
		    			title.setX(Integer.parseInt(topic.getlabelpositionx())*dpratio);
		    			title.setGravity(Gravity.LEFT);
		    		}
		    		// labelposition has no null check and must always hold an integer.
		    		title.setY(Integer.parseInt(topic.getlabelposition())*dpratio);
		    		if (tabletSize){
		    			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,Integer.parseInt(topic.getlabelsize()));
		    		} else {
		    			// Phones use half the stored size, e.g. "24" gives 12 sp.
		    			title.setTextSize(TypedValue.COMPLEX_UNIT_SP,(float)((Integer.parseInt(topic.getlabelsize())*0.5)));
		    		}
		    		// labelcolor is "R-G-B" in decimal, e.g. "255-128-0". Fewer than three parts
		    		// throws.
		    		String[] sRGB = topic.getlabelcolor().split("-");
		    		title.setTextColor(Color.rgb(Integer.parseInt(sRGB[0]), Integer.parseInt(sRGB[1]),Integer.parseInt(sRGB[2])));
		    		
		    	}
		    }
	    }
	    
		return item;
	}

    //decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFile(File f,int requiredWidth,int requiredHeight){
        try {
                //Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the dimensions, without allocating pixels.
                o.inJustDecodeBounds = true;
                FileInputStream bounds = new FileInputStream(f);
                BitmapFactory.decodeStream(bounds,null,o);
                bounds.close();

                //Find the correct scale value. It should be the power of 2.
                int scale=1;
                // The scale doubles while both halved sides still reach the target, e.g. 1600x1200
                // for 200x150 gives scale 8 and a 200x150 bitmap.
                while(o.outWidth/scale/2>=requiredWidth && o.outHeight/scale/2>=requiredHeight)
                    scale*=2;

                //Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize=scale;
                // A fresh stream is opened because the first one was consumed by the bounds pass.
                FileInputStream fis = new FileInputStream(f);
                Bitmap b = BitmapFactory.decodeStream(fis, null, o2);
            	fis.close();
            	return b;
        } catch (FileNotFoundException e) {} catch (IOException e) {
			e.printStackTrace();
		}
        // Returns null when the file is missing or reading fails.
        return null;
    }
      
    public void showTopic (int position, ArrayList<Main_menu_row> mTopicList) {
    	// Shows the position as a short toast.
    	Toast.makeText(mContext,""+position,Toast.LENGTH_SHORT).show();
    }
       
}
