/*
 * Filter tree node: parent link, children, label image and text, and a facade flag.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import org.eclipse.swt.graphics.Image;

public interface IFilterTreeNode extends IFilterTreeContent {
	
	IFilterTreeNode[] getChildren();
	
	IFilterTreeNode getParent();
	
	boolean hasChildren();
	
	void addChild(IFilterTreeNode child);
	
	Image getImage();
	
	String getText();
	
	boolean isFacade();

}
