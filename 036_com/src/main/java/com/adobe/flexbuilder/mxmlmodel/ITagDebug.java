package com.adobe.flexbuilder.mxmlmodel;

/**
 * The dump format is not fixed, so do not parse the result.
 */
public interface ITagDebug {
	/** Generate a string of debugging output for the tag.
	 * Typically, this string will contain the tag's localname, maybe a character offset, and various other basic data.
	 * 
	 * @return String containing debug output.
	 */
	public String dump(IMXMLModel mxmlModel);
}
