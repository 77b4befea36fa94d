/*
 * Reads database structure through a server-side introspector made for "PHP" and the given
 * endpoint, and caches table metadata per database name. getTables always asks the server and
 * replaces the cached Table array for that database. getColumns, getTable, getPKColumn and
 * getColumn read only from that cache, so getTables or getTableNames must run first for the same
 * database name; otherwise the lookup yields null and the scan throws NullPointerException.
 * Columns are fetched lazily, the first time getColumns is asked about a table, and are kept on
 * the cached Table.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Class that should be used to get info about database model
 * 
 */
public class DBManager
{
	/**
	 * Caches Table[] for each database that it introspected against (key is db name)
	 */
	private Map<String,Table[]> dbTables = new HashMap<String, Table[]>();
	
	/**
	 * Used for the introspection work
	 */
    private IServerBasedDBIntrospector fIntrospector;
	
	public DBManager(final String urlText)
	{
		// Every server query in this class goes through the introspector returned here.
		fIntrospector = DBIntrospectorFactory.getIntrospector("PHP", urlText);
	}

	/**
	 * Wraps each returned name in a new Table with no columns, keeping server order, and stores
	 * the array under the database name, so columns loaded earlier for that database are dropped.
	 */
	public Table[] getTables(final DBConnectionInfo connectionInfo)
	{
        final String[] tableNames = fIntrospector.getTables(connectionInfo).toArray(new String[0]);
        final Table[] tables = new Table[tableNames.length];
        int index = 0;
        for (String name : tableNames)
        {
        	tables[index] = new Table();
        	tables[index].setName(name);
        	index++;
        }
		dbTables.put(connectionInfo.getDBName(),tables);
		return tables;
	}
	
	/**
	 * Goes through getTables, so it also refreshes the cache and satisfies the precondition of the
	 * lookup methods.
	 */
	public String[] getTableNames(final DBConnectionInfo connectionInfo)
	{
		final Table[] tables = getTables(connectionInfo);
		final String[] names = new String[tables.length];
		int index = 0;
		for (Table tmp : tables)
		{
			names[index++] = tmp.getName();
		}
		return names;
	}
	
	/**
	 * Only the first call per table reaches the server; later calls reuse the cached list and
	 * return a fresh array copy of it.
	 */
	public Column[] getColumns(final DBConnectionInfo connectionInfo, final String tableName)
	{
		final Table[] tables = dbTables.get(connectionInfo.getDBName());
        final int index = indexOfTable(tableName, tables);
        // Java asserts only run with -ea; without it an unknown name reaches tables[-1] and throws
        // ArrayIndexOutOfBoundsException.
        assert index != -1;
        if (tables[index].getColumns() == null)
        {
        	// Only the column list of the returned Table is kept, so the cached Table stays the
        	// instance getTable returns, and its primary key fields are recomputed from these
        	// columns.
        	tables[index].setColumns(fIntrospector.getTableDetails(connectionInfo, tableName).getColumns());
        }
		return tables[index].getColumns().toArray(new Column[0]);
	}
	
	public String[] getColumnNames(final DBConnectionInfo connectionInfo, final String tableName)
	{
		final Column[] columns = getColumns(connectionInfo, tableName);
		final String[] names = new String[columns.length];
		int index = 0;
		for (Column tmp : columns)
		{
			names[index++] = tmp .getName();
		}
		return names;
	}
	
	/**
	 * Returns the cached instance itself; its columns stay null until getColumns has run for this
	 * table.
	 */
	public Table getTable(final DBConnectionInfo connectionInfo, final String tableName)
	{
        final Table[] tables = dbTables.get(connectionInfo.getDBName());
        final int index = indexOfTable(tableName, tables);
        assert index != -1;
        return tables[index];
	}
	
    /**
     * Returns null when the columns are not loaded yet or no column is primary; with several
     * primary columns it is the last one found.
     */
    public Column getPKColumn(final DBConnectionInfo connectionInfo, final String tableName)
    {
        Table t = getTable(connectionInfo, tableName);
        return t.getPK();
    }
    
    /**
     * getColumns must have run for this table first, since the cached Table's column list is null
     * before that.
     */
    public Column getColumn(final DBConnectionInfo connectionInfo, final String tableName, final String columnName)
    {
        Table t = getTable(connectionInfo, tableName);
        final Column[] columns = t.getColumns().toArray(new Column[0]);
        final int index = indexOfColumn(columnName, columns);
        // Unlike the assert in getColumns, this Eclipse check runs always and throws
        // AssertionFailedException on a missing column.
        Assert.isTrue(index != -1);
        return columns[index];
    }
	
	/**
	 * Linear, case-sensitive scan; the first match wins and -1 means not found.
	 */
	private int indexOfTable(final String tableName, final Table[] tables)
	{
	    int index = 0;
        for (Table temp : tables)
        {
            if (temp.getName().equals(tableName))
            {
                return index;
            }
            index++;
        }
        return -1;
	}
	
    /**
     * Same scan as indexOfTable, over columns.
     */
    private int indexOfColumn(final String columnName, final Column[] columns)
    {
        int index = 0;
        for (Column temp : columns)
        {
            if (temp.getName().equals(columnName))
            {
                return index;
            }
            index++;
        }
        return -1;
    }
}
