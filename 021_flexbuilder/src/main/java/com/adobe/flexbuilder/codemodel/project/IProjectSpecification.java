/*
 * Describes a project by name, source path, class paths, output folder and application root name,
 * and tests whether a path lies in it or makes a path relative to it.
 */
package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.runtime.IPath;

public interface IProjectSpecification
{
	// NB: This isn't the same as java.lang.Object.equals
	
	boolean equals( IProjectSpecification other );
	
	String getProjectName();
	
	boolean containsResource( IPath path, boolean includeSourcePath, boolean includeOutputPath );
	
	IPath getRelativePath( IPath path, boolean relativeToSourcePath, boolean includeOutputPath );
	
	IPath getSourcePath();
	
	IPath[] getClassPaths();
	
	boolean isInOutputFolder( IPath path );
	
	String getApplicationRootName();
}
