/*
 * Visitor that gathers the values of every skinClass attribute on component instances into a
 * SkinClassReferenceManager. beginRootItem creates a fresh manager, so each traversal starts with
 * an empty collection, and beginRootItem must run before any beginItem call. Style blocks and
 * object properties return false and array properties return true, while the other callbacks do
 * nothing.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designview.IItemVisitor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.Iterator;
import java.util.List;

public class SkinClassPropertyVisitor implements IItemVisitor
{
	// Instance variables
	
	private SkinClassReferenceManager skinClasses;
		
	// Implementations of visitor interface
		
		
	public boolean beginStyleBlock(IStyle inStyleBlock)
	{
		return false;
	}

	public void endStyleBlock(IStyle inStyleBlock)
	{
		
	}

	public void visitStyleProperty(IDesignItem inStyleParent, IStyleProperty inStyleRule)
	{
		
	}

	public void visitStyleRule(IDesignItem inStyleParent, IStyleRule inStyleRule)
	{
		
	}
	
	public boolean beginArrayProperty(IDesignItem inHostItem, IProperty inArrayProperty, List<IDesignItem> inElements)
	{
		return true;
	}

	public boolean beginObjectProperty(IDesignItem inHostItem, IProperty inObjectProperty)
	{
		return false;
	}

	/**
	 * Iterates through attrs to find already existing skinClass references.
	 * If skinclass is found then new value is added to the list.
	 * The value is added in its string form.
	 */
	public void beginItem(IDesignItem inItem, IDesignItem inParentItem, List<IProperty> inAttrProperties, List<IProperty> inArrayProperties, List<IProperty> inObjectProperties, List<IDesignItem> inSubItems)
	{
		if (inItem instanceof IComponentInstance) {
			Iterator<IProperty> iter = inAttrProperties.iterator();
			while (iter.hasNext()) {
				Object element = iter.next();
				IProperty prop = (IProperty)element;
				// Matches the property's local name only, and the value is stored as its toString
				// form.
				if(prop.getName().getName().equals("skinClass")) 
				{
					skinClasses.addRefToList(prop.getValue().toString());	
				}
					
			}
		}
	}

	public void beginRootItem(IDesignItem inAppRoot, List<IProperty> inAttrProperties, List<IProperty> inArrayProperties, List<IProperty> inObjectProperties, List<IDesignItem> inSubItems)
	{
		// Replaces any manager left from an earlier traversal.
		skinClasses = new SkinClassReferenceManager();
	}

	public void endArrayProperty(IProperty inArrayProperty)
	{
		
	}

	public void endItem(IDesignItem inItem, IDesignItem inParentItem)
	{
		
	}

	public void endObjectProperty(IProperty inObjectProperty)
	{
		
	}

	public void endRootItem(IDesignItem inAppRoot)
	{
		
	}
	
}
