package com.adobe.flexbuilder.mxmlmodel;

/**
 * MXMLItems that are a BaseComponentInstance and contained by
 * a State implement IOverride.
 *
 */
public interface IOverride extends IBaseComponentInstance
{	// the following are the static strings for the IOverrideAdapter names
	// and xml tags so other users don't have to hit build to determine
	// the xmlname of an override
	public final static String ADDCHILD = "AddChild";
	/**
	 * Tag local names for the override kinds; these must match the tag names in the markup.
	 */
	public final static String REMOVECHILD = "RemoveChild";
	public final static String SETPROPERTY = "SetProperty";
	public final static String SETSTYLE = "SetStyle";
	public final static String SETEVENTHANDLER = "SetEventHandler";
}
