package com.adobe.flexide.externaleditors;

/**
 * Told when the authoring tool answers for a document it was asked to edit (for example after it
 * saved and published it).
 */
public interface IFlashResponseListener
{
	/**
	 * @param errorCode 0 on success
	 */
	public void handleFlashResponse(int errorCode, String flaFilePath, String className, String mxmlFilePath);
}
