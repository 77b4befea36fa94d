/*
 * Supplies images for types named by qualified name or XML name within a project, and lists SWF
 * paths for the SWCs on a library path.
 */
package com.adobe.flexbuilder.codemodel.swc;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

public interface ISwcManager 
{
	Image getIcon( IProject project, String fullyQualifiedTypeName, String packageName );
	
	Image getIcon( IProject project, XMLName name );
	
	IPath[] getSwfPathsForSwcsOnLibraryPath( IPath libraryPath );
}
