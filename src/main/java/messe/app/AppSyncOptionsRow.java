package messe.app;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of SyncOptions. Both dates are kept in the table as text to the second, so milliseconds
 * are lost when a row is stored and read back.
 */
public class AppSyncOptionsRow implements Serializable{
	private static final long serialVersionUID = 1L;
	private long id;
	private boolean changed;
	private Date changedtime;
	private Date ipadchangedtime;
	private String name;
	private String tablecol;
		
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * Stored as 1 or 0 and read back as true for any positive value.
	 */
	public boolean getChanged() {
		return changed;
	}
	/**
	 * @param changed the changed to set
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	/**
	 * @return the changedtime
	 */
	public Date getChangedtime() {
		return changedtime;
	}
	/**
	 * @param changedtime the changedtime to set
	 */
	public void setChangedtime(Date changedtime) {
		this.changedtime = changedtime;
	}
	/**
	 * @return the ipadchangedtime
	 */
	public Date getIpadchangedtime() {
		return ipadchangedtime;
	}
	/**
	 * @param ipadchangedtime the ipadchangedtime to set
	 */
	public void setIpadchangedtime(Date ipadchangedtime) {
		this.ipadchangedtime = ipadchangedtime;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the tablecol
	 */
	public String getTablecol() {
		return tablecol;
	}
	/**
	 * @param tablecol the tablecol to set
	 */
	public void setTablecol(String tablecol) {
		this.tablecol = tablecol;
	}
}
