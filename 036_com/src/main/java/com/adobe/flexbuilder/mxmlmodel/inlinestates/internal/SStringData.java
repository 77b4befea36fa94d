/*
 * Stateful view of string data that forwards reads and writes of the string to the base item, and
 * forwards instance queries by casting the base item to IInstance.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IStringData;

import java.util.List;

class SStringData extends SData<IStringData> implements IStringData, IInstance
{
	public String getStringData()
	{
		return getBaseItemAsType().getStringData();
	}

	public void setStringData(String value) throws ModelEditException
	{
		getBaseItemAsType().setStringData(value);
	}

	public boolean isRoot()
	{
		// Root status is worked out from this view's own model, and the assertion checks that it
		// agrees with the base item's answer; a view with no model is never the root.
		boolean b = getModel() != null && this == getModel().getRoot();
		assert b == ((IInstance)getBaseItem()).isRoot();
		return b;
	}

	public String getAsClass()
	{
		return ((IInstance)getBaseItem()).getAsClass();
	}

	public IClassDefinition getCodeModelClass()
	{
		return ((IInstance)getBaseItem()).getCodeModelClass();
	}

	public String getPrivateAttribute(String namespace, String tagName)
	{
		return ((IInstance)getBaseItem()).getPrivateAttribute(namespace, tagName);
	}

	public void setPrivateAttribute(String namespace, String tagName, String attValue) throws ModelEditException
	{
		((IInstance)getBaseItem()).setPrivateAttribute(namespace, tagName, attValue);
	}

	public List<IPrivateAttribute> getPrivateAttributes()
	{
		return ((IInstance)getBaseItem()).getPrivateAttributes();
	}

	public boolean getLock()
	{
		// Lock and open state are not kept for string data, and these queries report false.
		return false;
	}

	public void setLock(boolean locked) throws ModelEditException
	{
		
	}

	public boolean isAncestorLocked()
	{
		return false;
	}

	public boolean isOpen()
	{
		return false;
	}

	public void setOpen(boolean isOpen) throws ModelEditException
	{
	
	}


}
