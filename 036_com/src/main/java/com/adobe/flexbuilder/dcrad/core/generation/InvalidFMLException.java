/*
 * Checked exception that ServicesGenerator throws when an FML file yields no model.
 */
package com.adobe.flexbuilder.dcrad.core.generation;

public class InvalidFMLException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidFMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
