/*
 * Holds a table's name and columns and derives primary key information each time the columns are
 * set.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.WordUtils;

public class Table
{
	private LinkedList<Column> fColumns;
	private String fName;
	private boolean fHasPrimaryKey;
	private Column fPK = null;
	private LinkedList<Column> fAllPK = null;
	
	public Table()
	{
	}
	
	public LinkedList<Column> getColumns()
	{
		return fColumns;
	}
	
	/**
	 * Scans every column: all primary columns go into fAllPK in order and fPK ends up as the last
	 * one. A null list throws NullPointerException, and getAllPK stays null until this runs.
	 */
	public void setColumns(LinkedList<Column> columns)
	{
		fColumns = columns;
		fHasPrimaryKey = false;
		fAllPK = new LinkedList<Column>();
		for (Column c : fColumns)
		{
			if (c.isPrimary())
			{
				fPK = c;
				fAllPK.add(c);
				fHasPrimaryKey = true;
			}
		}
	}
	
	public String getName()
	{
		return fName;
	}
	
	/**
	 * Capitalizes each whitespace-separated word, e.g. "order items" becomes "Order Items"; null
	 * stays null.
	 */
	public String getCanonicalName()
	{
		return WordUtils.capitalize(fName);
	}
	
	public void setName(String name)
	{
		this.fName = name;
	}
	
	public Column getPK()
	{
		return fPK;
	}
	
	public boolean hasPrimaryKey()
	{
		return fHasPrimaryKey;
	}
	
	public List<Column> getAllPK()
	{
		return fAllPK;
	}

	/**
	 * Copies the array into a list in order and delegates to the list version.
	 */
	public void setColumns(Column[] cols)
	{
		LinkedList<Column> sortedCols = new LinkedList<Column>();
		for( Column c : cols)
		{
			sortedCols.add(c);
		}
		this.setColumns(sortedCols);
	}
}
