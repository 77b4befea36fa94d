/*
 * Virtual folder appended as the last child of each SClass. It holds no source, so it passes
 * itself to SInheritedFolderExtractor to get the SInheritedClass nodes shown beneath it.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import com.adobe.flexbuilder.ajaxbridge.extract.SInheritedFolderExtractor;

public class SInheritedFolder extends SMember {

	private SAbstractNode parent;
	
	public SInheritedFolder(SAbstractNode parent) {
		// Uses the SMember constructor that leaves the parent in SMember null, so this class keeps
		// its own parent and overrides getParent; the inherited path methods then append the fixed
		// name to the owning class's paths.
		super(null,SAbstractNode.INHERITED|SAbstractNode.FOLDER|SAbstractNode.VIRTUAL);
		this.parent = parent;
	}

	@Override
	public SAbstractNode[] getChildren() {
		SAbstractNode[] ret = new SAbstractNode[0];
		
		SInheritedFolderExtractor extractor = new SInheritedFolderExtractor();
		Object[] children = extractor.extractChildren(this);
		ret = new SAbstractNode[children.length];
		for (int i = 0; i < children.length; i++)
		{
			SInheritedClass clazz = (SInheritedClass) children[i]; 
			ret[i] = clazz;
		}
		return ret;
	}

	@Override
	public String getName() 
	{
		return "inherited members";
	}

	@Override
	public SAbstractNode getParent() {
		return parent;
	}

}
