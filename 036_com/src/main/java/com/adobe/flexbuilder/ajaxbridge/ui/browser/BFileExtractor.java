package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.extract.SFileExtractor;

/**
 * Special SExtractor that accepts no elements, so that
 * files are excluded from the folder browser
 */
public class BFileExtractor extends SFileExtractor {

	public BFileExtractor() {
		// Filters inherited from the superclass are dropped, so only the override below decides
		// what is accepted.
		clearAllExtractFilters();
	}
	
 	/*
 	 * Unlike superclass, never accept an element
 	 */
	public  boolean isValid(Object element) {
		return false;
	}
}
