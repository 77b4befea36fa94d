package com.adobe.flexbuilder.codemodel.search;

/**
 * An occurrence found in a SWC library rather than in source.
 */
public interface ISWCOccurrence extends IDefinitionOccurrence
{
	/**
	 * @return the name of the library
	 */
	public String getSWCName();

	/**
	 * @return the file name of the library
	 */
	public String getSWCFileName();
}
