package com.adobe.flexbuilder.project.compiler;

import org.eclipse.core.resources.IResource;

/**
 * Problem logger interface.  Problems get logged to the <code>IProblemManager</code>.
 */
public interface IProblemManager
{
	/**
	 * Clears logged problems so a fresh build can report its own.
	 */
	public void reset();
	public void logProblem(Problem problem);
	public boolean hasProblems();
	public void clearMarkers( IResource[] resources, String type );
}
