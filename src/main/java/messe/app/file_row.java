/*
 * A plain bean for one server file entry; size stays the string as parsed and is not converted
 * here.
 */
package messe.app;

/**
 * One entry of the server's file list (FileXml.aspx): Source is relative to FILE_ROOT and Size is
 * the length in bytes as the server wrote it.
 */
public class file_row {
	private int id;
	private String source;
	private String size;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
