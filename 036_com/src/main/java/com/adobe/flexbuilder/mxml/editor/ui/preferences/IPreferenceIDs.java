package com.adobe.flexbuilder.mxml.editor.ui.preferences;

/**
 * Contants used to find preferences in the preference store
 */
public interface IPreferenceIDs extends com.adobe.flexide.mxml.core.ui.preferences.IPreferenceIDs

{
	/**
	 * Keys into the plugin preference store; changing a value orphans settings users already
	 * stored under the old key.
	 */
	public static final String PREF_CONSTRAINTS_UI = "constraints"; //$NON-NLS-1$

	public static final String PREF_OUTLINE_IS_ACTIVE_VIEW = "outlineActive"; //$NON-NLS-1$
	
	// Sets the default layout for the creation wizards.
	public static final String PREF_NEW_APPLICATION_LAYOUT = "newAppLayout"; //$NON-NLS-1$
	/**
	 * Defaulted to "absolute" by PreferenceInitializer.
	 */
	public static final String PREF_NEW_COMPONENT_LAYOUT = "newCompLayout"; //$NON-NLS-1$

	public static final String PREF_MARK_OCCURENCES = "markMXMLOccurences"; //$NON-NLS-1$

	// Options of the new MXML skin wizard
	public static final String PREF_NEW_MXML_SKIN_WIZARD_COPY_SKIN= "newMXMLSkinWizardCopySkin"; //$NON-NLS-1$
	public static final String PREF_NEW_MXML_SKIN_WIZARD_STRIP_AS = "newMXMLSkinWizardStripAS"; //$NON-NLS-1$
}
