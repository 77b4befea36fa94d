package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.runtime.IPath;

/**
 * Common project location service to unite internal and eclipse projects.
 */
public interface IRegistrar 
{
	/**
	 * @param specification Specification of the document.
	 * @param projectToRegister Path to the project.
	 * @param progress A progress monitor for the operation.
	 *
	 * @return True if the file was added to the project.
	 */
	public boolean registerFile(IDocumentSpecification specification, 
								IPath projectToRegister, 
								IProjectLoadListener progress);
	
	/**
	 * @param specification Specification of the document.
	 * @param externalDocument Path to the external document.
	 * @param progress A progress monitor for the operation.
	 */
	public void registerExternalFile(IDocumentSpecification specification, 
									 IPath externalDocument, 
									 IProjectLoadListener progress);
		
	/**
	 * @param specification Specification of the document.
	 * @param projectToRegister Path to the document.
	 */
	public void unregisterFile(IDocumentSpecification specification, 
							   IPath projectToRegister);
	
	/**
	 * @param specification Specification of the document.
	 * @param externalDocument Path to the external document.
	 */
	public void unregisterExternalFile(IDocumentSpecification specification, 
									   IPath externalDocument);

	/**
	 * @param path The qualified pathname to the project being located.
	 */
	public boolean isProjectRegistered(IPath path);
	
	/**
	 * @return True if the file represents an external project or file.
	 */
	public boolean isExternalFile(IPath path);

	/**
	 * Loads and registers the project at this path. Progress is reported to the given listener.
	 */
	public void registerProject(IPath project, 
								IProjectLoadListener progressMonitor);
	
	/**
	 * Registers each path in turn, with one listener shared by all of them.
	 */
	public void registerProjects(IPath[] projects,
								 IProjectLoadListener progressMonitor);

	/**
	 * Removes a project added by registerProject. Registering and unregistering by path is kept
	 * apart from the external-file methods above.
	 */
	public void unregisterProject(IPath project);
		
	/**
	 * Return the IProject that represents an external project or files.
	 * @return The external project.
	 */
	public IProject getExternalProject();
}
