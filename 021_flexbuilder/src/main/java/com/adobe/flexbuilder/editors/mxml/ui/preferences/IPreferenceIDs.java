package com.adobe.flexbuilder.editors.mxml.ui.preferences;

/**
 * Keys into the MXML plugin's preference store. The string values are what gets persisted, so
 * changing one orphans any setting users already saved under it. PreferenceInitializer sets the
 * defaults, and every key read elsewhere should have a default there.
 */
public interface IPreferenceIDs {

    // Auto show views
    public static final String PREF_AUTOSWITCH_VIEWS = "autoswitchViews"; //$NON-NLS-1$
    
	// Enable snapping
	public static final String PREF_SNAPPING = "snapping"; //$NON-NLS-1$

    // Insert attribute at cursor position
    public static final String PREF_XML_ATTR_INSERT = "xmlAttrInsert"; //$NON-NLS-1$

    // Automatically add CDATA
    public static final String PREF_INSERT_CDATA = "insertCdata"; //$NON-NLS-1$

    // Enable automatically added closing tag
    public static final String PREF_ADD_CLOSE_TAG = "insertClose"; //$NON-NLS-1$
    
    // Add a newline when closing tag is automatically added
    public static final String PREF_ADD_NL_FOR_CLOSE = "insertNL"; //$NON-NLS-1$
    
    // Should the Outline view be the active view?  "false" means leave the MXML editor as the active view
    public static final String PREF_OUTLINE_IS_ACTIVE_VIEW = "outlineActive"; //$NON-NLS-1$

    // Automatically add CDATA for event handler
    public static final String PREF_INSERT_CDATA_EVENT = "insertCdataEvent"; //$NON-NLS-1$

    // Automatically add quote after "
    public static final String PREF_CA_AUTO_ADD_QUOTE = "caAutoQuote"; //$NON-NLS-1$

    // New application MXML layout preference
    public static final String PREF_NEW_APPLICATION_LAYOUT = "newAppLayout"; //$NON-NLS-1$

    // New component MXML layout preference
    public static final String PREF_NEW_COMPONENT_LAYOUT = "newCompLayout"; //$NON-NLS-1$

	// Render skins when opening in design view
	public static final String PREF_RENDER_SKINS_ON_OPEN = "renderSkinsOnOpen"; //$NON-NLS-1$
	
	// Collapse data-bindings
	public static final String PREF_COLLAPSE_DATA_BINDINGS = "collapseDataBindings"; //$NON-NLS-1$

	// Automatically add CDATA to htmlText=""
    public static final String PREF_INSERT_CDATA_FOR_HTMLTEXT = "cdataHTMLText"; //$NON-NLS-1$

	// Rename matching references when an id is changed in the Properties view
	public static final String PREF_REFACTOR_PI_IDS = "refactorPIIds"; //$NON-NLS-1$
}
