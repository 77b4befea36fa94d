/*
 * Adds overloads that take Eclipse projects and files to the path-based registrar. They cover
 * checking whether a project is registered or a file is external, registering and unregistering
 * single files and projects, and registering a batch of projects while reporting to a load
 * listener.
 */
package com.adobe.flexbuilder.codemodel.project;

import org.eclipse.core.resources.IFile;

/**
 * 
 * Interface to the class that manages the model of project to class relationships.
 * 
 */
public interface IEclipseRegistrar extends IRegistrar
{
	public boolean isProjectRegistered(org.eclipse.core.resources.IProject project);
	
	public boolean isExternalFile(IFile file);
	
	public void registerProject(org.eclipse.core.resources.IProject project, IProjectLoadListener progressMonitor);
	public void registerProjects(org.eclipse.core.resources.IProject[] projects, IProjectLoadListener progressMonitor);
	
	public boolean registerFile(IDocumentSpecification document, IFile file, IProjectLoadListener progress);
	
	public void unregisterFile(IDocumentSpecification document, IFile file);
	
	public void unregisterProject(org.eclipse.core.resources.IProject project);

}
