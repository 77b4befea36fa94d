/*
 * Presents the Array held in a named property of an owner as an IArray, forwarding each read to
 * that Array. Every call resolves the Array afresh through getArray, so nothing is cached and a
 * later change to the property's value is seen on the next call. When the owner, the property or
 * an Array value is absent, reads behave as an empty array. Creation requests go to newChild, and
 * class names are first mapped to tags through the owner's model.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Gives access to the <code>Array</code> held by a property of the owner.
 * When the property holds no Array, this behaves as an empty array.
 */
public abstract class AbstractArrayAccessor
	implements IArray
{
	//--------------------------------------------------------------------------
	//
	//  Internal classes
	//
	//--------------------------------------------------------------------------

	/**
	 * Iterator used when there is no underlying Array object.
	 */
	static protected class NullIterator
		implements Iterator<IMXMLItem>
	{
		/**
		 * Iteration over no elements never yields an item, so remove is never valid here; with
		 * assertions disabled it silently does nothing.
		 */
		public void remove()
		{
			assert false;
		}

		public boolean hasNext()
		{
			return false;
		}

		/**
		 * With assertions disabled this returns null rather than throwing.
		 */
		public IMXMLItem next()
		{
			assert false;
			return null;
		}
	}

	//--------------------------------------------------------------------------
	//
	//  Members
	//
	//--------------------------------------------------------------------------

	protected IPropertyHolder owner;
	protected String propertyName;

	//--------------------------------------------------------------------------
	//
	//  Constructors
	//
	//--------------------------------------------------------------------------

	protected AbstractArrayAccessor(IPropertyHolder owner, String aPropertyName)
	{
		this.owner = owner;
		this.propertyName = aPropertyName;
	}

	//--------------------------------------------------------------------------
	//
	//  IArray s
	//
	//--------------------------------------------------------------------------

	public int size()
	{
		IArray a = getArray();

		if (a == null)
			return 0;

		return a.size();
	}

	public IMXMLItem get(int index)
	{
		IArray a = getArray();

		// Every index is out of range when there is no Array, matching size returning 0.
		if (a == null)
			throw new IndexOutOfBoundsException("This Array has no elements");

		return a.get(index);
	}

	public Iterator<IMXMLItem> iterator()
	{
		IArray a = getArray();

		if (a == null)
			return new NullIterator();

		return a.iterator();
	}

	public List<? extends IInstance> getInstances()
	{
		IArray a = getArray();

		if (a == null)
			return CollectionsUtil.emptyList(IInstance.class);

		return a.getInstances();
	}

	/**
	 * Returns null in three cases: no owner, no property of that name, or a property value that is
	 * not an IArray, such as a plain string value.
	 */
	protected IArray getArray()
	{
		IArray a;

		if (owner == null)
			return null;

		IProperty p = owner.getProperty(propertyName);

		if (p == null)
			return null;

		Object o = p.getValue();

		if (o instanceof IArray)
		{
			a = (IArray)o;
		}
		else
		{
			a = null;
		}

		return a;
	}

	/**
	 * Reports true unconditionally, even when getArray currently yields null.
	 */
	public boolean canInsert()
	{
		return true;
	}

	public IDesignModel.IModelPosition getInsertionPosition(int relationship)
	{
		IArray a = getArray();

		// Without an Array there is no position to report, so callers must handle null.
		if (a == null)
			return null;

		return a.getInsertionPosition(relationship);
	}

	public void makeInsertionPosition()
		throws ModelEditException
	{
		makeItem();
	}

	public IComponentInstance newComponentInstance(XMLName className, IMXMLItem afterThis, int newItemFlags)
		throws ModelEditException
	{
		// The cast throws ClassCastException if newChild creates something that is not a component
		// instance.
		return (IComponentInstance)newChild(className, afterThis, newItemFlags);
	}

	public IInstance newInstance(XMLName objectName, IMXMLItem afterThis, int newItemFlags)
		throws ModelEditException
	{
		return (IInstance)newChild(objectName, afterThis, newItemFlags);
	}

	public IInstance newInstance(String fullyQualifiedClassName, IDesignModel.IModelPosition position)
		throws ModelEditException
	{
		return newInstance(fullyQualifiedClassName, position, 0);
	}

	/**
	 * A null position passes null as afterThis. Unlike the read methods, this needs a non-null
	 * owner to reach the namespace helper.
	 */
	public IInstance newInstance(String fullyQualifiedClassName, IDesignModel.IModelPosition position, int newItemFlags)
		throws ModelEditException
	{
		// Map the class name back to a tag name before creating the instance.
		return newInstance(owner.getModel().getNamespaceHelper().getTagForClass(fullyQualifiedClassName),
			(position == null) ? null : (IMXMLItem)position.afterItem(), newItemFlags);
	}

}
