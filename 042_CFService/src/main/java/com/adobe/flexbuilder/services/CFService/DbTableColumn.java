package com.adobe.flexbuilder.services.CFService;

import com.adobe.rds.core.eclipse.RDSServerManager;

import java.sql.Types;
import java.util.Vector;

/**
 * One column of a database table, read from a line of the RDS column list:
 * "name","type name",jdbc type,length,nullable (comma separated, values optionally quoted).
 */
public class DbTableColumn
{
	private final String columnName;
	private final String typeName;
	private final int type;
	private final int length;
	private final boolean nullable;
	/**
	 * Not read from the column line. It is false until setPrimaryKey is called.
	 */
	private boolean primaryKey;

	public DbTableColumn(String rdsColumnLine)
	{
		// For example, "ID","int",4,10,false gives name ID, type name int, JDBC type 4 (INTEGER),
		// length 10, and not nullable.
		Vector<String> fields = RDSServerManager.convertResponseStringToVector(rdsColumnLine);
		columnName = field(fields, 0);
		typeName = field(fields, 1);
		// A missing or non-numeric type falls back to VARCHAR, and a missing or non-numeric length
		// falls back to 0.
		type = intField(fields, 2, Types.VARCHAR);
		length = intField(fields, 3, 0);
		// Nullable unless the fifth field is "false" (any case) or "0". A missing fifth field
		// counts as nullable.
		nullable = !"false".equalsIgnoreCase(field(fields, 4)) && !"0".equals(field(fields, 4)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String field(Vector<String> fields, int index)
	{
		// Missing trailing fields read as an empty string, and present values are trimmed.
		return index < fields.size() ? fields.get(index).trim() : ""; //$NON-NLS-1$
	}

	private static int intField(Vector<String> fields, int index, int fallback)
	{
		try
		{
			return Integer.parseInt(field(fields, index));
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	/** The JDBC type (java.sql.Types). */
	public int getType()
	{
		return type;
	}

	public int getLength()
	{
		return length;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isPrimaryKey()
	{
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey)
	{
		this.primaryKey = primaryKey;
	}

	/** The ColdFusion type of the column (cfqueryparam / cfproperty type). */
	public String getCftype()
	{
		// Any type not listed, including the VARCHAR fallback, maps to "string".
		switch (type)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				return "boolean"; //$NON-NLS-1$
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
				return "integer"; //$NON-NLS-1$
			case Types.DECIMAL:
			case Types.NUMERIC:
			case Types.FLOAT:
			case Types.REAL:
			case Types.DOUBLE:
				return "numeric"; //$NON-NLS-1$
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return "date"; //$NON-NLS-1$
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "binary"; //$NON-NLS-1$
			default:
				return "string"; //$NON-NLS-1$
		}
	}

	@Override
	public String toString()
	{
		return columnName;
	}
}
