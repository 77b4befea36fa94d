/*
 * Holds one lazily created, shared MXML coloring configuration; refresh replaces it with a fresh
 * object, and getTemporaryInstance builds a separate, unshared one.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;

public class MXMLColoringAndStylingConfiguration extends
		AbstractColoringAndStylingConfiguration {
	
	private static MXMLColoringAndStylingConfiguration instance = null;
	
	public static MXMLColoringAndStylingConfiguration getInstance() {
		if ( instance == null ) {
			refresh();
		}
		return instance;
	}
	
	public static void refresh() {
		// Callers that kept an earlier instance still hold it after a refresh, because this only
		// swaps the field.
		instance = new MXMLColoringAndStylingConfiguration();
	}
	
	protected String getEditorName() {
		return MXMLColoringAndStylingConstants.EDITOR_NAME;
	}
	
	protected AbstractColoringAndStylingConfiguration getTemporaryInstance() {
		return new MXMLColoringAndStylingConfiguration();
	}

}
