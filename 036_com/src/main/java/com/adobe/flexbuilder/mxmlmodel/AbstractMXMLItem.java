/*
 * Supplies shared behaviour for MXML design-model items: an indented text dump of an item tree,
 * lookups and filters over children, and instance creation. Children come from DesignItem and are
 * only recast here; the filters build new lists and leave the child list untouched. Methods that
 * assume the item is a property or an instance holder check this only through assertions. Source,
 * file and virtual-item queries default to null or false.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Internal Design Model class.
 */
public abstract class AbstractMXMLItem
	extends DesignItem
	implements IMXMLItem
{
	//--------------------------------------------------------------------------
	//
	//  Static methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Returns the class name of an object without its package.
	 */
	static private String getLeafClassName(Object o)
	{
		// For example "a.b.Button" gives "Button"; a name with no dot is returned whole, and a
		// nested class keeps its "Outer$Inner" form.
		String s = o.getClass().getName();
		
		int pos = s.lastIndexOf('.');
		
		if (pos == -1)
			return s;
		
		return s.substring(pos + 1);
	}

	//--------------------------------------------------------------------------
	//
	//  Overriden methods
	//
	//--------------------------------------------------------------------------

	/**
	 * A primitive "pretty print" of this item and its children.
	 */
	public String toString(String indentationLevel)
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(indentationLevel + getName().getName());
		
		String s = getID();
		
		if (s != null)
			buf.append(" '" + s + "'");
		
		String fullClassName = getLeafClassName(this);
		
		String kids = IMXMLConstants.emptyString;
		
		// String-valued properties are printed inline as name=value on this item's line; every
		// other child, including non-string properties, is rendered recursively with two more
		// spaces of indentation.
		for(IMXMLItem mi : getChildren())
		{
			DesignItem item = (DesignItem)mi;
			
			if (item instanceof IProperty)
			{
				// The id is already printed above.
				if (item.getName().getName().equals("id"))
					continue;

				Object value = ((IProperty)item).getValue();
				
				if (value instanceof String)
				{	
					buf.append(" " + item.getName().getName() + "=" + value);
					
					continue;
				}
			}
			
			kids = kids + item.toString(indentationLevel + "  ");
		}
		
		// Items carrying string data print that tidied text; otherwise the Java class name is
		// shown only when it differs from the tag, so tag "Foo" backed by class "Bar" prints "
		// (Bar)".
		if (this instanceof IStringData)
		{
			buf.append(ModelUtils.tidyPropertyValue(((IStringData)this).getStringData(), false));
		}
		else if (this instanceof IMixedContentString)
		{
			buf.append(ModelUtils.tidyPropertyValue(((IMixedContentString)this).getStringData(), false));
		}
		else if (!fullClassName.equals(getName().getName()))
		{
			 buf.append(" (" + fullClassName + ")");
		}

		buf.append("\n" + kids);
		
		return buf.toString();
	}

	//--------------------------------------------------------------------------
	//
	//  Methods: IMXMLItem
	//
	//--------------------------------------------------------------------------

	public IMXMLItem findDescendantByID(String identifier)
	{
		// Return the first item with that ID that is a descendant of this one.
		// Other items with the same ID can exist in other scopes.
		for (IMXMLItem item : getModel().findItemsByID(identifier))
		{
			if (isAncestorOf(item))
				return item;
		}

		return null;
	}

	/**
	 * Returns the NullComponentInstance object instead of null when the parent is not a component,
	 * unlike getPropertyHolder, which returns null.
	 */
	public IComponentInstance getComponent()
	{
		assert this instanceof IProperty;

		IMXMLItem o = getParent();

		if (o instanceof IComponentInstance)
			return (IComponentInstance)o;

		return NullComponentInstance.get();
	}

	public IPropertyHolder getPropertyHolder()
	{
		assert this instanceof IProperty;

		IMXMLItem o = getParent();

		if (o instanceof IPropertyHolder)
			return (IPropertyHolder)o;

		return null;
	}

	/**
	 * Unchecked: relies on every child stored by DesignItem being an IMXMLItem.
	 */
	@SuppressWarnings("unchecked")
	public List<? extends IMXMLItem> getChildren()
	{
		return (List<? extends IMXMLItem>)super.getChildren();
	}

	/**
	 * Returns the first property child whose local name matches; later children with the same name
	 * are not reached.
	 */
	public IMXMLProperty getChildProperty(String propertyName)
	{
		for (IMXMLItem item : getChildren())
		{
			if ((item instanceof IMXMLProperty) &&
				propertyName.equals(item.getName().getName()))
				return (IMXMLProperty)item;
		}

		return null;
	}
	
	/**
	 * Differs from getNonAttributeChildren: a property written as a child element is excluded here
	 * but kept there.
	 */
	public List<? extends IMXMLItem> getNonPropertyChildren()
	{
		List<IMXMLItem> children = new ArrayList<IMXMLItem>();
		Iterator<? extends IMXMLItem> iter = getChildren().iterator();
		while (iter.hasNext())
		{
			IMXMLItem item = iter.next();
			if (!(item instanceof IProperty))
			{
				children.add(item);
			}
		}
		return children;
	}
	
	public List<? extends IMXMLItem> getNonAttributeChildren()
	{
		List<IMXMLItem> children = new ArrayList<IMXMLItem>();
		Iterator<? extends IMXMLItem> iter = getChildren().iterator();
		while (iter.hasNext())
		{
			IMXMLItem item = iter.next();
			if (!item.isAttribute())
			{
				children.add(item);
			}
		}
		return children;		
	}
	
	/**
	 * Here document order is simply the child list order.
	 */
	public List<? extends IMXMLItem> getNonAttributeChildrenInDocumentOrder()
	{
		return getNonAttributeChildren();
	}

	/**
	 * Stops at the first non-attribute child, avoiding the list built by getNonAttributeChildren.
	 */
	public boolean hasNonAttributeChildren()
	{
		Iterator<? extends IMXMLItem> iter = getChildren().iterator();
		while (iter.hasNext())
		{
			IMXMLItem child = iter.next();
			if (!child.isAttribute())
			{
				return true;
			}
		}
		return false;
	}

	public boolean isVirtual()
	{
		return false;
	}

	public IFile getSourceFile()
	{
		return null;
	}
	
	public String getSource()
	{
		return null;
	}

	public boolean sourceMasksContent()
	{
		return false;
	}
	
	public boolean isInstanceOf(String fullyQualifiedClassname)
	{
		return CodeModelQuery.isInstanceOf(this, fullyQualifiedClassname);
	}

	public IMXMLItem getParent()
	{
		return (IMXMLItem)parent;
	}

	public IMXMLModel getModel()
	{
		return (IMXMLModel)getDesignModel();
	}

	public IComponentInstance newComponentInstance(XMLName className, IMXMLItem afterThis, int newItemFlags)
		throws ModelEditException
	{
		assert this instanceof IInstanceHolder;
		// Fails with ClassCastException if the holder creates an instance that is not a component.
		return (IComponentInstance)((IInstanceHolder)this).newInstance(className, afterThis, newItemFlags);
	}

	public IInstance newInstance(String fullyQualifiedClassName, IDesignModel.IModelPosition position)
		throws ModelEditException
	{
		return newInstance(fullyQualifiedClassName, position, 0);
	}

	public IInstance newInstance(String fullyQualifiedClassName,
		IDesignModel.IModelPosition position, int newItemFlags)
		throws ModelEditException
	{
		assert this instanceof IInstanceHolder;

		// Substituting a position here means position.afterItem below is never called on null;
		// AbstractArrayAccessor instead passes a null afterThis straight through.
		if (position == null)
			position = getPosition(3);
		
		return ((IInstanceHolder)this).newInstance(getModel().getNamespaceHelper().getTagForClass(
        	fullyQualifiedClassName), (IMXMLItem)position.afterItem(), newItemFlags);
	}
	
	/**
	 * Only items directly under a component instance are checked against the class data; any other
	 * parent gives false.
	 */
	public boolean isColor()
	{
		if (getParent() instanceof IComponentInstance)
		{
			return ClassManager.isColor(
				getName().getName(), (IComponentInstance)getParent(), getContext());
		}
		
		return false;
	}
}
