package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.resources.IFile;

/**
 * The IEclipseRegistrar interface is implemented by the IRegistrar implementations
 * living under Eclipse. It adds methods that take Eclipse entities such as IFile and
 * IProject.
 */
public interface IEclipseRegistrar extends IRegistrar
{	
	/**
	 * Eclipse projects are fully qualified here to keep them apart from the codemodel IProject
	 * type.
	 */
	boolean isProjectRegistered(org.eclipse.core.resources.IProject pProject);
	boolean isExternalFile(IFile pFile);
	/**
	 * Checks the projects associated with the file, not the file itself.
	 */
	boolean areProjectsRegistered(IFile pFile);
	
	void registerProject(org.eclipse.core.resources.IProject pProject, IProjectLoadListener pProgressListener);
	/**
	 * This is the batch form of registerProject; the same listener receives progress for every
	 * project.
	 */
	void registerProjects(org.eclipse.core.resources.IProject[] pProject, IProjectLoadListener pProgressListener);
	/**
	 * Returns a boolean telling whether the file was registered, unlike the void project
	 * registration methods.
	 */
	boolean registerFile(IDocumentSpecification pDocument, IFile pFile, IProjectLoadListener pProgressListener);
	void unregisterFile(IDocumentSpecification pDocument, IFile pFile);
	void unregisterProject(org.eclipse.core.resources.IProject pProject);	
}
