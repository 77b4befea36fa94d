package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * This class manages the model of project to class relationships.
 * 
 *  
 */
public interface IProjectManager
{

	/**
	 * Return the IProject instance for a project specification.
	 * 
	 * @param spec
	 * @return The IProject for the specification.
	 */
	public IProject getProjectFor(IProjectSpecification spec);

	/**
	 * Return the IProject instance for a compiler project.
	 * 
	 * @return The correct IProject object or null if not found.
	 */
	public IProject getProjectFor(ICompilerProject project);

	/**
	 * Return the IProject instance for a path.
	 * 
	 * @param path
	 * @return The correct IProject object or null if not found;
	 */
	public IProject getProjectFor(IPath path);
	
	/**
	 * Return the IProject instance for a document specification.
	 * 
	 * @return An IProject
	 */
	public IProject getProjectForDocument(IDocumentSpecification document);

	/**
	 * Return an IProject for a file path or null if not found/registered.
	 * 
	 * @param path
	 * @return An IProject or null if not found/registered.
	 */
	public IProject getProjectForFile(IPath path);

	/**
	 * Return the last IProject used to resolve a file.
	 * @return The last IProject found or null
	 */
	public IProject getLastProject();

	/**
	 * Return the IPath to a project.
	 * 
	 * @param path The document being searched.
	 * @return An IPath representing the parent version of the document path.
	 */
	public IPath getPathForDocument(IDocumentSpecification path);
	
	/**
	 * Return an IDocumentSpecification that has been registered with a compilation unit.
	 * 
	 * @param path The path to the document compilation unit.
	 * @return A registered instance of IDocumentSpecification instance or null.
	 */
	public IDocumentSpecification getDocumentForPath(IPath path);

	/**
	 * Return an ICompilerProject to which the specified IDefinition belongs.
	 * 
	 * @param definition The definition.
	 * @return The ICompilerProject to which the definition belongs, or null.
	 */
	public ICompilerProject getCompilerProjectForDefinition(IDefinition definition);

	/**
	 * Return an ICompilerProject that contains the specified path.
	 * 
	 * @param path The path to look for.
	 * @return An ICompilerProject that contains the path, or null.
	 */
	public ICompilerProject getCompilerProjectForFile(IPath path);
	
	/**
	 * Return a list of the open documents in the IDE for the given project
	 * 
	 * @param project
	 * @return a list of IDocumentSpecifications
	 */
	public List<IDocumentSpecification> getOpenDocuments(IProject project);
	
	/**
	 * @return The IProject that represents external projects or files.
	 */
	public IProject getExternalProject();
}
