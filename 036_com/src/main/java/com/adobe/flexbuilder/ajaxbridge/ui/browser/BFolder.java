/*
 * Builds the browser's folder tree lazily: each getChildren call runs a fresh BFolderExtractor
 * over this folder's resource and wraps every extracted child as another BFolder, so subfolders
 * expand the same way in turn.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SFolder;

import org.eclipse.core.resources.IResource;

/**
 * Represents Folder that contains subordinate resources
 * 
 */
public class BFolder extends SFolder {

	public BFolder(IResource source) {
		super(source);
	}

	public SAbstractNode[] getChildren() {
		BFolderExtractor extractor = new BFolderExtractor();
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
