/*
 * Registers and unregisters open documents with their files, and registers Eclipse projects; both
 * register calls take a load listener, while unregistering takes none.
 */
package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

public interface IRegistrar 
{
	void registerFile( IDocument document, IFile file, IProjectLoadListener projectLoadListener );
	
	void unregisterFile( IDocument document, IFile file );
	
	boolean isProjectRegistered( org.eclipse.core.resources.IProject project );
	
	void registerProject( org.eclipse.core.resources.IProject project, IProjectLoadListener listener );
}
