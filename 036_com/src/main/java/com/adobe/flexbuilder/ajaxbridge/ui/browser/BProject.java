/*
 * Supplies the top level of the browser tree for a project: getChildren runs a new
 * BProjectExtractor over the project resource and wraps each extracted child as a BFolder, whose
 * own getChildren continues the descent.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SProject;

import org.eclipse.core.resources.IResource;

/**
 * Represents Project that contains SubOrdinate Folders
 *
 */
public class BProject extends SProject {

	public BProject(IResource source) {
		super(source);
	}
	
	public SAbstractNode[] getChildren() {
		BProjectExtractor extractor = new BProjectExtractor();
		Object[] children = extractor.extractChildren(getSource());
		SAbstractNode[] ret = new SAbstractNode[children.length];
		int i = 0;
		for (i=0; i<children.length; i++) {
			IResource resource = (IResource)children[i];
			SAbstractNode child = new BFolder(resource);
			ret[i] = child;
		}
		return ret;

	}	
}
