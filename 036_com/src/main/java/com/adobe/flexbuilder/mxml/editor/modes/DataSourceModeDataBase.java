/*
 * Mode data holding component insertion parameters, an MXML item, a droppable flag, event
 * coordinates and a design editor, which callers set and read through setters, getters or public
 * fields. Nothing here checks or links these values. Droppable starts false, item starts null, and
 * params stays null when the no-argument constructor is used.
 */
package com.adobe.flexbuilder.mxml.editor.modes;

import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;

public class DataSourceModeDataBase implements IModeData
{

	ComponentInsertParams params;
	IMXMLItem item = null;
	boolean droppable = false;
	public float eventx;
	public float eventy;

	public MXMLDesignEditor mxmlDesignEditor;
	public DataSourceModeDataBase()
	{	
		
	}
	public DataSourceModeDataBase(ComponentInsertParams params)
	{	
		this.params = params;	
	}
	
	public void setParams(ComponentInsertParams params)
	{
		this.params = params;
	}
	
	public ComponentInsertParams getParams()
	{
		return params;
	}
	
	public void setItem(IMXMLItem item)
	{
		this.item = item;
	}
	
	public IMXMLItem getItem()
	{
		return item;
	}

	public boolean getDroppable()
	{
		return droppable;
	}

	public void setDroppable(boolean droppable)
	{
		this.droppable = droppable;
	}
}
