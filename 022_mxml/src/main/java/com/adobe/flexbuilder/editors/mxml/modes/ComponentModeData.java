/*
 * Mode data carrying the component insert parameters given at construction; getParams returns them
 * unchanged, possibly null.
 */
package com.adobe.flexbuilder.editors.mxml.modes;

import com.adobe.flexbuilder.editors.mxml.views.components.inserters.ComponentInsertParams;

public class ComponentModeData implements IModeData
{
	ComponentInsertParams params = null;
	
	public ComponentModeData(ComponentInsertParams p)
	{
		params = p;
	}
	
	public ComponentInsertParams getParams()
	{
		return params;
	}
}
