/*
 * Models a data tag that matches ids against its "id" attribute. It supports include/exclude
 * attributes unless its parent is a property. It always reports lock and open as false and ignores
 * their setters.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

class Data
	extends Tag
	implements IBaseInstance, IData 
{
	public boolean hasID(String id)
	{
		IProperty property = getAttribute("id");
		// A missing "id" attribute gives false.
		return (property != null && property.getStringValue().equals(id));
	}

	public boolean supportsIncludeExcludeAttributes()
	{
		return !(getParent() instanceof IMXMLProperty);
	}
	
	public boolean getLock()
	{
		return false;
	}
	
	public void setLock(boolean lock) throws ModelEditException
	{
	}
	
	public boolean isOpen()
	{
		return false;
	}
	
	public void setOpen(boolean isOpen) throws ModelEditException
	{
	}
	
}
