package com.adobe.flexide.designitems.types;

import java.util.Map;

/**
 * DesignTypeInfo keeps all the design specific data in one place.
 */
public class DesignTypeInfo 
{
	/**
	 * Plain holder with public fields; designData stays null until a caller sets it.
	 */
	public String typeToCreate;
	public String extensionClassName;
	public boolean notVisualItem = false;
	public boolean ignoreChildren = false;
	public Map<String,String> designData;

}
