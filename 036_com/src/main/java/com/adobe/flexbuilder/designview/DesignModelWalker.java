package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;
import com.adobe.flexbuilder.mxmlmodel.IStringData;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a design model and hands each item, property and style to an IItemVisitor.
 * <p>
 * The properties of an item are handed over in three lists: those with a plain (string) value,
 * those whose value is an array, and those whose value is an object. Items that are no properties
 * are the item's children.
 */
public class DesignModelWalker
{
	/**
	 * Receives every callback of the walk; it is fixed at construction.
	 */
	private IItemVisitor myVisitor;

	public DesignModelWalker(IItemVisitor inVisitor)
	{
		myVisitor = inVisitor;
	}

	public IItemVisitor getVisitor()
	{
		return myVisitor;
	}

	/**
	 * Visits the root item of the model and everything below it. A model with no root item is not
	 * visited.
	 */
	public void visitModel(IDesignModel inModel)
	{
		IDesignItem root = inModel.getRootItem();
		// A model without a root item produces no visitor calls at all, not even beginRootItem or
		// endRootItem.
		if (root == null)
			return;

		// A style root is walked as a style block with a null parent, and
		// beginRootItem/endRootItem are never called for it.
		if (root instanceof IStyle)
		{
			visitStyle((IStyle)root, null);
			return;
		}

		List<IProperty> plainProperties = new ArrayList<IProperty>();
		List<IProperty> arrayProperties = new ArrayList<IProperty>();
		List<IProperty> objectProperties = new ArrayList<IProperty>();
		List<IDesignItem> children = new ArrayList<IDesignItem>();
		// All four lists are filled before beginRootItem, so the visitor sees the whole sorted
		// content of the item up front.
		getItemChildren(root, plainProperties, arrayProperties, objectProperties, children);

		// The order is fixed: begin, array properties, object properties, plain children, end.
		// Visitors that build output in sequence depend on it.
		myVisitor.beginRootItem(root, plainProperties, arrayProperties, objectProperties, children);
		visitArrayProperties(root, arrayProperties);
		visitObjectProperties(root, objectProperties);
		for (IDesignItem child : children)
			visitDesignItem(child, root);
		myVisitor.endRootItem(root);
	}

	/**
	 * Visits an item and everything below it.
	 */
	public void visitDesignItem(IDesignItem inItem, IDesignItem inParent)
	{
		// Style items are dispatched before the children are sorted, so they never reach beginItem
		// or endItem.
		if (inItem instanceof IStyle)
		{
			visitStyle((IStyle)inItem, inParent);
			return;
		}
		if (inItem instanceof IStyleRule)
		{
			// The rule is reported against the parent, not against the rule item itself.
			myVisitor.visitStyleRule(inParent, (IStyleRule)inItem);
			return;
		}
		if (inItem instanceof IStyleProperty)
		{
			myVisitor.visitStyleProperty(inParent, (IStyleProperty)inItem);
			return;
		}

		List<IProperty> plainProperties = new ArrayList<IProperty>();
		List<IProperty> arrayProperties = new ArrayList<IProperty>();
		List<IProperty> objectProperties = new ArrayList<IProperty>();
		List<IDesignItem> children = new ArrayList<IDesignItem>();
		getItemChildren(inItem, plainProperties, arrayProperties, objectProperties, children);

		myVisitor.beginItem(inItem, inParent, plainProperties, arrayProperties, objectProperties, children);
		visitArrayProperties(inItem, arrayProperties);
		visitObjectProperties(inItem, objectProperties);
		for (IDesignItem child : children)
			visitDesignItem(child, inItem);
		myVisitor.endItem(inItem, inParent);
	}

	private void visitStyle(IStyle inStyle, IDesignItem inParent)
	{
		// Returning false skips the rules, the properties and endStyleBlock.
		if (!myVisitor.beginStyleBlock(inStyle))
			return;

		for (IDesignItem child : inStyle.getChildren())
		{
			// Children that are neither a rule nor a style property are skipped without a call.
			if (child instanceof IStyleRule)
				myVisitor.visitStyleRule(inParent, (IStyleRule)child);
			else if (child instanceof IStyleProperty)
				myVisitor.visitStyleProperty(inParent, (IStyleProperty)child);
		}

		myVisitor.endStyleBlock(inStyle);
	}

	private void visitArrayProperties(IDesignItem inHost, List<IProperty> inArrayProperties)
	{
		for (IProperty property : inArrayProperties)
		{
			// Only properties whose value was an IArray are put in this list by getItemChildren.
			IDesignItem arrayValue = (IDesignItem)property.getValue();
			// The elements are a copy. Changes the visitor makes to this list in
			// beginArrayProperty decide what is walked, and the model's own child list is left
			// alone.
			List<IDesignItem> elements = new ArrayList<IDesignItem>(arrayValue.getChildren());
			// Returning false skips the elements and endArrayProperty. Each element is visited
			// with the property as its parent.
			if (myVisitor.beginArrayProperty(inHost, property, elements))
			{
				for (IDesignItem element : elements)
					visitDesignItem(element, property);
				myVisitor.endArrayProperty(property);
			}
		}
	}

	private void visitObjectProperties(IDesignItem inHost, List<IProperty> inObjectProperties)
	{
		for (IProperty property : inObjectProperties)
		{
			// Returning false skips the value and endObjectProperty.
			if (myVisitor.beginObjectProperty(inHost, property))
			{
				// The value is visited with the property, not the host item, as its parent.
				visitDesignItem((IDesignItem)property.getValue(), property);
				myVisitor.endObjectProperty(property);
			}
		}
	}

	/**
	 * Sorts the children of the item: properties by the kind of their value (a property whose value
	 * is none of these is left out), private attributes are left out, everything else is a child.
	 */
	private static void getItemChildren(IDesignItem inItem, List<IProperty> outPlainProperties,
		List<IProperty> outArrayProperties, List<IProperty> outObjectProperties, List<IDesignItem> outChildren)
	{
		for (IDesignItem child : inItem.getChildren())
		{
			if (child instanceof IProperty)
			{
				// A property without a value counts as plain, so it still appears in the plain
				// list.
				Object value = ((IProperty)child).getValue();
				// A value of any other kind puts the property in no list, so the visitor never
				// sees it.
				if (value == null || value instanceof String || value instanceof IStringData)
					outPlainProperties.add((IProperty)child);
				else if (value instanceof IArray)
					outArrayProperties.add((IProperty)child);
				else if (value instanceof IDesignItem)
					outObjectProperties.add((IProperty)child);
			}
			else if (!(child instanceof IPrivateAttribute))
			{
				// Private attributes are dropped here. Every other non-property item is walked as
				// a child.
				outChildren.add(child);
			}
		}
	}
}
