package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.internal.definitions.ASProjectScope;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProject;
import com.adobe.flexbuilder.codemodel.internal.project.LocalProjectSource;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import org.eclipse.core.runtime.IPath;

/**
 * 
 * ProjectRootNode is the topmost node in every tree, and keeps a pointer to the Project from which the tree has
 * been built.
 *
 */
public class ProjectRootNode extends BaseProjectRootNode
	implements IScopedNode
{
	/**
	 * Constructor.
	 * @param project The parent Project for this tree.
	 */
	public ProjectRootNode(Project project)
	{
		// The local unit exists only when the project and its specification are both non-null;
		// otherwise fLocalFiles stays null and the methods that use it will fail.
		fParentProject = project;
		fScope = new ASProjectScope(this);
		fLocalFiles = null;
		if (project != null && project.getSpecification() != null)
		{
			final String projectName = project.getSpecification().getProjectName();
			// The local unit is built with caching on, so its constructor reads it from the cache.
			fLocalFiles = new ProjectUnitNode(new LocalProjectSource(projectName), true);			
			addChild(fLocalFiles);
		}
	}
	
	/**
	 * @see IProjectRootNode#getProject
	 */
	public Project getProject()
	{ 
		return fParentProject; 
	}
	
	/**
	 * @see IProjectRootNode#findFileNode
	 */
	public IFileNode findFileNode(String sPathName)
	{
		return fLocalFiles.findFileNode(sPathName);
	}
	
	/**
	 * @see IScopedNode#getScope
	 */
	public IASScope getScope()
	{
		return fScope;
	}
	
	/**
	 * Close the local project unit.
	 */
	public void close(boolean allClosing)
	{
		// allClosing doesn't mean anything at this point
		fLocalFiles.close();
	}
	
	/**
	 * @return the local project unit, whatever the source.
	 */
	public ProjectUnitNode getOrAddUnit(ProjectSource source)
	{
		// Every source maps to the one local unit; the argument is ignored.
		return fLocalFiles;
	}
	
	/**
	 * @return the local project unit.
	 */
	public ProjectUnitNode getLocalFiles()
	{
		return fLocalFiles;
	}
	
	/**
	 * Attempt to determine the package name for the specified file path.
	 * @param filePath The file path for which to derive the package name.
	 * @return The package name, or empty string on failure (never null).
	 * @note Currently there are strict controls on what can be returned:
	 * 1. The package root for the project, if it can be found, is excluded in the returned package name.
	 * 2. The last part of the path segment is excluded, since it will be the file name itself.
	 */
	public String getPackageNameForFile(IPath filePath)
	{
		// Guard against file paths that are null.
		if (filePath == null)
			return ""; // $NON-NLS-1$
		
		// Guard against a project that's null.
		BaseProject project = this.getProject();
		if (project == null)
			return ""; // $NON-NLS-1$
		
		// Try to acquire a relative path to the file from its enclosing project (give up and return "" on failure).
		IPath relPath = (project.getSpecification() != null) ? 
			project.getSpecification().getRelativePath(filePath, true, true) : null;
		// Only a non-empty path relative to the project is used; anything else gives the empty
		// package name.
		if (relPath == null || relPath.segmentCount() <= 0)
			return ""; // $NON-NLS-1$
		
		// At this point we can assume that we have a valid file path relative to a single project. Next up, we
		// will build up the package as follows:
		//
		// 1. Obtain the path segments from the relative path
		// 2. Iterate over all but the last two segments, appending them to the return value as dotted string.
		
		final String[] pathSegs = relPath.segments();
		String packagePath = ""; // $NON-NLS-1$
		
		// The path is taken relative to the project, and its first segment and the file name are
		// dropped. For "src/com/foo/A.as" the first two segments are joined with dots as
		// "src.com."; the loop stops before the last two.
		for (int i = 0; i < pathSegs.length-2; ++i)
		{
			packagePath = packagePath + pathSegs[i];
			packagePath = packagePath + "."; // $NON-NLS-1$
		}
		
		// Only append the last segment if we have one. This ensures that no incorrect package e.g., ".foo" can be
		// returned.
		if (pathSegs.length-2 >= 0)
			packagePath = packagePath + pathSegs[pathSegs.length-2];
		else
			packagePath = ""; // $NON-NLS-1$
		
		// Return the final package path:
		return packagePath;
	}
	
	public String toString()
	{
		// This assumes a project with a specification; a root built without one fails here.
		return this.getNodeType() + ": " + this.getProject().getSpecification().getProjectName(); // $NON-NLS-1$
	}
	
	// => Protected data
	
	protected Project fParentProject;
	protected ASProjectScope fScope;
	
	protected ProjectUnitNode fLocalFiles; // the reference to the project units data structure
}
