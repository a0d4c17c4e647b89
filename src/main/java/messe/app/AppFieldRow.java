package messe.app;

import java.io.Serializable;

/**
 * One field definition as delivered by the SyncXml feed and filled element by element in
 * AppFieldXMLController. Every member is a plain bean value with no checks, so empty strings,
 * zeros and negatives are stored as given.
 */
public class AppFieldRow implements Serializable {
	/**
	 * Kept fixed at 1 so stored instances still deserialize after fields are added; removing or
	 * retyping a field needs a new value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Declared long, but the parser fills it through Integer.parseInt, so values only ever span
	 * the int range.
	 */
	private long id;
	private int table_id;
	private String field_name;
	private String type_name;
	private int sort_nr;
	/**
	 * Spelled isindentifier here and in its accessors, while the XML element is IsIdentifier;
	 * renaming one does not rename the other.
	 */
	private boolean isindentifier;
	private boolean showinlist;
	private String header;
	private String type;
	private String inputtype;
	private int maxlength;
	private String validation;
	private boolean readonly;
	private boolean required;
	private String tooltip;
	/**
	 * Filled from the XML element named Order, not FieldOrder.
	 */
	private int fieldorder;
	private boolean cancreate;
	private boolean canedit;
	private int positionx;
	private int positiony;
	private int height;
	private int width;
	private int listheaderwidth;
		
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
	public boolean getcancreate() {
		return cancreate;
	}
	/**
	 * @param cancreate the cancreate to set
	 */
	public void setcancreate(boolean cancreate) {
		this.cancreate = cancreate;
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
	 * @return the field_name
	 */
	public String getField_name() {
		return field_name;
	}
	/**
	 * @param field_name the field_name to set
	 */
	public void setField_name(String field_name) {
		this.field_name = field_name;
	}
	/**
	 * @return the header
	 */
	public String getHeader() {
		return header;
	}
	/**
	 * @param header the header to set
	 */
	public void setHeader(String header) {
		this.header = header;
	}
	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}
	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}
	/**
	 * @return the inputtype
	 */
	public String getInputtype() {
		return inputtype;
	}
	/**
	 * @param inputtype the inputtype to set
	 */
	public void setInputtype(String inputtype) {
		this.inputtype = inputtype;
	}
	/**
	 * @return the isindentifier
	 */
	public boolean getIsindentifier() {
		return isindentifier;
	}
	/**
	 * @param isindentifier the isindentifier to set
	 */
	public void setIsindentifier(boolean isindentifier) {
		this.isindentifier = isindentifier;
	}
	/**
	 * @return the listheaderwidth
	 */
	public int getListheaderwidth() {
		return listheaderwidth;
	}
	/**
	 * @param listheaderwidth the listheaderwidth to set
	 */
	public void setListheaderwidth(int listheaderwidth) {
		this.listheaderwidth = listheaderwidth;
	}
	/**
	 * @return the maxlength
	 */
	public int getMaxlength() {
		return maxlength;
	}
	/**
	 * @param maxlength the maxlength to set
	 */
	public void setMaxlength(int maxlength) {
		this.maxlength = maxlength;
	}
	/**
	 * @return the fieldorder
	 */
	public int getFieldorder() {
		return fieldorder;
	}
	/**
	 * @param fieldorder the fieldorder to set
	 */
	public void setFieldorder(int fieldorder) {
		this.fieldorder = fieldorder;
	}
	/**
	 * @return the positionx
	 */
	public int getPositionx() {
		return positionx;
	}
	/**
	 * @param positionx the positionx to set
	 */
	public void setPositionx(int positionx) {
		this.positionx = positionx;
	}
	/**
	 * @return the positiony
	 */
	public int getPositiony() {
		return positiony;
	}
	/**
	 * @param positiony the positiony to set
	 */
	public void setPositiony(int positiony) {
		this.positiony = positiony;
	}
	/**
	 * @return the readonly
	 */
	public boolean getReadonly() {
		return readonly;
	}
	/**
	 * @param readonly the readonly to set
	 */
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	/**
	 * @return the required
	 */
	public boolean getRequired() {
		return required;
	}
	/**
	 * @param required the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}
	/**
	 * @return the showinlist
	 */
	public boolean getShowinlist() {
		return showinlist;
	}
	/**
	 * @param showinlist the showinlist to set
	 */
	public void setShowinlist(boolean showinlist) {
		this.showinlist = showinlist;
	}
	/**
	 * @return the sort_nr
	 */
	public int getSort_nr() {
		return sort_nr;
	}
	/**
	 * @param sort_nr the sort_nr to set
	 */
	public void setSort_nr(int sort_nr) {
		this.sort_nr = sort_nr;
	}
	/**
	 * @return the table_id
	 */
	public int getTable_id() {
		return table_id;
	}
	/**
	 * @param table_id the table_id to set
	 */
	public void setTable_id(int table_id) {
		this.table_id = table_id;
	}
	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}
	/**
	 * @param tooltip the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * @return the type_name
	 */
	public String getType_name() {
		return type_name;
	}
	/**
	 * @param type_name the type_name to set
	 */
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	/**
	 * @return the validation
	 */
	public String getValidation() {
		return validation;
	}
	/**
	 * @param validation the validation to set
	 */
	public void setValidation(String validation) {
		this.validation = validation;
	}
	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}
	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
