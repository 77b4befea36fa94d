/*
 * Marks where an MXML import goes and whether the target Script tag already has a CDATA section.
 * That flag decides how MXMLImportElement formats the text; an offset of -1 means no location was
 * found.
 */
package com.adobe.flexbuilder.editors.mxml.document.internal;

import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.document.InsertLocation;
import com.adobe.flexbuilder.editors.actionscript.document.InsertLocation.InsertLocationType;

public class MXMLImportLocation extends InsertLocation
{
	private boolean fHasCDATA = false;
	/**
	 * @param node
	 * @param scriptTags
	 */
	public MXMLImportLocation(IASNode node, InsertLocationType scriptTags)
	{
		super(node, scriptTags);
	}
	
	public MXMLImportLocation (int offset )
	{
		super(offset, null);
	}
	
	public void setHasCDATA(boolean hasData)
	{
		fHasCDATA = hasData;
	}
	
	public boolean hasCDATA()
	{
		return fHasCDATA;
	}

}
