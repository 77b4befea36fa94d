package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SharedProjectRootNode;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedProject extends BaseProject {
	
	protected SharedProject(SharedProjectSpecification projectSpecification) {
		super(projectSpecification);
	}

	protected void initProjectRoot() {
		fProjectRoot = new SharedProjectRootNode(this);
	}
	
	// ICacheable	
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception {			
		// nothing to write
	}
	
	public void readObjectData(ObjectInputStream anInputStream) throws Exception 
	{		
		// nothing to read
	}
	
	/**
	 * There is nothing extra to release before this project closes.
	 */
	protected void beforeClose() {
	}

	// Shared Project specific functions
	
	/**
	 * Sets the current Project associated with the SharedProjectRoot.  This associates
	 * the children of the SharedProjectRootNode with the children of the Projects'
	 * code model tree.
	 * 
	 * Note: A lock is required to hold on either the Workspace Lock or Projects' Lock while
	 * the tree is being modified.
	 * 
	 * @param project The Project to set.
	 */
	public void setCurrentProject(Project project) {
		// Callers must hold the workspace lock or the projects' lock; the check runs only when
		// assertions are on.
		assert(CMFactory.hasLockObject());
		// Passing null detaches the shared root from any project tree.
		if (project != null)
			((SharedProjectRootNode)fProjectRoot).setCurrentProjectRoot(project.getTreeBaseNode());
		else
			((SharedProjectRootNode)fProjectRoot).setCurrentProjectRoot(null);
	}
	
	/**
	 * Returns the Project that is currently associated with the SharedProjectRootNode.
	 * The current Project is associated with the children of the SharedProjectRootNode.
	 * 
	 * Note: A lock is required hold on the Workspace Lock while the tree is being read.
	 * 
	 * @return The Project that is currently associated with the SharedProjectRootNode or
	 * null if no Project is associated at the time of the call. 
	 */
	public Project getCurrentProject() {
		assert(CMFactory.hasLockObject());
		
		ProjectRootNode currentProjectRoot = ((SharedProjectRootNode)fProjectRoot).getCurrentProjectRoot();
		// A root whose project is not a Project, such as a SharedProject, reports that there is no
		// current project.
		if (currentProjectRoot != null && currentProjectRoot.getProject() instanceof Project) {
			return (Project)currentProjectRoot.getProject();
		} else {
			return null;
		}
	}
}
