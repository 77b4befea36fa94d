/*
 * Tree node for a workspace file. Its children are the class definitions that SFileExtractor finds
 * in it, each wrapped as an SClass with this node as parent and rebuilt on every getChildren call.
 * The name and both paths come straight from the underlying IResource.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import com.adobe.flexbuilder.ajaxbridge.extract.SFileExtractor;
import org.apache.flex.compiler.definitions.IDefinition;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * SFile
 */
public class SFile extends SAbstractNode {
	
	/**
	 * @param source
	 */
	public SFile(IResource source) {
		super(source);
	}
	
	@Override
	public SAbstractNode[] getChildren() {
		
		SAbstractNode[] ret = new SAbstractNode[0];
		
		SFileExtractor extractor = new SFileExtractor();
		Object[] children = extractor.extractChildren(getSource());
		ret = new SAbstractNode[children.length];
		
		for (int i = 0; i < children.length; i++)
		{
			IDefinition definition = (IDefinition) children[i];
			ret[i] = new SClass(definition,this);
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
		// Each call wraps the parent container in a new SProject, so two calls return distinct
		// objects.
		SProject project = new SProject(resource.getParent());
		return project;
	}
	
	@Override
	public IPath getProjectRelativePath() {
		IResource resource = (IResource) getSource();
		return resource.getProjectRelativePath();
	}
}
