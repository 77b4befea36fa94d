/*
 * Source of the child filter nodes for one level of the filter tree.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

public interface IFilterTreeContent {
	
	IFilterTreeNode[] getChildren();

}
