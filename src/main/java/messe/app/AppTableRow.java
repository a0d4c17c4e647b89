package messe.app;

import java.io.Serializable;

/**
 * One row of App_Tables, the per-table create, delete and edit flags plus filter and sort text.
 * Written and read by AppTableDataSource in the column order given there.
 */
public class AppTableRow implements Serializable{
	/**
	 * Fixed at 1 so stored instances keep deserializing after compatible field additions.
	 */
	private static final long serialVersionUID = 1L;
	private long id;
	private boolean cancreate;
	private boolean candelete;
	private boolean canedit;
	private String filter;
	private String mapfilter;
	private String sortby;
	private String table_name;
	private boolean usingtableheaders;
		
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
	 * @return the cancreate
	 */
	public boolean getCancreate() {
		return cancreate;
	}
	/**
	 * @param cancreate the cancreate to set
	 */
	public void setCancreate(boolean cancreate) {
		this.cancreate = cancreate;
	}
	/**
	 * @return the candelete
	 */
	public boolean getCandelete() {
		return candelete;
	}
	/**
	 * @param candelete the candelete to set
	 */
	public void setCandelete(boolean candelete) {
		this.candelete = candelete;
	}
	/**
	 * @return the canedit
	 */
	public boolean getCanedit() {
		return canedit;
	}
	/**
	 * @param canedit the canedit to set
	 */
	public void setCanedit(boolean canedit) {
		this.canedit = canedit;
	}
	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}
	/**
	 * @param filter the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
	/**
	 * @return the mapfilter
	 */
	public String getMapfilter() {
		return mapfilter;
	}
	/**
	 * @param mapfilter the mapfilter to set
	 */
	public void setMapfilter(String mapfilter) {
		this.mapfilter = mapfilter;
	}
	/**
	 * @return the sortby
	 */
	public String getSortby() {
		return sortby;
	}
	/**
	 * @param sort the sortby to set
	 */
	public void setSortby(String sort) {
		this.sortby = sort;
	}
	/**
	 * @return the table_name
	 */
	public String getTable_name() {
		return table_name;
	}
	/**
	 * @param table_name the table_name to set
	 */
	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}
	/**
	 * @return the usingtableheaders
	 */
	public boolean getUsingtableheaders() {
		return usingtableheaders;
	}
	/**
	 * @param usingtableheaders the usingtableheaders to set
	 */
	public void setUsingtableheaders(boolean usingtableheaders) {
		this.usingtableheaders = usingtableheaders;
	}
}
