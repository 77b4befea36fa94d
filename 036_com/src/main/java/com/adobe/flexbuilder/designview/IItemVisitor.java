/*
 * Declares callbacks for walking a design item tree: paired begin and end calls for the root item,
 * each nested item, array properties, object properties and style blocks, plus single visit calls
 * for style rules and style properties. Item callbacks get the item's properties already split
 * into plain, style and event lists, along with its children.
 */
package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.List;

public interface IItemVisitor
{
	/**
	 * The root item takes no parent argument, unlike beginItem.
	 */
	public abstract void beginRootItem(IDesignItem inRootItem, List<IProperty> inPlainProperties, List<IProperty> inStyleProperties, List<IProperty> inEventProperties, List<IDesignItem> inChildren );
	public abstract void endRootItem( IDesignItem inRootItem );
	
	public abstract void beginItem( IDesignItem inItem, IDesignItem inParent, List<IProperty> inPlainProperties, List<IProperty> inStyleProperties, List<IProperty> inEventProperties, List<IDesignItem> inChildren );
	public abstract void endItem( IDesignItem inItem, IDesignItem inParent );
	/**
	 * Returns a boolean to the caller, as beginObjectProperty and beginStyleBlock also do.
	 */
	public abstract boolean beginArrayProperty( IDesignItem inItem, IProperty inItemProperty, List<IDesignItem> inItemValue );
	public abstract void endArrayProperty( IProperty inItemProperty);
	public abstract boolean beginObjectProperty( IDesignItem inItem, IProperty inItemProperty );
	public abstract void endObjectProperty( IProperty inProperty);
	public abstract boolean beginStyleBlock( IStyle inItemStyle );
	public abstract void endStyleBlock( IStyle inItemStyle );
	public abstract void visitStyleRule( IDesignItem inItem, IStyleRule inStyleRule );
	public abstract void visitStyleProperty( IDesignItem inItem, IStyleProperty inStyleProperty );
}
