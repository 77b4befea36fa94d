/*
 * Tree node for a workspace folder. getChildren asks SFolderExtractor for its resources and wraps
 * each one as an SFile or an SFolder, so browsing recurses through folders to files and, via
 * SFile, to classes. The name and both paths come from the IResource.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import com.adobe.flexbuilder.ajaxbridge.extract.SFolderExtractor;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * SFolder
 */
public class SFolder extends SAbstractNode {

	/**
	 * @param source
	 */
	public SFolder(IResource source) {
		super(source);
	}
	
	@Override
	public SAbstractNode[] getChildren()
	{
		SAbstractNode[] ret = new SAbstractNode[0];

		SFolderExtractor extractor = new SFolderExtractor();
		Object[] children = extractor.extractChildren(getSource());
		ret = new SAbstractNode[children.length];

		for (int i = 0; i < children.length; i++)
		{
			IResource resource = (IResource) children[i]; 
			SAbstractNode child = null;
			
			switch (resource.getType())
			{
				case IResource.FILE:
					child = new SFile(resource);
					// Tags the file with AS or MXML from its extension, so that isAS or isMXML can
					// tell the two kinds apart.
					addExtensionFlag(child);
					break;
			
				case IResource.FOLDER:
					child = new SFolder(resource);
					break;
			}
	
			// A resource type other than file or folder leaves its slot null.
			ret[i] = child;
		}
		return ret;
	}

	@Override
	public IPath getFullPath() {
		IResource resource = (IResource) getSource();
		return resource.getLocation();
	}

	@Override
	public String getName() {
		IResource resource = (IResource) getSource();
		return resource.getName();
	}

	@Override
	public SAbstractNode getParent() {
		IResource resource = (IResource) getSource();
		SProject project = new SProject(resource.getParent());
		return project;
	}

	@Override
	public IPath getProjectRelativePath() {
		IResource resource = (IResource) getSource();
		return resource.getProjectRelativePath();
	}

}
