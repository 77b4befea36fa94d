/*
 * Defines a closed set of severity constants, each pairing a readable label with an Eclipse marker
 * severity; the private constructor keeps the four constants below as the only instances, so
 * callers can compare them by identity.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import org.eclipse.core.resources.IMarker;

/**
 * Problem or notice severity.
 */
public class ProblemSeverity
{
	public static final ProblemSeverity INFO = new ProblemSeverity("Info", IMarker.SEVERITY_INFO); //$NON-NLS-1$
	public static final ProblemSeverity WARNING = new ProblemSeverity("Warning", IMarker.SEVERITY_WARNING); //$NON-NLS-1$
	/**
	 * Unlike the other three constants, DEBUG's marker severity is a literal rather than an
	 * IMarker constant.
	 */
	public static final ProblemSeverity DEBUG = new ProblemSeverity("Debug", 4); //$NON-NLS-1$
	public static final ProblemSeverity ERROR = new ProblemSeverity("Error", IMarker.SEVERITY_ERROR); //$NON-NLS-1$
	
	private final String debugString;
	private final int markerSeverity;
	
	private ProblemSeverity(String debugString, int markerSeverity)
	{
		this.debugString = debugString;
		this.markerSeverity = markerSeverity;
	}
	
	/**
	 * Return a verbose severity for debugging.
	 */
	public String getDebugString()
	{
		return debugString;
	}
	
	/**
	 * Return the corresponding IMarker severity.
	 */
	public int getMarkerSeverity()
	{
		// Returns the integer given at construction.
		return markerSeverity;
	}
}
