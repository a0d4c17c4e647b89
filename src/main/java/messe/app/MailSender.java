/*
 * Stores a list of file paths in the default shared preferences under "AddedFiles" as one string
 * joined with ";". Each call reads that string, splits it, changes the list and writes it back
 * with commit, so the class holds no state of its own. The File overloads pass the path through
 * StorageUtils.GetUniversalPath and then call the String versions.
 */
package messe.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import messe.app.download.utils.StorageUtils;

public final class MailSender
{
	/**
	 * Needs "AddedFiles" to be set already, as AddedFiles does on first use; matching is on the
	 * whole path string.
	 */
	public static Boolean ContainsFile(String File){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
		String storedPref =(settings.getString("AddedFiles",null));
		ArrayList<String> myList = new ArrayList<String>(Arrays.asList(storedPref.split(";")));
		return myList.contains(File);
	}
	
	public static ArrayList<String> AddedFiles(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
		// Seeds an empty string on first use so the split below has a value to work on.
		if(settings.getString("AddedFiles",null) == null){
			SharedPreferences.Editor prefEditor = settings.edit();
			prefEditor.putString("AddedFiles", "");
		    prefEditor.commit();
		}
		String storedPref =(settings.getString("AddedFiles",null));
		ArrayList<String> myList = new ArrayList<String>(Arrays.asList(storedPref.split(";")));
		// Splitting "" yields one empty entry, so a list grown by AddFile from "" is stored as
		// ";a"; removing the first empty entry turns it back into just "a".
		myList.remove("");
		return myList;
	}

	public static void AddFile(File File){
		AddFile(StorageUtils.GetUniversalPath(File.getPath()));
	}
	
	public static Boolean  ContainsFile(File File){
		return ContainsFile(StorageUtils.GetUniversalPath(File.getPath()));
	}

	public static void RemoveFile(File File){
		RemoveFile(StorageUtils.GetUniversalPath(File.getPath()));
	}
	
	public static void AddFile(String File){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
		String storedPref =(settings.getString("AddedFiles",null));
		ArrayList<String> myList = new ArrayList<String>(Arrays.asList(storedPref.split(";")));
		// No duplicate check, so adding a path twice stores it twice.
		myList.add(File);		
		String strList = TextUtils.join(";", myList);
		
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("AddedFiles", strList);
	    prefEditor.commit();
	}
	
	public static void ClearFiles(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("AddedFiles", "");
	    prefEditor.commit();
	}
		
	public static void RemoveFile(String File){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
		String storedPref =(settings.getString("AddedFiles",null));
		ArrayList<String> myList = new ArrayList<String>(Arrays.asList(storedPref.split(";")));
		// Only the first match is removed, so one copy of a duplicated path stays.
		myList.remove(File);
		
		String strList = TextUtils.join(";", myList);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString("AddedFiles", strList);
	    prefEditor.commit();
	}
}
