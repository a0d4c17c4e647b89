/*
 * Shows a themed, navigable browser of one storage folder in an AlertDialog: folders open into
 * their contents, known document, media and office files open in a viewer, and files can be
 * toggled in and out of the mail attachment set. loadFileList rebuilds the row list for a folder,
 * and createFileDialog builds a fresh dialog around that list, sorts it and replaces any dialog
 * already shown, so each navigation is loadFileList followed by showDialog. The sort choice lives
 * in SortBy and is persisted through ConfigUtils under FileBrowserSort, so new instances reuse it.
 * RootPath decides when the back and home controls appear and where home leads.
 */
package messe.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import messe.app.download.utils.ConfigUtils;
import messe.app.jpgroup.R;

public class FileDialog {
	/**
	 * Marker name that getChosenFile maps to the parent of currentPath instead of a child of it.
	 */
	public static final String PARENT_DIR = "Dir up";
	private final Activity activity;
	/**
	 * Names of the listed entries in the order loadFileList added them, folders first; rewritten
	 * on each load.
	 */
	private String[] fileList;
	/**
	 * Rows behind the adapter. loadFileList swaps in a new list, so an adapter built earlier keeps
	 * showing the old one, which is why every navigation builds a new dialog.
	 */
	private ArrayList<Item> ArrayfileList;
	public File currentPath;
	/**
	 * Top folder: back and home stay hidden while currentPath equals it, and home returns to it.
	 */
	public File RootPath;

	private ListenerList<FileSelectedListener> fileListenerList = new ListenerList<FileSelectedListener>();
	private ListenerList<DirectorySelectedListener> dirListenerList = new ListenerList<DirectorySelectedListener>();
	/**
	 * When true, the filter in loadFileList keeps only readable directories; it takes effect on
	 * the next load, since the constructor has already loaded once.
	 */
	private boolean selectDirectoryOption;
	private String fileEndsWith;

	/**
	 * Dialog currently on screen; createFileDialog dismisses it before showing its replacement,
	 * and calculateWindowSize resizes it.
	 */
	Dialog dialog;
	ListView lstFileBrowser;
	ArrayAdapter<Item> adapter;
	/**
	 * Kept across dialogs so sortBy can move the arrow icon onto the current buttons; null until
	 * the first dialog is built.
	 */
	Button btnSortByName;
	Button btnSortByLastModfied;
	ArrayList<FileDialog> parents;
	String latestParent;

	/**
	 * Holds name, name2, lastmodified or lastmodified2, where the 2 suffix means reverse order;
	 * any other value matches no branch in sortBy and leaves the list unsorted.
	 */
	public String SortBy;
	
	/**
	 * Reads the saved sort, falling back to name when it is null or empty, and loads the starting
	 * folder. A path that does not exist is replaced by external storage before RootPath defaults
	 * to it, so a null RootPath means the replaced path becomes the top.
	 */
	public FileDialog(Activity activity, File path, File RootPath) {
		this.activity = activity;
		SortBy = ConfigUtils.getString(activity.getBaseContext(), "FileBrowserSort");
		Log.d("FileDialog.SortBy", SortBy);
		if (SortBy == null || SortBy.length() == 0)
			SortBy = "name";

		if (!path.exists())
			path = Environment.getExternalStorageDirectory();
		if (RootPath == null)
			this.RootPath = path;
		else
			this.RootPath = RootPath;
		loadFileList(path);
	}

	public FileDialog(Activity activity, File path) {
		this(activity, path, null);
	}

	/**
	 * Sizes this.dialog, so it must run after that field is set. On a 1200x1920 display a tablet
	 * gets 1100x1870; a phone keeps the full width, 1200x1870.
	 */
	public void calculateWindowSize() {
		// FIXING WINDOW SIZE
		WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);

		int width = size.x;
		int height = size.y;
		if (UILApplication.tabletSize)
			dialog.getWindow().setLayout(width - 100, height - 50);
		else {
			dialog.getWindow().setLayout(width, height - 50);
		}
	}

	/**
	 * Within this class only the close button runs this action, not other ways the dialog can be
	 * closed.
	 */
	Runnable onDismiss;

	public void onDismiss(Runnable dismissAction) {
		onDismiss = dismissAction;
	}

	public void callOnDismiss() {
		if (onDismiss != null) {
			onDismiss.run();
		}
	}

	/**
	 * Builds the whole view from currentPath and ArrayfileList, so loadFileList must have run
	 * first. Row clicks on folders, back and home each reload the list and call showDialog again,
	 * which rebuilds this dialog from scratch.
	 */
	public Dialog createFileDialog() {
		final Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();

		// The last path segment is the title; for /storage/emulated/0/Docs it is Docs, and a
		// tablet back label shows the segment before it, 0.
		String[] pathSplit = currentPath.getPath().split("/");
		currentFolderName = pathSplit[pathSplit.length - 1];

		View fileBrowserView = inflater.inflate(R.layout.file_browser_window, null);

		final RelativeLayout layFileBrowserTitleContainer = (RelativeLayout) fileBrowserView
				.findViewById(R.id.layFileBrowserTitleContainer);
		layFileBrowserTitleContainer.setBackgroundColor(UILApplication.theme.GetStyle("FileBrowserHeaderBackgroundStyle").getElementColor());

		TextView lblFolderName = ((TextView) fileBrowserView.findViewById(R.id.lblFolderName));
		lblFolderName.setText(currentFolderName);
		UILApplication.theme.StyleTextView(lblFolderName, "FileBrowserHeaderStyle");
		setCompoundedDrawable(lblFolderName, "File_top_folder", 30, 28, 10);

		final TextView lblParentName = (TextView) fileBrowserView.findViewById(R.id.lblParentFolderName);
		final ImageButton btnHome = (ImageButton) fileBrowserView.findViewById(R.id.btnFileBrowserHome);
		btnHome.setImageDrawable(UILApplication.theme.GetDrawable("HomeIcon"));
		UILApplication.theme.StyleTextView(lblParentName, "NavigationBarBackStyle");

		// Below the top folder both controls appear; phones show the back arrow with no text.
		if (!currentPath.equals(RootPath)) {
			lblParentName.setVisibility(View.VISIBLE);
			// Set Back Text for MotherFolder
			if (UILApplication.tabletSize)
				lblParentName.setText(pathSplit[pathSplit.length - 2]);
			else
				lblParentName.setText("");

			setCompoundedDrawable(lblParentName, "File_back", 17, 31, 5);
			lblParentName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// getChosenFile(PARENT_DIR) resolves to the parent of currentPath.
					loadFileList(getChosenFile(PARENT_DIR));
					showDialog();
				}
			});

			btnHome.setVisibility(View.VISIBLE);
			btnHome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadFileList(RootPath);
					showDialog();
				}
			});
		}
		else {
			lblParentName.setVisibility(View.GONE);
			btnHome.setVisibility(View.GONE);
		}

		builder.setView(fileBrowserView);
		lstFileBrowser = (ListView) fileBrowserView.findViewById(R.id.lstFileBrowser);
		// Rows are recycled by the ListView, so getView sets every icon, listener and visibility
		// on each call; otherwise a folder row could keep a file row's buttons.
		adapter = new ArrayAdapter<Item>(activity.getApplicationContext(), R.layout.file_browser_item, ArrayfileList) {
			public View getView(final int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					LayoutInflater vi = LayoutInflater.from(parent.getContext());
					v = vi.inflate(R.layout.file_browser_item, parent, false);
				}
				// Even positions use the alternate background, giving striped rows.
				if (position % 2 == 0)
					v.setBackgroundColor(UILApplication.theme.GetStyle("FileBrowserListAltenateBackgroundStyle").getElementColor());
				else
					v.setBackgroundColor(UILApplication.theme.GetStyle("FileBrowserListBackgroundStyle").getElementColor());
				final Item fbi = getItem(position);

				TextView lblFileName = (TextView) v.findViewById(R.id.lblFileName);
				final ImageView imgFile = (ImageView) v.findViewById(R.id.imgFile);
				final ImageView imgPil = (ImageView) v.findViewById(R.id.imgPil);
				UILApplication.theme.StyleTextView(lblFileName, "FileBrowserListTitleStyle");

				final TextView lblLastModified = (TextView) v.findViewById(R.id.lblLastModified);
				UILApplication.theme.StyleTextView(lblLastModified, "FileBrowserListSubTitleStyle");

				final ImageButton btnViewFile = (ImageButton) v.findViewById(R.id.btnViewFile);
				btnViewFile.setImageDrawable(UILApplication.theme.GetDrawable("List_view"));

				final ImageButton btnToggleAttachToMail = (ImageButton) v.findViewById(R.id.btnToggleAttachToMail);
				lblFileName.setText(fbi.text);

				// The check is on the exact class: only FileBrowserItem rows count as files, and
				// every other Item is drawn and clicked as a folder.
				if (fbi.getClass().equals(FileBrowserItem.class)) {
					final FileBrowserItem fbItem = (FileBrowserItem) fbi;
					imgPil.setImageDrawable(null);
					imgFile.setImageDrawable(UILApplication.theme.GetDrawable(fbItem.ThemeImage));

					lblLastModified.setText(fbItem.lastModified.toString());
					btnViewFile.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the row at click time by position, so it follows the list
							// order after any re-sort.
							FileBrowserItem fbi = (FileBrowserItem) ArrayfileList.get(position);
							File file = new File(currentPath, fbi.text);
							openfile(file.getAbsolutePath());
						}
					});

					// The initial icon comes from the item's flag, while a click checks MailSender
					// directly and flips both the set membership and the icon.
					btnToggleAttachToMail.setImageDrawable(fbItem.isAttachedToEmail ? UILApplication.theme.GetDrawable("Add_btn_selected") : UILApplication.theme
							.GetDrawable("Add_btn"));
					btnToggleAttachToMail.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String filePath = fbItem.path;
							ImageButton ib = (ImageButton) v;
							if (MailSender.ContainsFile(filePath) == false) {
								ib.setImageDrawable(UILApplication.theme.GetDrawable("Add_btn_selected"));
								MailSender.AddFile(filePath);
							}
							else {
								ib.setImageDrawable(UILApplication.theme.GetDrawable("Add_btn"));
								MailSender.RemoveFile(filePath);
							}
						}
					});

					// File rows turn these back on, since a recycled view may come from a folder
					// row that hid them.
					lblLastModified.setVisibility(View.VISIBLE);
					btnViewFile.setVisibility(View.VISIBLE);
					btnToggleAttachToMail.setVisibility(View.VISIBLE);

					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							FileBrowserItem fbi = (FileBrowserItem) ArrayfileList.get(position);
							File file = new File(currentPath, fbi.text);
							openfile(file.getAbsolutePath());
						}
					});
				}
				else {
					imgFile.setImageDrawable(UILApplication.theme.GetDrawable("File_folder"));
					imgPil.setImageDrawable(UILApplication.theme.GetDrawable("List_arrow"));
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Item fbi = ArrayfileList.get(position);
							String fileChosen = fbi.text;
							// Opens the child folder of currentPath with this name and rebuilds
							// the dialog for it.
							File chosenFile = getChosenFile(fileChosen);
							loadFileList(chosenFile);
							showDialog();
						}
					});

					lblLastModified.setVisibility(View.GONE);
					btnViewFile.setVisibility(View.GONE);
					btnToggleAttachToMail.setVisibility(View.GONE);
				}
				return v;
			}
		};

		lstFileBrowser.setAdapter(adapter);

		// Runs before this dialog's sort buttons are looked up, so the arrow calls touch the
		// previous dialog's buttons, or are skipped when they are still null.
		sortBy();

		// Dismisses the old dialog so navigating leaves only one on screen.
		if (this.dialog != null)
			this.dialog.dismiss();
		// builder.show() already displays the dialog; the local variable lets the close button act
		// on this dialog even after this.dialog is replaced.
		dialog = builder.show();
		this.dialog = dialog;

		// Close button
		Button btnClose = (Button) fileBrowserView.findViewById(R.id.btnFileBrowserClose);
		UILApplication.theme.StyleButtonText(btnClose, "FileBrowserListButtonStyle");
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss action runs before the dialog closes.
				callOnDismiss();
				dialog.cancel();
				dialog.dismiss();
			}
		});

		btnSortByName = (Button) fileBrowserView.findViewById(R.id.btnSortByName);
		UILApplication.theme.StyleButtonText(btnSortByName, "FileBrowserListButtonStyle");
		btnSortByName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortByName();
			}
		});

		btnSortByLastModfied = (Button) fileBrowserView.findViewById(R.id.btnSortByLastModified);
		UILApplication.theme.StyleButtonText(btnSortByLastModfied, "FileBrowserListButtonStyle");
		btnSortByLastModfied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortByLastModified();
			}
		});

		// Sorts again now that btnSortByName and btnSortByLastModfied refer to this dialog's
		// buttons, so the arrow lands on them.
		sortBy();

		// Must follow builder.show(), because it resizes the window of this.dialog.
		calculateWindowSize();
		return dialog;
	}

	/**
	 * Sets or clears a left icon on tv and the gap beside it; a null tv does nothing. Tablets size
	 * the icon with pxToDp and phones with dpToPx, so the same w and h give different pixel sizes.
	 */
	private void setCompoundedDrawable(TextView tv, String icon, int w, int h, int spacing) {
		if (tv != null) {
			if (icon != null) {
				Drawable image = UILApplication.theme.GetDrawable(icon);
				int width = UILApplication.tabletSize ? pxToDp(w) : UILApplication.dpToPx(w);
				int height = UILApplication.tabletSize ? pxToDp(h) : UILApplication.dpToPx(h);
				image.setBounds(0, 0, width, height);
				tv.setCompoundDrawables(image, null, null, null);
			}
			else
				tv.setCompoundDrawables(null, null, null, null);
			// Rounds dp to px: spacing 5 at density 1.5 gives 7.5 + 0.5 = 8 px; the padding is set
			// even when the icon is cleared.
			int padding = (int) (spacing * activity.getResources().getDisplayMetrics().density + 0.5f);
			tv.setCompoundDrawablePadding(padding);
		}
	}

	/**
	 * Divides by the system density and truncates: 30 at density 2.625 gives 11.
	 */
	public static int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	String currentFolderName;

	/**
	 * Toggles the order when name is already ascending: from name the result is name2, and from
	 * any other value it is name.
	 */
	private void sortByName() {
		sortBy("Name", SortBy.equals("name") == false);
	}

	private void sortByLastModified() {
		sortBy("LastModified", SortBy.equals("lastmodified") == false);
	}

	/**
	 * Reapplies the current choice without toggling: a value ending in 2 stays descending.
	 */
	private void sortBy() {
		sortBy(SortBy, !SortBy.endsWith("2"));
	}

	/**
	 * Normalises property into the SortBy form, saves it, moves the arrow icon and sorts
	 * ArrayfileList in place. In every branch folders come before files, and only the name orders
	 * are reversed for folders as well as files.
	 */
	private void sortBy(String property, final Boolean asc) {
		// Example: ("Name2", false) lowercases to name2, strips the 2 to name, then adds it back
		// to give name2.
		String lowerCaseProp = property.toLowerCase().replace("2", "") + (!asc ? "2" : "");
		SortBy = lowerCaseProp;
		ConfigUtils.setString(activity.getBaseContext(), "FileBrowserSort", lowerCaseProp);
		Log.d("FileDialog.sortBy().lowerCaseProp", lowerCaseProp);

		// Clears both arrows first so only the active sort shows one.
		setCompoundedDrawable(btnSortByName, null, 0, 0, 0);
		setCompoundedDrawable(btnSortByLastModfied, null, 0, 0, 0);

		if (lowerCaseProp.equals("name")) {
			setCompoundedDrawable(btnSortByName, "Arrow_down", 20, 20, 5);
			Collections.sort(ArrayfileList, new Comparator<Item>() {
				public int compare(final Item o1, final Item o2) {
					// A file against a folder always orders the folder first; the name compare
					// only decides between two of the same kind.
					if (o1.getClass().equals(FileBrowserItem.class) || o2.getClass().equals(FileBrowserItem.class)) {
						if (o1.getClass().equals(FileBrowserItem.class) && !o2.getClass().equals(FileBrowserItem.class))
							return 1;
						else if (!o1.getClass().equals(FileBrowserItem.class) && o2.getClass().equals(FileBrowserItem.class))
							return -1;
					}

					return o1.text.compareTo(o2.text);
				}
			});
		}
		else if (lowerCaseProp.equals("name2")) {
			setCompoundedDrawable(btnSortByName, "Arrow_up", 20, 20, 5);
			Collections.sort(ArrayfileList, new Comparator<Item>() {

				public int compare(final Item o1, final Item o2) {
					if (o1.getClass().equals(FileBrowserItem.class) || o2.getClass().equals(FileBrowserItem.class)) {
						if (o1.getClass().equals(FileBrowserItem.class) && !o2.getClass().equals(FileBrowserItem.class))
							return 1;
						else if (!o1.getClass().equals(FileBrowserItem.class) && o2.getClass().equals(FileBrowserItem.class))
							return -1;
					}

					return o2.text.compareTo(o1.text);
				}
			});
		}
		else if (lowerCaseProp.equals("lastmodified")) {
			setCompoundedDrawable(btnSortByLastModfied, "Arrow_down", 20, 20, 5);
			Collections.sort(ArrayfileList, new Comparator<Item>() {

				public int compare(final Item o1, final Item o2) {
					// Two files compare by lastModifiedDate; two folders fall through to name
					// order, which stays ascending even in lastmodified2.
					if (o1.getClass().equals(FileBrowserItem.class) || o2.getClass().equals(FileBrowserItem.class)) {
						if (o1.getClass().equals(FileBrowserItem.class) && !o2.getClass().equals(FileBrowserItem.class))
							return 1;
						else if (!o1.getClass().equals(FileBrowserItem.class) && o2.getClass().equals(FileBrowserItem.class))
							return -1;

						final FileBrowserItem file1 = (FileBrowserItem) o1;
						final FileBrowserItem file2 = (FileBrowserItem) o2;
						return file1.lastModifiedDate.compareTo(file2.lastModifiedDate);
					}
					else
						return o1.text.compareTo(o2.text);
				}
			});
		}
		else if (lowerCaseProp.equals("lastmodified2")) {
			setCompoundedDrawable(btnSortByLastModfied, "Arrow_up", 20, 20, 5);
			Collections.sort(ArrayfileList, new Comparator<Item>() {
				public int compare(final Item o1, final Item o2) {
					if (o1.getClass().equals(FileBrowserItem.class) || o2.getClass().equals(FileBrowserItem.class)) {
						if (o1.getClass().equals(FileBrowserItem.class) && !o2.getClass().equals(FileBrowserItem.class))
							return 1;
						else if (!o1.getClass().equals(FileBrowserItem.class) && o2.getClass().equals(FileBrowserItem.class))
							return -1;

						final FileBrowserItem file1 = (FileBrowserItem) o1;
						final FileBrowserItem file2 = (FileBrowserItem) o2;
						return file2.lastModifiedDate.compareTo(file1.lastModifiedDate);
					}
					else
						return o1.text.compareTo(o2.text);
				}
			});
		}
		// Null before the first dialog builds its adapter.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Picks the viewer by substring of the lowercased path, testing in this order: pdf, htm, mp4,
	 * mp3, images, pptx, xlsx, so the first match wins. A path matching none opens nothing, and a
	 * missing viewer app shows a toast.
	 */
	private void openfile(String file) {
		try {
			if (file.toLowerCase().contains(".pdf")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));// intent to show
																												// only pdf files
				intent.setDataAndType(Uri.parse("file:///" + file), "application/pdf");
				activity.startActivity(intent);
			}
			else if (file.toLowerCase().contains(".htm") || file.toLowerCase().contains(".html")) {
				// HTML opens inside the app in Browser_View, which receives the file URL and the
				// full path as its title.
				Intent i = new Intent(activity.getApplicationContext(), Browser_View.class);
				i.putExtra("Url", "file:///" + file);
				i.putExtra("Titel", file);
				activity.startActivity(i);
			}
			else if (file.toLowerCase().contains(".mp4")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "video/mp4");
				activity.startActivity(intent);
			}
			else if (file.toLowerCase().contains(".mp3")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "audio/*");
				activity.startActivity(intent);
			}
			else if (file.toLowerCase().contains(".jpg") || file.toLowerCase().contains(".jpeg") || file.toLowerCase().contains(".png")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "image/*");
				activity.startActivity(intent);
			}
			else if (file.toLowerCase().contains(".pptx")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "application/vnd.openxmlformats-officedocument.presentationml.presentation");
				activity.startActivity(intent);
			}
			else if (file.toLowerCase().contains(".xlsx")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("file:///" + file));
				intent.setDataAndType(Uri.parse("file:///" + file), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				activity.startActivity(intent);
			}
		}
		catch (ActivityNotFoundException e) {
			// No app on the device opens this type.
			Toast.makeText(activity, "No app can open " + new File(file).getName(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers a listener in the list that fireFileSelectedEvent notifies.
	 */
	public void addFileListener(FileSelectedListener listener) {
		fileListenerList.add(listener);
	}

	public void removeFileListener(FileSelectedListener listener) {
		fileListenerList.remove(listener);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void addDirectoryListener(DirectorySelectedListener listener) {
		dirListenerList.add(listener);
	}

	public void removeDirectoryListener(DirectorySelectedListener listener) {
		dirListenerList.remove(listener);
	}

	/**
	 * Show file dialog
	 */
	public void showDialog() {
		// Rebuilds the dialog from the current state, replacing any dialog already shown.
		createFileDialog().show();
	}

	private void fireFileSelectedEvent(final File file) {
		fileListenerList.fireEvent(new ListenerList.FireHandler<FileSelectedListener>() {
			public void fireEvent(FileSelectedListener listener) {
				listener.fileSelected(file);
			}
		});
	}

	private void fireDirectorySelectedEvent(final File directory) {
		dirListenerList.fireEvent(new ListenerList.FireHandler<DirectorySelectedListener>() {
			public void fireEvent(DirectorySelectedListener listener) {
				listener.directorySelected(directory);
			}
		});
	}

	/**
	 * Makes path current and rebuilds ArrayfileList and fileList, leaving both empty when path
	 * does not exist. Entries pass only if readable, and a name falls into one of two passes:
	 * folders, or files with a known extension.
	 */
	private void loadFileList(File path) {
		this.currentPath = path;
		List<String> r = new ArrayList<String>();
		ArrayfileList = new ArrayList<Item>();

		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					boolean showReadableFile = sel.canRead();
					if (selectDirectoryOption)
						return showReadableFile && sel.isDirectory();
					else
						return showReadableFile;
				}
			};
			// list() returns null when path is not a readable directory, so null becomes an empty
			// array.
			String[] fileListDirs = path.list(filter);
			// list() returns null when path is not a readable directory
			if (fileListDirs == null)
				fileListDirs = new String[0];
			for (String file : fileListDirs) {
				// A name without a dot is listed as a folder, judged by the name alone rather than
				// by isDirectory.
				if (!file.toLowerCase().contains(".")) {
					r.add(file);
					ArrayfileList.add(new Item(file, 0));
				}
			}
			// Lists the folder a second time to pick out files; a name that matches no extension
			// below is left out entirely, and the first matching test sets the row's icon.
			String[] fileList = path.list(filter);
			if (fileList == null)
				fileList = new String[0];
			for (String file : fileList) {
				if ((file.toLowerCase().contains(".png")) || (file.toLowerCase().contains(".jpg"))
						|| (file.toLowerCase().contains(".jpeg"))) {
					r.add(file);

					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_image"));
				}
				else if (file.toLowerCase().contains(".mp3")) {
					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_music"));
					r.add(file);
				}
				else if (file.toLowerCase().contains(".pdf")) {
					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_pdf"));
					r.add(file);
				}
				else if ((file.toLowerCase().contains(".htm")) || (file.toLowerCase().contains(".html"))) {
					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_html"));
					r.add(file);
				}
				else if (file.toLowerCase().contains(".mp4")) {
					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_video"));
					r.add(file);
				}
				else if (file.toLowerCase().contains(".pptx") || (file.toLowerCase().contains(".xlsx"))) {
					// pptx and xlsx share the same icon.
					ArrayfileList.add(new FileBrowserItem(file, 0, getChosenFile(file), "File_ppx"));
					r.add(file);
				}
			}
		}
		// Fills the field from r; the local fileList above is a different variable.
		fileList = r.toArray(new String[] {});
	}

	/**
	 * PARENT_DIR yields the parent folder, which is null at a filesystem root; any other name is
	 * taken as a child of currentPath.
	 */
	private File getChosenFile(String fileChosen) {
		if (fileChosen.equals(PARENT_DIR))
			return currentPath.getParentFile();
		else
			return new File(currentPath, fileChosen);
	}

	public void setFileEndsWith(String fileEndsWith) {
		// Stored lowercased so later comparisons ignore case; null stays null.
		this.fileEndsWith = fileEndsWith != null ? fileEndsWith.toLowerCase() : fileEndsWith;
	}

	/**
	 * File selection listener.
	 */
	public interface FileSelectedListener {
		/**
		 * Receives the file passed to fireFileSelectedEvent.
		 */
		void fileSelected(File file);
	}

	/**
	 * Directory selection listener.
	 */
	public interface DirectorySelectedListener {
		/**
		 * Receives the folder passed to fireDirectorySelectedEvent.
		 */
		void directorySelected(File directory);
	}
}
