/*
 * Wraps an instance item of the base model and forwards class, code-model class, private-attribute
 * and lock queries and updates to the base item. remove calls removeFromCurrentState. That deletes
 * the item only when no state is viewed or the item is the root; otherwise it just drops the item
 * from the viewed state.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;

import java.util.List;

public class SInstance <T extends IInstance> extends SMXMLItem<T> implements IInstance
{
	public void remove() throws ModelEditException
	{
		removeFromCurrentState();
	}
	
	public boolean isRoot() 
	{
		// The item is the root only if it is the model's root wrapper, and with no model it counts
		// as non-root. With assertions enabled, the base item must give the same answer.
		boolean result = (getModel() != null) ? this == getModel().getRoot() : false;
		assert result == getBaseItemAsType().isRoot();
		return result;
	}
	
	public String getAsClass()
	{
		return getBaseItemAsType().getAsClass();
	}

	public IClassDefinition getCodeModelClass()
	{
		return getBaseItemAsType().getCodeModelClass();
	}

	public String getPrivateAttribute(String namespace, String localName)
	{
		return getBaseItemAsType().getPrivateAttribute(namespace,localName);
	}

	/**
	 * Open state is not kept here: isOpen returns false and setOpen ignores its argument.
	 */
	public boolean isOpen()
	{
		return false;
	}

	public void setOpen(boolean isOpen) throws ModelEditException
	{
	}

	public void setPrivateAttribute(String namespace, String localName, String attrValue) throws ModelEditException
	{
		getBaseItemAsType().setPrivateAttribute(namespace, localName, attrValue);
	}

	public List<IPrivateAttribute> getPrivateAttributes()
	{
		return getBaseItemAsType().getPrivateAttributes();
	}

	public boolean getLock()
    {
        return getBaseItemAsType().getLock();
    }

    public void setLock(boolean b) throws ModelEditException
    {
        getBaseItemAsType().setLock(b);
    }

    public boolean isAncestorLocked()
    {
        return getBaseItemAsType().isAncestorLocked();
    }
}
