package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;

import org.eclipse.core.resources.IResource;

/**
 * clearMarkers(IResource[]...) removes markers of only the given type, while clearMarkers()
 * removes every marker this manager logged.
 */
public interface IProblemManager
{
	/**
	 * @return True if there are problems.
	 */
	public boolean hasProblems();

	/**
	 * Clear error, fatal & internal problems.
	 */
	public void reset();
	
	/**
	 * Add problem to our list of problems. If no markers currently exist on the
	 * {@link IResource} for this {@link Problem} the method will try to set
	 * them.
	 * 
	 * @param problem
	 */
	public void logProblem(Problem problem);
	
	/**
	 * Log a warning 
	 * @param warningString string Warning string.
	 */
	public void logWarning(String warningString);	

	/**
	 * Remove problem markers from a list of resources. Problems of interest
	 * need to have their markers recreated as they get cleared.
	 * 
	 * @param resources List of resources to clear problems from.
	 */
	public void clearMarkers(IResource[] resources, String markerType);
	
	/**
	 * Clear all problems from known resources
	 * (undoes the work of logProblem).
	 */
	public void clearMarkers();
	
	//
	// API to clear problems by type/severity only (and not resource).
	//
	
	/**
	 * Clear problems by {@link ProblemType} and remove any problems of this
	 * type from our list of current problems. Note: This is a slow operation
	 * since it examines all markers.
	 */
	public void clearMarkers(ProblemType type);
	
	/**
	 * Clear any markers not associated with a resource and remove like problems 
	 * from our current list of problems (this undoes some of transient problem overhead).
	 * Note: This is a slow operation since it examines all markers.
	 */
	public void clearOtherMarkers();

	/**
	 * Clear all markers from a {@link IResource}.
	 * 
	 * @param resource File that has up-to-date catalyst items.  
	 */
	public void clearCatalystMarkers(IResource resource);

	/**
	 * Clears markers of the given severity, alongside the by-type clearing above.
	 */
	public void clearMarkers(ProblemSeverity severity);
	
	// for internal use only..
	
	/**
	 * Logs the most common type of transient project configuration problem.
	 */
	public void logTransientProjectConfigurationProblem(String errorMessage, ProblemSeverity severity);
	
	/**
	 * Logs the most common type of transient project configuration problem (and associates with a source).
	 */
	public void logTransientProjectConfigurationProblem(String errorMessage, ProblemSeverity severity, String errorSource);

	/**
	 * Logs a persistent project configuration problem.
	 * A persistent problem is a problem that cannot be fixed by saving or closing
	 * an open Flex source file (for example, modifying the .actionScriptProperties
	 * or certain IDE preferences).
	 */
	public void logPersistentProjectConfigurationProblem(String errorMessage, ProblemSeverity severity);
	
	/**
	 * Logs a persistent project configuration problem that causes a source warning.
	 * A persistent problem is a problem that cannot be fixed by saving or closing
	 * an open Flex source file (for example, modifying the .actionScriptProperties
	 * or certain IDE preferences).
	 */
	public void logPersistentProjectConfigurationProblem(String errorMessage, ProblemSeverity severity,
			String errorSource);
	
	/**
	 * Logs problem that represents a bug in Flex Builder.
	 */
	public void logInternalProblem(String errorMessage, ProblemSeverity severity);
}
