package com.adobe.flexbuilder.project.compiler;

/**
 * Callers treat a null result as valid and anything else as a message to show.
 */
public interface ICompilerArgumentValidator
{
	/**
	 * Validates current value for Compiler Arguments used by the specific IBuilder implementations
	 * @param value compiler arguments
	 * @param bReleaseBuild "true" for release build, false otherwise
	 * @return null, if no issue detected. Otherwise, return the error reason
	 */
	String validateCompilerArguments(String value, boolean bReleaseBuild);
}
