/*
 * List entry for a file or folder, filled in from a File at construction: its universal path,
 * modification time as a Date and as "dd-MM-yy HH:mm" text, a directory flag, and email flags,
 * where directories are never attachable.
 */
package messe.app;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import messe.app.download.utils.StorageUtils;

public class FileBrowserItem extends Item{
	@SuppressLint("SimpleDateFormat")
	public FileBrowserItem(String name, Integer icon, File file, String themeImage) {
		super(name, icon);
		this.path = StorageUtils.GetUniversalPath(file);
		lastModifiedDate = new Date(file.lastModified());  
	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");  
	     lastModified = sdf.format(lastModifiedDate);  
		isDirectory = file.isDirectory();
		canBeAttachedToEmail = !isDirectory;
		// Runs after path is set, so the lookup uses the universal path form.
		isAttachedToEmail = MailSender.ContainsFile(path);
		ThemeImage = themeImage;
	}
	public String path;
	public Date lastModifiedDate;
	public String lastModified;
	public Boolean isDirectory;
	public Boolean canBeAttachedToEmail;
	public Boolean isAttachedToEmail;
	public String ThemeImage;
}
