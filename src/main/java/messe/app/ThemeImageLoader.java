/*
 * Turns the fixed list of theme image names into ThemeFileObj entries, one for each name, in list
 * order.
 */
package messe.app;

import java.util.ArrayList;

/**
 * The images every theme has, by name. The file name is the lowercased name plus ".png", which is
 * also a valid drawable name for the bundled theme.
 */
public class ThemeImageLoader {

	/**
	 * Each name is what callers ask for, and its lowercase form plus .png is the file that is
	 * looked up. For example, Add_btn_selected maps to add_btn_selected.png, so the spelling here
	 * must match the file names exactly.
	 */
	static final String[] IMAGE_NAMES = { "UserProfile", "IphoneLogo", "Attachment_btn",
			"NavigationBar", "HomeIcon", "SyncUpdate", "SyncUpdateAlert", "Landscape",
			"Landscape_Android_Phone", "Portrait", "Portrait_Android_Phone", "player_start",
			"player_stop", "File_top_folder", "File_back", "List_view", "Add_btn",
			"Add_btn_selected", "File_folder", "List_arrow", "Arrow_down", "Arrow_up",
			"File_image", "File_music", "File_pdf", "File_html", "File_video", "File_ppx",
			"Syncronisation_image" };

	public ArrayList<ThemeFileObj> loadBundleThemeImages() {
		ArrayList<ThemeFileObj> images = new ArrayList<ThemeFileObj>();
		for (String name : IMAGE_NAMES) {
			images.add(new ThemeFileObj(name, name.toLowerCase() + ".png"));
		}
		return images;
	}
}
