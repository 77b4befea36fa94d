/*
 * Mode data that carries the component insertion parameters given at construction; getParams
 * returns them unchanged.
 */
package com.adobe.flexbuilder.mxml.editor.modes;

import com.adobe.flexide.mxml.core.ui.components.ComponentInsertParams;

public class ComponentModeData implements IModeData
{

	ComponentInsertParams params = null;	

	public ComponentModeData(ComponentInsertParams params)
	{	
		this.params = params;	
	}
	public ComponentInsertParams getParams()
	{
		return params;
	}
}
