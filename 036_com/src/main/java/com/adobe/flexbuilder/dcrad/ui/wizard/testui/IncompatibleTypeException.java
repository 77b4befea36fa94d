package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * This exception signals that a type is incompatible with another type in
 * some way within the type hierarchy
 * 
 */
public class IncompatibleTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; the types involved are not stored.
	 */
	public IncompatibleTypeException(String msg) {
		super(msg);
	}
}
