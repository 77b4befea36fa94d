/*
 * Holds a style compiler problem as a Problem whose type is always STYLE_PROBLEM and whose markers
 * use their own marker type.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Style problem class for storing information on a Flex style compiler problem
 * 
 * @see Problem
 */
public class StyleProblem extends Problem
{
	/**
	 * Built from the core bundle's symbolic name plus ".styleproblem", once, when the class loads.
	 */
	public static final String STYLE_PROBLEM_MARKER =
		FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".styleproblem"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 */
	public StyleProblem(
			ProblemSeverity severity,
			IProject project,
			IResource[] refResources,
			IPath sourceFilePath,
			int lineNumber,
			int charStart,
			String message,
			String markupString)
	{
		// The type is fixed to STYLE_PROBLEM, and the fourth and last arguments are always null,
		// so callers cannot set them.
		super(
			severity,
			ProblemType.STYLE_PROBLEM,
			project,
			null,
			refResources,
			sourceFilePath,
			lineNumber,
			charStart,
			message,
			markupString,
			(String)null);
	}
	
	/**
	 * @see Problem#getMarkerType()
	 */
	@Override
	public String getMarkerType()
	{
		// Overrides Problem so that markers for these problems use the style marker id.
		return STYLE_PROBLEM_MARKER;
	}
}
