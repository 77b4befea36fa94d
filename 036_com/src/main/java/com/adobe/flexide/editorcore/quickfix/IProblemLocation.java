package com.adobe.flexide.editorcore.quickfix;

import org.apache.flex.compiler.problems.ProblemID;
import org.eclipse.core.resources.IResource;

/**
 * Where a compiler problem is: its file, its character range and which problem it is.
 */
public interface IProblemLocation
{
	/**
	 * The file the problem is in. Start and end are character offsets into its contents, with end
	 * exclusive, so start 10 and end 14 cover 4 characters.
	 */
	IResource getResource();

	/**
	 * @return the offset of the start of the problem, or -1 if unknown
	 */
	int getStart();

	/**
	 * @return the offset just past the end of the problem, or -1 if unknown
	 */
	int getEnd();

	/**
	 * @return the id of the problem, or null if unknown
	 */
	ProblemID getProblemId();
}
