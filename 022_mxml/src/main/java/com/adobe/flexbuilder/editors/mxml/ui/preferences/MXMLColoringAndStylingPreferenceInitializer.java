/*
 * Registers default text-colouring settings for six kinds of MXML content: comments, component
 * tags, processing instructions, strings, tags and plain text. Each kind gets six keys, built as
 * "mxml" plus the kind plus the attribute, holding an enabled flag, a colour string and four style
 * flags, all in MXMLPlugin's preference store. setDefault fills only the default layer, so a value
 * the user has stored still wins. The keys here must match, character for character, whatever
 * reads them.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initialize the MXML Coloring and Styling Preference default settings.
 */
public class MXMLColoringAndStylingPreferenceInitializer extends AbstractPreferenceInitializer
{
	
	/**
	 * A public no-argument constructor lets the class be created by reflection.
	 */
	public MXMLColoringAndStylingPreferenceInitializer()
	{
		super();
	}
	
	/**
	 * The runtime calls this when defaults are first needed; it only writes defaults and reads
	 * nothing.
	 */
	@Override
	public void initializeDefaultPreferences()
	{
		// Comment block: enabled, colour "#800000", and no bold, italic, underline or
		// strikethrough; the blocks below follow the same six-key pattern.
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentEnabled", true); //$NON-NLS-1$
		// Colours are strings with a leading "#" and six hex digits; for example "#800000" has red
		// 80 hex (128), green 0 and blue 0.
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentColor", "#800000"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlCommentStrikethrough", false); //$NON-NLS-1$
		
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagEnabled", true); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagColor", "#0000FF"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlComponentTagStrikethrough", false); //$NON-NLS-1$
		
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionEnabled", true); //$NON-NLS-1$
		// Processing instructions and plain text share "#000000", so they look the same unless one
		// of them is changed.
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionColor", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlProcessingInstructionStrikethrough", false); //$NON-NLS-1$
		
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringEnabled", true); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringColor", "#990000"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlStringStrikethrough", false); //$NON-NLS-1$
		
		// Ordinary tags get "#006633" and component tags "#0000FF", so the two can be told apart.
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagEnabled", true); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagColor", "#006633"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTagStrikethrough", false); //$NON-NLS-1$
		
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextEnabled", true); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextColor", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextBold", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextItalic", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextUnderline", false); //$NON-NLS-1$
		MXMLPlugin.getDefault().getPreferenceStore().setDefault("mxmlTextStrikethrough", false); //$NON-NLS-1$
	}
	
}
