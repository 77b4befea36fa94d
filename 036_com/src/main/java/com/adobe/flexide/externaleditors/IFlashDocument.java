package com.adobe.flexide.externaleditors;

/**
 * A document handed to the authoring tool.
 */
public interface IFlashDocument
{
	/**
	 * @return the path of the document's source file (the FLA), which identifies it in the
	 *         authoring tool's answers
	 */
	public String getSourceFilePath();

	/**
	 * @return the path of the file the authoring tool publishes (SWC or SWF)
	 */
	public String getPublishFilePath();
}
