package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A checkbox tree viewer that can set the gray state of a whole subtree at once and
 * find the item already created for an element.
 */
public class FastGrayCheckboxTreeViewer extends CheckboxTreeViewer
{
	public FastGrayCheckboxTreeViewer(Composite parent)
	{
		super(parent);
	}

	public FastGrayCheckboxTreeViewer(Composite parent, int style)
	{
		super(parent, style);
	}

	public FastGrayCheckboxTreeViewer(Tree tree)
	{
		super(tree);
	}

	/**
	 * Sets the gray state of the element and of every item already created beneath it.
	 * 
	 * @return true if the element has an item in the tree
	 */
	public boolean setSubtreeGrayed(Object element, boolean state)
	{
		// findItem only knows items already created. Children of nodes never expanded are not
		// grayed here.
		Widget widget = findItem(element);
		// findItem may return null or a widget that is not a TreeItem; both give false.
		if (widget instanceof TreeItem)
		{
			TreeItem item = (TreeItem)widget;
			item.setGrayed(state);
			setGrayedChildren(item, state);
			return true;
		}
		return false;
	}

	private void setGrayedChildren(Item item, boolean state)
	{
		Item[] items = getChildren(item);
		if (items == null)
			return;
		for (int i = 0; i < items.length; i++)
		{
			Item child = items[i];
			// Items without data are skipped together with their whole subtree.
			if (child.getData() != null && (child instanceof TreeItem))
			{
				((TreeItem)child).setGrayed(state);
				setGrayedChildren(child, state);
			}
		}
	}

	/**
	 * Returns the widget already created for the element, or null.
	 */
	public Widget locateItem(Object element)
	{
		return findItem(element);
	}
}
