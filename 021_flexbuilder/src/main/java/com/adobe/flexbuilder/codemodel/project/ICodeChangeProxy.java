package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.runtime.IPath;

/**
 * Keeps track of the documents open in editors: each connected document stands for the file at
 * its path, and the listeners added here are attached to every connected document.
 */
public interface ICodeChangeProxy 
{
	void addListener( IDocumentSpecificationListener listener );
	
	void removeListener( IDocumentSpecificationListener listener );
	
	/**
	 * The document is open and stands for the file at the path; a document may be connected
	 * several times.
	 */
	void connect( IDocumentSpecification document, IPath path );
	
	/**
	 * Releases one connection of the document.
	 * 
	 * @return true when that was the last connection and the document is no longer tracked
	 */
	boolean disconnect( IDocumentSpecification document, IPath path );

	/**
	 * @return the open document of the file at the path, or null
	 */
	IDocumentSpecification getDocumentForPath( IPath path );

	/**
	 * @return the path of the file the open document stands for, or null
	 */
	IPath getPathForDocument( IDocumentSpecification document );

	/**
	 * Refreshes what the connected documents derive from the project (namespaces, libraries).
	 */
	void refreshDocumentInformation();

	/**
	 * The project's description (libraries, source paths) has changed.
	 */
	void projectDescriptionChanged();
}
