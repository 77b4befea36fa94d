package com.adobe.flexbuilder.services.PHPService.serverproto;

/**
 * Plain holder for one column's metadata. Every field keeps its Java default until a setter is
 * called.
 */
public class Column {
	private String fSchemaName;
	private Table fTable;
	private String fName;
	/**
	 * Only stored here. No range or base is enforced by this class.
	 */
	private int fColumnPosition;
	private String fDataType;
	private Object fDefaultValue;
	private boolean fNullable;
	private int fLength;
	private int fScale;
	private int fPrecision;
	private boolean fUnsigned;
	private boolean fPrimary;
	/**
	 * Only stored here. This class does not check it against isPrimary.
	 */
	private int fPrimaryPosition;
	private boolean fIdentity;
	
	public Column() {
	}
	
	/**
	 * @return the schemaName
	 */
	public String getSchemaName() {
		return fSchemaName;
	}

	/**
	 * @param schemaName the schemaName to set
	 */
	public void setSchemaName(String schemaName) {
		this.fSchemaName = schemaName;
	}

	/**
	 * @return the table
	 */
	public Table getTable() {
		return fTable;
	}

	/**
	 * @param table the table to set
	 */
	public void setTable(Table table) {
		this.fTable = table;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.fName = name;
	}

	/**
	 * @return the columnPosition
	 */
	public int getColumnPosition() {
		return fColumnPosition;
	}

	/**
	 * @param columnPosition the columnPosition to set
	 */
	public void setColumnPosition(int columnPosition) {
		this.fColumnPosition = columnPosition;
	}

	/**
	 * @return the dataType
	 */
	public String getDataType() {
		return fDataType;
	}

	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(String dataType) {
		this.fDataType = dataType;
	}

	/**
	 * @return the defaultValue
	 */
	public Object getDefaultValue() {
		return fDefaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(Object defaultValue) {
		this.fDefaultValue = defaultValue;
	}

	/**
	 * @return the nullable
	 */
	public boolean isNullable() {
		return fNullable;
	}

	/**
	 * @param nullable the nullable to set
	 */
	public void setNullable(boolean nullable) {
		this.fNullable = nullable;
	}

	/**
	 * @return the length
	 */
	public int getLength() {
		return fLength;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.fLength = length;
	}

	/**
	 * @return the scale
	 */
	public int getScale() {
		return fScale;
	}

	/**
	 * @param scale the scale to set
	 */
	public void setScale(int scale) {
		this.fScale = scale;
	}

	/**
	 * @return the precision
	 */
	public int getPrecision() {
		return fPrecision;
	}

	/**
	 * @param precision the precision to set
	 */
	public void setPrecision(int precision) {
		this.fPrecision = precision;
	}

	/**
	 * @return the unsigned
	 */
	public boolean isUnsigned() {
		return fUnsigned;
	}

	/**
	 * @param unsigned the unsigned to set
	 */
	public void setUnsigned(boolean unsigned) {
		this.fUnsigned = unsigned;
	}

	/**
	 * @return the primary
	 */
	public boolean isPrimary() {
		return fPrimary;
	}

	/**
	 * @param primary the primary to set
	 */
	public void setPrimary(boolean primary) {
		this.fPrimary = primary;
	}

	/**
	 * @return the primaryPosition
	 */
	public int getPrimaryPosition() {
		return fPrimaryPosition;
	}

	/**
	 * @param primaryPosition the primaryPosition to set
	 */
	public void setPrimaryPosition(int primaryPosition) {
		this.fPrimaryPosition = primaryPosition;
	}

	/**
	 * @return the identity
	 */
	public boolean isIdentity() {
		return fIdentity;
	}

	/**
	 * @param identity the identity to set
	 */
	public void setIdentity(boolean identity) {
		this.fIdentity = identity;
	}

	
		
}
