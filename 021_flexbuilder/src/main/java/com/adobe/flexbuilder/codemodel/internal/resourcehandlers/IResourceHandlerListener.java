package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

/**
 * Told by the ResourceHandlerManager how the parsing of a file goes, e.g. to trace or time it.
 */
public interface IResourceHandlerListener
{
	/**
	 * A file starts being parsed.
	 * 
	 * @param language the language of the file ("as", "mxml"...)
	 * @param pathName the file's path
	 */
	public void parsingStart(String language, String pathName);

	/**
	 * One pass of the parsing of a file is done.
	 * 
	 * @param passID the pass ("tokens", "tree"...)
	 * @param passData what the pass produced
	 */
	public void parsingStep(String language, String passID, String pathName, Object passData);

	/**
	 * The parsing of a file is done.
	 */
	public void parsingEnd(String language, String pathName);
}
