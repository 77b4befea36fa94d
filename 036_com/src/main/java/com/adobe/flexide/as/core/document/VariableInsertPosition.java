package com.adobe.flexide.as.core.document;

public enum VariableInsertPosition {
	/**
	 * Identifies position that should be used for generic elements.
	 */
	DEFAULT,
	/**
	 * Positions relative to the reference node given to insertVariable.
	 */
	AFTER_TARGET,
	BEFORE_TARGET,
	FIRST_ELEMENT_IN_TARGET,
	LAST_ELEMENT_IN_TARGET;
}
