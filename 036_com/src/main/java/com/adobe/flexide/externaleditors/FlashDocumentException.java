package com.adobe.flexide.externaleditors;

/**
 * The authoring tool cannot take a document: it is not installed, cannot be reached, or refused
 * the request.
 */
public class FlashDocumentException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown to the user as it is.
	 */
	public FlashDocumentException(String message)
	{
		super(message);
	}
}
