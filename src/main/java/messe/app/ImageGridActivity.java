/*
 * Shows the image URIs passed in the intent as a grid of square, centre-cropped cells about 100 dp
 * wide, with as many columns as fit. The adapter reads straight from imageUrls and hands each cell
 * to the imageLoader inherited from GlobalAktivity.
 */
package messe.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The gallery: the images of the extra "com.nostra13.example.universalimageloader.IMAGES" (file
 * URIs) in a grid, loaded through the shared image loader.
 */
public class ImageGridActivity extends GlobalAktivity {

	public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";

	String[] imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageUrls = getIntent().getStringArrayExtra(IMAGES);
		// A missing extra becomes an empty grid, not a null array that getCount would dereference.
		if (imageUrls == null) {
			imageUrls = new String[0];
		}
		final int size = UILApplication.dpToPx(100);
		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return imageUrls.length;
			}

			public Object getItem(int position) {
				return imageUrls[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell keeps its size and scale type; only the image is replaced.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(ImageGridActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				imageLoader.displayImage(imageUrls[position], imageView);
				return imageView;
			}
		});
		setContentView(grid);
	}
}
