/*
 * Wraps one fixed string, which resolve hands back unchanged on every call.
 */
package com.adobe.flexbuilder.util.macro;

public class SimpleMacro implements IMacro {

	private String value;
	
	public SimpleMacro(String value) {
		this.value = value;
	}
	
	/**
	 * Performs no substitution, so a null value given to the constructor comes back as null.
	 */
	public String resolve() {
		return value;
	}
}
