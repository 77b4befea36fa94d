/*
 * Checked exception for an unusable XML response, built from a message or by wrapping a cause.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml;

@SuppressWarnings("restriction")
public class InvalidXMLResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidXMLResponseException(String message) {
		super(message);
	}

	public InvalidXMLResponseException(Exception e) {
		super(e);
	}

}
