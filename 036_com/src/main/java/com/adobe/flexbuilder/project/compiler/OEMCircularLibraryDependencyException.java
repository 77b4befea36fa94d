package com.adobe.flexbuilder.project.compiler;

/**
 * Thrown when the libraries of a project depend on each other in a circle, so no build order
 * can be found for them.
 */
public class OEMCircularLibraryDependencyException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The circle on its own, kept apart from the message so it can be shown or logged by itself.
	 */
	private final String circularDependency;

	public OEMCircularLibraryDependencyException(String message, String circularDependency)
	{
		super(message);
		this.circularDependency = circularDependency;
	}

	/**
	 * @return the description of the circle of libraries.
	 */
	public String getCircularDependency()
	{
		return circularDependency;
	}
}
