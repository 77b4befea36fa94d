/*
 * Sets up project-level extraction for the folder browser: the constructor drops the inherited
 * filters, then registers a BFolderExtractor and a BFileExtractor whose isValid rejects every
 * element.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.extract.SAbstractExtractor;
import com.adobe.flexbuilder.ajaxbridge.extract.SProjectExtractor;

/**
 * Retrieve all non-src, non-output, non-reserved folders
 * for a project
 */
public class BProjectExtractor extends SProjectExtractor {

	public BProjectExtractor(){
		clearAllExtractFilters();
		init();
	}
	private void init() {
		SAbstractExtractor legacyFolderExtractor = new BFolderExtractor();
		SAbstractExtractor legacyFileExtractor = new BFileExtractor();
		addExtractFilter(legacyFolderExtractor);
		addExtractFilter(legacyFileExtractor);
	}
}
