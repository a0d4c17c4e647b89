/*
 * Holds one menu entry as plain fields, each filled from a column of the MainMenu table by
 * MenuDataSource and read by GridImageAdapter when it builds a grid cell. Most values are strings
 * whose format only matters where they are read, so those rules are noted on the fields below.
 */
package messe.app;

import java.io.Serializable;

public class Main_menu_row implements Serializable{

	private static final long serialVersionUID = 1L;
	private long id;
	/**
	 * externalid is a string, though MenuDataSource.getMenuItem matches it against an int.
	 */
	private String externalid;
	private String datechanged;
	/**
	 * Three decimal components joined by "-", such as "255-0-0", which GridImageAdapter splits and
	 * passes to Color.rgb.
	 */
	private String labelcolor;
	/**
	 * Asset font name without extension; GridImageAdapter appends ".ttf" and skips it when empty.
	 */
	private String labelfont;
	/**
	 * Must hold an integer, as must labelsize; GridImageAdapter parses it and scales it by the
	 * cell ratio for the caption's y position.
	 */
	private String labelposition;
	/**
	 * May be null, which leaves the caption's x position and gravity unchanged; otherwise it must
	 * parse as an integer.
	 */
	private String labelpositionx;
	/**
	 * The exact value "False" hides the caption; any other value shows it.
	 */
	private String labelshow;
	private String labelsize;
	private String name;
	private int parent;
	private String password;
	/**
	 * Relative path appended directly to StorageUtils.FILE_ROOT to find the image file.
	 */
	private String picture;
	private int sort;
	private String source;
	private String theme;
	/**
	 * The value "mp3InButton" makes GridImageAdapter show a player icon on the cell.
	 */
	private String type;

	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public String getexternalid() {
		return externalid;
	}

	public void setexternalid(String Externalid) {
		this.externalid = Externalid;
	}
	
	public String getdatechanged() {
		return datechanged;
	}

	public void setdatechanged(String datechanged) {
		this.datechanged = datechanged;
	}
	
	public String getlabelcolor() {
		return labelcolor;
	}

	public void setlabelcolor(String labelcolor) {
		this.labelcolor = labelcolor;
	}

	public String getlabelfont() {
		return labelfont;
	}

	public void setlabelfont(String labelfont) {
		this.labelfont = labelfont;
	}

	public String getlabelposition() {
		return labelposition;
	}

	public void setlabelposition(String labelposition) {
		this.labelposition = labelposition;
	}

	public String getlabelpositionx() {
		return labelpositionx;
	}

	public void setlabelpositionx(String labelpositionx) {
		this.labelpositionx = labelpositionx;
	}
	
	
	public String getlabelshow() {
		return labelshow;
	}

	public void setlabelshow(String labelshow) {
		this.labelshow = labelshow;
	}
	
	public String getlabelsize() {
		return labelsize;
	}

	public void setlabelsize(String labelsize) {
		this.labelsize = labelsize;
	}
	
	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}
	
	public int getparent() {
		return parent;
	}

	public void setparent(int parent) {
		this.parent = parent;
	}

	public String getpassword() {
		return password;
	}

	public void setpassword(String password) {
		this.password = password;
	}

	public String getpicture() {
		return picture;
	}

	public void setpicture(String picture) {
		this.picture = picture;
	}
	
	public int getsort() {
		return sort;
	}

	public void setsort(int sort) {
		this.sort = sort;
	}
	
	public String getsource() {
		return source;
	}

	public void setsource(String source) {
		this.source = source;
	}
	
	public String gettype() {
		return type;
	}

	public void settype(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return name;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
