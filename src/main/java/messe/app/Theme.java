/*
 * Resolves named text styles and images through three levels: the active theme, then the default
 * theme, then the theme bundled with the app. The level lists live in static fields, so every
 * Theme instance shares them, and the constructor must run before any lookup because the bundled
 * list is the final fallback. LoadDefaultTheme and LoadActiveTheme fill the upper levels from a
 * folder under "Theme/", and the Style helpers read styles through UILApplication.theme rather
 * than through the instance they are called on.
 */
package messe.app;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import messe.app.download.utils.StorageUtils;

public final class Theme {

	// Each theme list holds the styles at index 0, the images at index 1
	// and the theme folder name at index 2
	static ArrayList<Object> BundledTheme = null;
	static ArrayList<Object> DefaultTheme = null;
	static ArrayList<Object> ActiveTheme = null;

	public Theme() 
	{
		// Each construction reloads the bundled theme and replaces the shared list for all
		// instances.
		ThemeLoader Bundletheme = new ThemeLoader();
		Theme.BundledTheme = Bundletheme.loadBundledTheme();
	}

	public void LoadDefaultTheme(String Path) 
	{
		ThemeLoader LoadDefaultTheme = new ThemeLoader();
		// For Path "Blue" the loader is given "Theme/Blue/Android/".
		DefaultTheme = LoadDefaultTheme.loadThemeByPath("Theme/" + Path + "/Android/");
	}

	public void LoadActiveTheme(String Path) 
	{
		ThemeLoader LoadActiveTheme = new ThemeLoader();
		ActiveTheme = LoadActiveTheme.loadThemeByPath("Theme/" + Path + "/Android/");
	}

	public void RemoveActiveTheme() 
	{
		// Later lookups fall back to the default theme, or to the bundle when no default is
		// loaded.
		ActiveTheme = null;
	}

	static Theme instance = null;

	@SuppressWarnings("unchecked")
	public ThemeStyleObj GetStyle(String Style) {
		ArrayList<ThemeStyleObj> arrstyle = null;
		if (!(ActiveTheme == null)) {
			arrstyle = (ArrayList<ThemeStyleObj>) ActiveTheme.get(0);
			for (ThemeStyleObj StyleObj : arrstyle) {
				if (StyleObj.getName().equals(Style)) {
					return StyleObj;
				}
			}
			return GetStyleDefault(Style);
		} else {
			return DefaultTheme != null ? GetStyleDefault(Style)
					: GetStyleBundle(Style);
		}
	}

	@SuppressWarnings("unchecked")
	private static ThemeStyleObj GetStyleBundle(String Style) {
		ArrayList<ThemeStyleObj> arrstyle = (ArrayList<ThemeStyleObj>) BundledTheme
				.get(0);
		for (ThemeStyleObj StyleObj : arrstyle) {
			if (StyleObj.getName().equals(Style)) {
				return StyleObj;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static ThemeStyleObj GetStyleDefault(String Style) {
		ArrayList<ThemeStyleObj> arrstyle = (ArrayList<ThemeStyleObj>) DefaultTheme
				.get(0);
		for (ThemeStyleObj StyleObj : arrstyle) {
			if (StyleObj.getName().equals(Style)) {
				return StyleObj;
			}
		}

		return GetStyleBundle(Style);
	}

	public void StyleTextView(TextView lbl, String Style) {
		// The style size is parsed as a float and applied in scaled pixels, so "14" gives 14sp; a
		// non-numeric size throws NumberFormatException.
		lbl.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle(Style)
				.getSize()));
		lbl.setTextColor(UILApplication.theme.GetStyle(Style).getElementColor());
	}

	public void StyleEditText(EditText txt, String TextStyle) {
		txt.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle(
				TextStyle).getSize()));
		txt.setTextColor(UILApplication.theme.GetStyle(TextStyle)
				.getElementColor());

	}

	public void StyleButtonText(Button btn, String TextStyle) {
		btn.setTextSize(Float.parseFloat(UILApplication.theme.GetStyle(
				TextStyle).getSize()));
		btn.setTextColor(UILApplication.theme.GetStyle(TextStyle)
				.getElementColor());
	}
	@SuppressWarnings("unchecked")
	public android.net.Uri GetImage(String ImageName)
	{
		
		if (!(ActiveTheme == null)) {
			
			ArrayList<ThemeFileObj> arrImages = (ArrayList<ThemeFileObj>) ActiveTheme
					.get(1);
			for (ThemeFileObj FileObj : arrImages) {
				if (FileObj.getName().equals(ImageName)) {
					// A match is used only when its file exists, at FILE_ROOT + "Theme/" + folder
					// + "/Android/" + path; otherwise the loop continues and then falls back to
					// the default theme.
					File imagefile = new File(StorageUtils.FILE_ROOT + "Theme/"
							+ ActiveTheme.get(2) + "/Android/"
							+ FileObj.getPath());  
					if(imagefile.exists())   
						return Uri.fromFile(imagefile) ;
				}
			}
			
			return UseDefaultImage(ImageName);
		} else {
			return DefaultTheme != null ? UseDefaultImage(ImageName)
					: UseBundleImage(ImageName);
		}
	}
	/**
	 * ContentResolver opens both the file URIs of downloaded themes and the android.resource URIs
	 * of bundled images; on IOException the method returns null.
	 */
	public Drawable GetDrawable(String ImageName)
	{
		Drawable drw=null;
		try {
			Uri imageUri = GetImage(ImageName);
			InputStream inputStream = UILApplication.getAppContext().getContentResolver().openInputStream(imageUri);
			drw = Drawable.createFromStream(inputStream, imageUri.toString());
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drw;
	}
	@SuppressWarnings("unchecked")
	public Uri UseDefaultImage(String ImageName)
	{
		if (!(DefaultTheme == null)) {
			ArrayList<ThemeFileObj> arrImages = (ArrayList<ThemeFileObj>) DefaultTheme
					.get(1);
			for (ThemeFileObj FileObj : arrImages) {
				if (FileObj.getName().equals(ImageName)) {
					File imagefile = new File(StorageUtils.FILE_ROOT + "Theme/"
							+ DefaultTheme.get(2) + "/Android/"
							+ FileObj.getPath());    
					if(imagefile.exists())    
						return Uri.fromFile(imagefile);   
				}
			}
		}
		return UseBundleImage(ImageName);
	}
	@SuppressWarnings("unchecked")
	public Uri UseBundleImage(String ImageName)
	{
		ArrayList<ThemeFileObj> arrImages = (ArrayList<ThemeFileObj>) Theme.BundledTheme
				.get(1);
		for (ThemeFileObj FileObj : arrImages) {
			if (FileObj.getName().equals(ImageName)) {
				// Bundled images are drawable resources named after the file without ".png"
				int resourceId;
				// For "logo.png" this gives "drawable/logo"; getIdentifier returns 0 when no such
				// drawable exists, and the URI then ends in "/0".
				String firstpath = FileObj.getPath().replace(".png", "");
				 
				resourceId = UILApplication.getAppContext().getResources().getIdentifier("drawable/"+firstpath, null, UILApplication.getAppContext().getPackageName());
				
				Uri reqUri = Uri.parse( "android.resource://"+UILApplication.getAppContext().getPackageName() 
						                            + "/" + resourceId );
				
				return reqUri;
			}
		}
		return null;
	}
}
