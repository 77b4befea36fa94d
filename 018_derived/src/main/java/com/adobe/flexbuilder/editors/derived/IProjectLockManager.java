package com.adobe.flexbuilder.editors.derived;

import org.eclipse.core.resources.IProject;

/**
 * Contributed through the <code>com.adobe.flexbuilder.editors.derived.projectLockManager</code>
 * extension point: tells whether a project is locked and opens a locked one.
 */
public interface IProjectLockManager {

	/**
	 * @return true if the project is locked
	 */
	boolean isLocked(IProject project);

	/**
	 * Opens a locked project.
	 * 
	 * @return true if the project was opened
	 */
	boolean openLockedProject(IProject project);
}
