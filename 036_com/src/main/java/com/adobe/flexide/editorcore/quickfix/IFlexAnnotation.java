package com.adobe.flexide.editorcore.quickfix;

import org.apache.flex.compiler.problems.ProblemID;

/**
 * An editor annotation that stands for a compiler problem.
 */
public interface IFlexAnnotation
{
	/**
	 * @return the id of the problem, or null if unknown
	 */
	ProblemID getProblemId();
}
