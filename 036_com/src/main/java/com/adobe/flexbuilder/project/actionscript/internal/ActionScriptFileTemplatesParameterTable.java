/*
 * Keeps template parameter values in a map keyed by strings; the public constants are keys for the
 * parts of a generated type. Each key takes its value once: later sets are ignored, and
 * getAttributeValue returns null for keys never set.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;

import java.util.HashMap;

/**
 *	File Template class.
 */

@SuppressWarnings("serial")
public class ActionScriptFileTemplatesParameterTable implements IFileTemplatesParameterTable
{
	public static final String PACKAGE_DECLARATION = "com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration";
    public static final String IMPORT_DECLARATION  = "com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration";
    public static final String TYPE_DECLARATION    = "com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration";
    public static final String TYPE_NAME    	   = "com.adobe.flexbuilder.project.filetemplates.parameters.type_name";
    public static final String TYPE_BODY           = "com.adobe.flexbuilder.project.filetemplates.parameters.type_body";
	
	/**
	 * Maps a parameter key to its value; filled only through setAttributeValue.
	 */
	private HashMap<String,Object> fParametersTable;
	
	public ActionScriptFileTemplatesParameterTable()
	{
	    fParametersTable = new HashMap<String,Object>();
	}
	
	public Object getAttributeValue( String attributeName )
	{
	    return fParametersTable.get(attributeName);
	}
	
	public void setAttributeValue( String attributeName, Object attributeValue )
	{
	    // Only the first value set for a key is kept. Because containsKey is true even when the
	    // stored value is null, a key first set to null stays null, and a later set with "x"
	    // changes nothing.
	    if( !fParametersTable.containsKey(attributeName) )
	        fParametersTable.put(attributeName, attributeValue);
	}
}
