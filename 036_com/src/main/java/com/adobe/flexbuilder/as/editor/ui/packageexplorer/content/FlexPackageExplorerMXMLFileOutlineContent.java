/*
 * Outline node for one item of an MXML file's design model, kept together with the file it came
 * from; child presence, length and offset all come from MXMLModelOutlineContentUtility applied to
 * that item.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexide.mxml.core.MXMLModelOutlineContentUtility;

import org.eclipse.core.resources.IFile;

/**
 * Outline node for an item of an MXML file's design model
 */
public class FlexPackageExplorerMXMLFileOutlineContent extends AbstractFlexPackageExplorerDesignModelOutlineContent {
	
	public FlexPackageExplorerMXMLFileOutlineContent(Object content, IFile file) {
		fDesignItem = content;
		fFile = file;
	}
	
	public FlexPackageExplorerMXMLFileOutlineContent(Object content, FlexPackageExplorerMXMLFileOutlineContent parentContent, IFile file) {
		this(content, file);
		// Only this constructor records a parent node; items built with the two-argument
		// constructor have no parent content set.
		fParentContent = parentContent;
	}
	
	@Override
	public boolean hasChildren() {
		return MXMLModelOutlineContentUtility.hasChildren(fDesignItem);
	}
	
	@Override
	public Object[] getChildren(boolean filter) {
		// Returns null for every filter value, so callers get no child array from this node.
		return null;
	}
	
	@Override
	public int getLength() {
		return MXMLModelOutlineContentUtility.getLength(fDesignItem);	
	}
	
	@Override
	public int getOffset() {
		return MXMLModelOutlineContentUtility.getOffset(fDesignItem);	
	}
}
