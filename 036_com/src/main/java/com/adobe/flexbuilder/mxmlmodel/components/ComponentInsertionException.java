/*
 * Checked exception that signals a failed component insertion, built from a message, an underlying
 * cause, or both.
 */
package com.adobe.flexbuilder.mxmlmodel.components;

public class ComponentInsertionException extends Exception {

	private static final long serialVersionUID = 8690355833510226031L;

	public ComponentInsertionException(Throwable cause) {
		super(cause);
	}

	public ComponentInsertionException(String msg) {
		super(msg);
	}

	public ComponentInsertionException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
