/*
 * Base for childless items that keep no position of their own. Offset, length, validity and
 * editability all come from the parent. A root gives 0, 0, true and true.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;
import java.util.List;

abstract class SimpleMXMLItem extends MXMLItem
{
	/*package*/  int doGetOffset()
	{
		if( getParent() == null )
			return 0;
		return ((MXMLItem) getParent()).doGetOffset();
	}
	
	/*package*/  int doGetLength()
	{
		if( getParent() == null )
			return 0;
		return ((MXMLItem) getParent()).getLength();
	}

	public boolean isValid()
	{
		if( getParent() == null )
			return true;
		return getParent().isValid();
	}
	
	/**
	 * Chains names up the parents, such as "a of b of c".
	 */
	public String toShortString()
	{
		String result = getName().getName();
		if( getParent() != null )
			result += " of " + getParent().toShortString();
		return result;
	}
	
	public List getChildren() {
		return emptyList;
	}

	public IMXMLItem getPrevSibling() {
		return null;
	}

	public IMXMLItem getNextSibling() {
		return null;
	}

	public boolean hasChildren() {
		return false;
	}

	public boolean isAttribute()
	{
		return false;
	}

	public boolean isEditable()
	{
		if( getParent() == null )
			return true;
		return getParent().isEditable();
	}
	
	public String getID()
	{
		return null;
	}
	
	/**
	 * These items never take an ID, so the call always throws.
	 */
	public void setID( String id ) throws ModelEditException
	{
	 	assert false;
	 	throw new ModelEditException( "Unable to assign an ID to this kind of item." );
	}

	protected static List emptyList = new ArrayList();
}
