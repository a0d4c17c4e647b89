/*
 * A plain holder of a list entry's label and icon; icon is boxed, so it may be null.
 */
package messe.app;

/**
 * One entry of the file browser list: its name and icon. Folders are plain Items, files are
 * FileBrowserItems.
 */
public class Item {
	public String text;
	public Integer icon;

	public Item(String text, Integer icon) {
		this.text = text;
		this.icon = icon;
	}
}
