/*
 * Holds the state shared by package explorer filters that also act as nodes of a filter tree: a
 * type key, display image and text, an enabled flag, a facade flag, a parent and a child list.
 * Subclass constructors must create fChildren before addChild or getChildren run, because both
 * dereference it.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.graphics.Image;

/**
 * Abstract implementation of the FlexPackageExplorerViewerFilter, with some
 * common methods implemented.
 * 
 */
public abstract class AbstractFlexPackageExplorerViewerFilter extends ViewerFilter implements IFlexPackageExplorerViewerFilter, IFilterTreeNode {

	protected String fType;
	protected Image fImage;
	protected String fText;
	protected boolean bIsEnabled;
	protected boolean bIsFacade;  // A dummy node that is skipped when the tree of nodes is flattened
	protected IFilterTreeNode fParent;
	protected ArrayList<IFilterTreeNode> fChildren;
	
	public boolean isEnabled()
	{
		return bIsEnabled;
	}
		
	public boolean isFacade()
	{
		return bIsFacade;
	}
	
	public void setEnabled(boolean isEnabled)
	{
		bIsEnabled = isEnabled;
	}
	
	public Image getImage()
	{
		return fImage;
	}
		
	public IFilterTreeNode getParent()
	{
		return fParent;
	}
	
	public String getText()
	{
		return fText;
	}
	
	public boolean hasChildren() 
	{
		// A null child list and an empty one both count as a leaf.
		if( fChildren != null && fChildren.size() > 0 )
		{
			return true;
		}
		
		return false;
	}
	

	public String getType() {
		return fType;
	}
	
	public IFilterTreeNode[] getChildren()
	{
		// Returns a new array, so changing it leaves the child list untouched.
		return fChildren.toArray(new IFilterTreeNode[0]);
	}
	
	public void addChild(IFilterTreeNode node)
	{
		fChildren.add(node);
	}
	
	public void setIsFacade(boolean isFacade)
	{
		bIsFacade = isFacade;
	}
}
