/*
 * Describes one table column for generated PHP code by keeping its name, its full SQL type, the
 * type with any parenthesized specifier removed, and an identity flag. The bare type is
 * upper-cased and looked up in a static MySQL table that gives three strings: a PHP type, a fiber
 * type, and a bind-parameter letter. Types not in the table fall back to string mappings, and a
 * log entry is written. setType must run before any type getter, because they all read
 * fTypeWithoutSpecifiers. buildFromColumn is the only place the identity flag is set.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import com.adobe.flexbuilder.services.PHPService.PHPPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class ColumnModel  {
	private String name;
	private String type;
	private String fTypeWithoutSpecifiers;
	private boolean fIdentity;
	/**
	 * This map is shared by all instances and filled once by the static block. Its keys are
	 * upper-case, so lookups must upper-case the type first.
	 */
	private static Map<String, ToTypes> mysqlTypeMap = new HashMap<String, ToTypes>();
	/**
	 * Used for any type with no entry, with "s" as its bind letter.
	 */
	private static final ToTypes defaultToTypes = new ToTypes("string", "string", "s");
	static {
		mysqlTypeMap.put("NUMERIC",new ToTypes("double", "double", "d"));
		
		mysqlTypeMap.put("INT", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("INTEGER", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("BIT", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("TINYINT", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("SMALLINT", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("BIGINT", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("MEDIUMINT", new ToTypes("integer", "integer", "i"));
		
		mysqlTypeMap.put("DECIMAL", new ToTypes("float", "float", "d"));
		mysqlTypeMap.put("DEC", new ToTypes("float", "float", "d"));
		
		mysqlTypeMap.put("FLOAT", new ToTypes("float", "float", "d"));
		mysqlTypeMap.put("DOUBLE", new ToTypes("double", "double", "d"));
		
		// Boolean types map to string, not integer.
		mysqlTypeMap.put("BOOL", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("BOOLEAN", new ToTypes("string", "string", "s"));
		
		mysqlTypeMap.put("VARCHAR", new ToTypes("string", "string", "s"));
		// The date types map to a DateTime PHP type and a date fiber type, but they still bind as
		// "s".
		mysqlTypeMap.put("DATETIME", new ToTypes("DateTime", "date", "s"));
		mysqlTypeMap.put("TIMESTAMP", new ToTypes("DateTime", "date", "s"));
		mysqlTypeMap.put("TIME", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("YEAR", new ToTypes("integer", "integer", "i"));
		mysqlTypeMap.put("DATE", new ToTypes("DateTime", "date", "s"));
		
		mysqlTypeMap.put("ENUM", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("SET", new ToTypes("string", "string", "s"));
		
		mysqlTypeMap.put("BINARY", new ToTypes("stdClass", "opaque", "b"));
		mysqlTypeMap.put("VARBINARY", new ToTypes("stdClass", "opaque", "b"));
		
		mysqlTypeMap.put("TINYBLOB", new ToTypes("stdClass", "opaque", "b"));
		mysqlTypeMap.put("TINYTEXT", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("BLOB", new ToTypes("stdClass", "opaque", "b"));
		mysqlTypeMap.put("TEXT", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("MEDIUMBLOB", new ToTypes("stdClass", "opaque", "b"));
		mysqlTypeMap.put("MEDIUMTEXT", new ToTypes("string", "string", "s"));
		mysqlTypeMap.put("LONGBLOB", new ToTypes("stdClass", "opaque", "b"));
		mysqlTypeMap.put("LONGTEXT", new ToTypes("string", "string", "s"));
		
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Gets the type from the column without any specifiers like the length.
	 * @return the upper-case type name
	 */
	public String getMysqlType() {
		// For example, "varchar(255)" gives "VARCHAR". Calling this before setType throws a
		// NullPointerException.
		return fTypeWithoutSpecifiers.toUpperCase();
	}
	
	public boolean isShowColumnInInsertClause() {
		// Only an auto-increment column is left out: the database generates its value.
		return !fIdentity;
	}
	
	public boolean isDateTimeType() {
		// The comparisons run on the upper-cased type, so "datetime(6)" also counts as a date
		// type.
		if(getMysqlType().equals("DATETIME") || getMysqlType().equals("DATE") || getMysqlType().equals("TIMESTAMP")) {
			return true;
		}
		return false;
	}

	/**
	 * @return Returns the phpType.
	 */
	public String getPhpType() {
		return getToType(fTypeWithoutSpecifiers).getPHPType();
	}
	/**
	 * @return Returns the fiberType.
	 */
	public String getFiberType() {
		return getToType(fTypeWithoutSpecifiers).getFiberType();
	}
	
	/**
	 * @return Returns the bindParamType.
	 */
	public String getBindParamType() {
		return getToType(fTypeWithoutSpecifiers).getBindParamType();
	}


	private ToTypes getToType(String type) {
		// For example, "tinyint" resolves to the integer mapping. "int unsigned" has no "(", so
		// the whole string "INT UNSIGNED" is looked up, is not found, and falls back to the
		// default.
		ToTypes t = mysqlTypeMap.get(type.toUpperCase());
		if(t == null) {
			t = defaultToTypes;
			// The log entry is written on every getter call for an unknown type, not once per
			// column.
			PHPPlugin.log("No entry found for mysql type: '" + type +"'. Defaulting to string.", null);
		}

		return t;
	}
	
	/**
	 * @param type The type to set.
	 */
	public void setType(String type) {
		
		this.type = type;
		// The full type stays in type, and only the copy is trimmed. "decimal(10,2) unsigned"
		// becomes "decimal", because everything from the first "(" onward is dropped.
		fTypeWithoutSpecifiers = type;
		if(type.contains("(")) {
			fTypeWithoutSpecifiers = fTypeWithoutSpecifiers.substring(0, fTypeWithoutSpecifiers.indexOf("("));
		}
	}
	
	public static ColumnModel buildFromColumn(Column col) throws CoreException {
		ColumnModel ret = new ColumnModel();
		ret.setName(col.getName());
		ret.setType(col.getDataType());
		// The identity flag is assigned directly because it has no setter; it decides whether
		// isShowColumnInInsertClause leaves the column out.
		ret.fIdentity = col.isIdentity();
		return ret;
	}
	

}
