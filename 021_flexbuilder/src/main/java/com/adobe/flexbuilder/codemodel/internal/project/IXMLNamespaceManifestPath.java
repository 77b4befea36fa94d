package com.adobe.flexbuilder.codemodel.internal.project;

import org.eclipse.core.runtime.IPath;

/**
 * A component manifest of a project: the manifest file and the XML namespace its components are
 * used under in MXML.
 */
public interface IXMLNamespaceManifestPath
{
	/**
	 * @return the path of the manifest file
	 */
	public IPath getManifestPath();

	/**
	 * @return the XML namespace of the manifest's components
	 */
	public String getXmlNamespace();
}
