package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;

import org.eclipse.core.runtime.IPath;

/**
 * CM Impl of a manifest path
 */
public class CMManifestPath implements IXMLNamespaceManifestPath
{
	/** The actual manifest path */
	private XMLNamespaceManifestPath fPath;

	// Creates a new internal manifest path for CM
	public CMManifestPath( XMLNamespaceManifestPath path )
	{
		super();
		fPath = path;
	}
	
	// Gets the path to the manifest file
	public IPath getManifestPath()
	{
		// Delegates to the wrapped path with no caching, so changes to it show through.
		return fPath.getManifestPath();
	}
	
	// Gets the XML namespace that is used within the manifest
	public String getXmlNamespace()
	{
		return fPath.getXmlNamespace();
	}
}
