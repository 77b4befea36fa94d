/*
 * Registers default values for the CSS editor's syntax coloring preferences in the plugin's
 * preference store. Ten token kinds each get six keys built from a common prefix: an Enabled flag,
 * a Color held as a "#RRGGBB" hex string, and Bold, Italic, Underline and Strikethrough flags.
 * Only the default layer is written, so a value a user has already stored still wins, and
 * restoring defaults falls back to the values given here. Every group is enabled, and none is
 * italic, underlined or struck through by default.
 */
package com.adobe.flexbuilder.editors.css.ui.preferences;

import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Every key is a string literal repeated nowhere else in this class, so code reading these
 * preferences must spell each key exactly the same way. A misspelt key has no default, and the
 * store then answers false for a boolean and an empty string for a color.
 */
public class CSSColoringAndStylingPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Sets the default coloring and styling for each kind of CSS token.
	 */
	public void initializeDefaultPreferences() {
		// Each call fetches the store again through getDefault(), so the plugin instance must
		// already be available when the runtime asks for defaults.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentEnabled", true);
		// Comments default to mid grey #999999 with no extra styling.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentColor",
						"#999999");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssCommentStrikethrough", false);

		// Font face, import and media are the only groups that are bold by default. Font face
		// shares its #990000 color with strings.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceColor",
						"#990000");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceBold", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssFontFaceStrikethrough", false);

		// Import rules default to #006666.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportColor",
						"#006666");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportBold", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssImportStrikethrough", false);

		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaColor",
						"#663333");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaBold", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssMediaStrikethrough", false);

		// Property names and values use two different blues, #330099 and #3333CC, and neither is
		// styled, so the name and value in a declaration differ only by hue.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameColor",
						"#330099");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyNameStrikethrough", false);

		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueColor",
						"#3333CC");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssPropertyValueStrikethrough", false);

		// Selectors default to magenta #FF00FF.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorColor",
						"#FF00FF");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSelectorStrikethrough", false);

		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringColor",
						"#990000");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssStringStrikethrough", false);

		// Symbols and default text both default to black #000000, so punctuation looks like
		// ordinary text unless a user changes one of the two colors.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolColor",
						"#000000");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssSymbolStrikethrough", false);

		// This group stores its enabled flag under cssDefaultTextEnabled, while its other five
		// keys use the cssText prefix, so both prefixes must be kept when renaming these keys.
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssDefaultTextEnabled", true);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssTextColor",
						"#000000");
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssTextBold", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssTextItalic", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssTextUnderline", false);
		CSSEditorPlugin.getDefault().getPreferenceStore()
				.setDefault("cssTextStrikethrough", false);
	}

}
