package com.adobe.flexbuilder.editors.mxml.ui.preferences;

/**
 * Interface to hold short constants for use in configuring preferences.
 * 
 */
public interface IPreferenceIDs {
	
	/**
	 * These strings are the keys under which values are saved. Renaming one means values already
	 * saved under the old key are no longer read. Interface fields are implicitly static.
	 */
	public final String PREF_SNAPPING = "snapping"; //$NON-NLS-1$
	public final String PREF_CONSTRAINTS_UI = "constraints"; //$NON-NLS-1$
	public final String PREF_XML_ATTR_INSERT = "xmlAttrInsert"; //$NON-NLS-1$
	public final String PREF_INSERT_CDATA = "insertCdata"; //$NON-NLS-1$
	public final String PREF_ADD_CLOSE_TAG = "insertClose"; //$NON-NLS-1$
	public final String PREF_ADD_NL_FOR_CLOSE = "insertNL"; //$NON-NLS-1$
	public final String PREF_OUTLINE_IS_ACTIVE_VIEW = "outlineActive";
	// Insert a CDATA section by default as a child of events
	public final String PREF_INSERT_CDATA_EVENT = "insertCdataEvent";
	public final String PREF_CA_AUTO_ADD_QUOTE = "caAutoQuote"; //$NON-NLS-1$
	
	public final String PREF_NEW_APPLICATION_LAYOUT = "newAppLayout"; //$NON-NLS-1$
	public final String PREF_NEW_COMPONENT_LAYOUT = "newCompLayout"; //$NON-NLS-1$
	public final String PREF_COLLAPSE_DATA_BINDINGS = "collapseDataBindings"; //$NON-NLS-1$
	public final String PREF_INSERT_CDATA_FOR_HTMLTEXT = "cdataHTMLText"; //$NON-NLS-1$
	public final String PREF_MARK_OCCURENCES = "markMXMLOccurences"; //$NON-NLS-1$
	public final String PREF_REFACTOR_PI_IDS = "refactorPIIds"; //$NON-NLS-1$
	
}
