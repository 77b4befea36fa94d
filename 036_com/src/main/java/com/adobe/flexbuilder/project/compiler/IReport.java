package com.adobe.flexbuilder.project.compiler;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;

/**
 * An interface which defines whether "something" has changed during a build that is of
 * interest.
 */
public interface IReport {

	/**
	 * Called at the end of a build with the resource delta of the N-1 build, returns true if there
	 * is interesting stuff in the resource delta
	 *
	 * @param delta
	 *            - the N-1 resource delta
	 * @param project
	 *            - the project to find the app path
	 * @return - true if the resource delta indicates the build was interesting
	 */
	boolean contentUpdated(IResourceDelta delta, IProject project);

}
