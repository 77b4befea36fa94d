/*
 * Maps Eclipse projects, project specifications, open documents and file paths to code-model
 * projects, and converts between a document and its file path both ways.
 */
package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

public interface IProjectManager
{
	IProject getProjectFor( org.eclipse.core.resources.IProject eclipseProject );
	
	IProject getProjectFor( IProjectSpecification projectSpecification );
	
	IProject getProjectForDocument( IDocument document );
	
	IProject getProjectForFile( IPath path );
	
	IProject getLastProject();
	
	IPath getPathForDocument( IDocument document );
	
	IDocument getDocumentForPath( IPath path );
}
