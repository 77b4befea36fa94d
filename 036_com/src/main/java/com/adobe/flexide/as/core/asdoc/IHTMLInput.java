package com.adobe.flexide.as.core.asdoc;

/**
 * HTML rendering of one asdoc comment, either as a full document or as an inner fragment.
 */
public interface IHTMLInput
{
    /**
     * Flag returns the leading image width associated with the asdoc.
	 * @return The image width or -1 otherwise.
	 */
	int getLeadingImageWidth();

	/**
	 * Generates HTML for the asdoc.
	 * @param flag True to get complete HTML (with "body" and "head" tags) or false to get just the inner div.
	 * @return The HTML for the asdoc.
	 */
	String getHTML(boolean flag);
	/**
	 * Returns if there is any asdoc that can be represented in HTML.
	 * @return true if there is asdoc; false if there's no asdoc.
	 */
	boolean hasContent();
}
