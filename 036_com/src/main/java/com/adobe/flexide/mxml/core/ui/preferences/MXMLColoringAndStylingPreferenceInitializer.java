/*
 * Seeds the MXML core plugin's preference store with default syntax coloring and styling for seven
 * kinds of source text: ASDoc comments, MXML comments, component tags, processing instructions,
 * strings, tags and plain text. Each kind gets six keys: enabled by default, a color given as a
 * hex string, and bold, italic, underline and strikethrough all off. setDefault only fills the
 * default layer. A value the user has saved still wins, and setToDefault on any of these keys
 * returns it to what is written here.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Implements the one abstract hook of AbstractPreferenceInitializer and keeps no state between
 * calls.
 */
public class MXMLColoringAndStylingPreferenceInitializer extends
		AbstractPreferenceInitializer {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		
		// Each group is a token prefix plus the six suffixes Enabled, Color, Bold, Italic,
		// Underline and Strikethrough. A new token kind would follow the same six suffixes.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocEnabled", true);
		// Colors use the setDefault(String, String) overload with '#' and six hex digits, while
		// the flags use the boolean overload.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocColor", "#3F5FBF");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("asASDocStrikethrough", false);
		
		// The MXML comment color differs from the ASDoc color above, so the two comment kinds can
		// be told apart.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentEnabled", true);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentColor", "#800000");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentStrikethrough", false);
		
		// Component tags have their own key prefix, separate from the general mxmlTag group
		// further down.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagEnabled", true);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagColor", "#0000FF");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagStrikethrough", false);
		
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionEnabled", true);
		// Processing instructions share their default color string with mxmlTextColor below.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionColor", "#000000");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionStrikethrough", false);
		
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringEnabled", true);
		// Like every group, strings start enabled with all four text styles off; only the color
		// default differs.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringColor", "#990000");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlStringStrikethrough", false);
		
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagEnabled", true);
		// The general tag group gets its own color, distinct from the component tag color set
		// above.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagColor", "#006633");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTagStrikethrough", false);
		
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextEnabled", true);
		// Plain text is the last group; it uses the same color string as processing instructions.
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextColor", "#000000");
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextBold", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextItalic", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextUnderline", false);
		MXMLCorePlugin.getDefault().getPreferenceStore().setDefault("mxmlTextStrikethrough", false);
	}
}
