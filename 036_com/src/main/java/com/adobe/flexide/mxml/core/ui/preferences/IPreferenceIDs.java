/*
 * Declares the string keys under which MXML editor settings are kept in a preference store. Code
 * elsewhere in this document reads and writes values by these keys, for example the format
 * provider with the MXML core plugin's store.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

/**
 * Preference pages ids
 */

public interface IPreferenceIDs
{
	public static final String PREF_XML_ATTR_INSERT = "xmlAttrInsert"; //$NON-NLS-1$
	
	public static final String PREF_INSERT_CDATA = "insertCdata"; //$NON-NLS-1$
	
	public static final String PREF_INSERT_NAMESPACE = "insertNamespaces"; //$NON-NLS-1$
	
	public static final String PREF_ADD_CLOSE_TAG = "insertClose"; //$NON-NLS-1$
	
	public static final String PREF_ADD_NL_FOR_CLOSE = "insertNL"; //$NON-NLS-1$
	
	public static final String PREF_INSERT_CDATA_EVENT = "insertCdataEvent"; //$NON-NLS-1$
	
	public static final String PREF_CA_AUTO_ADD_QUOTE = "caAutoQuote"; //$NON-NLS-1$
	
	public static final String PREF_INSERT_CDATA_FOR_HTMLTEXT = "cdataHTMLText"; //$NON-NLS-1$
	
	public static final String PREF_MARK_OCCURENCES = "markMXMLOccurences"; //$NON-NLS-1$
	
	public static final String PREF_STATE_OVERLAY_KEY = "stateStylePref"; //$NON-NLS-1$
	
	/**
	 * Joins the plugin id prefix and PREF_STATE_OVERLAY_KEY into one compile-time constant,
	 * "com.adobe.flexide.mxml.core.stateStylePref". Renaming the overlay key also changes this
	 * key.
	 */
	public static final String THEME_INACTIVE_STATE_COLOR = "com.adobe.flexide.mxml.core" + "." + PREF_STATE_OVERLAY_KEY; //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final String PREF_INACTIVE_STATE_COLOR = "stateColor"; //$NON-NLS-1$
	
	public static final String PREF_INDENT_ALIGN_ATTRIBUTES = "mxmlAlignAttributes"; //$NON-NLS-1$
		
	public static final String PREF_INDENT_INDENT_CDATA = "mxmlIndentCdata"; //$NON-NLS-1$

	public static final String PREF_SNAPPING_ENALBED = "snapping"; //$NON-NLS-1$
	
	public static final String PREF_MXML_POTENTIAL_MATCH = "mxmlPotentialMatch"; //$NON-NLS-1$
	
	public static final String PREF_GROUP_ATTRIBUTES_BY_STATE = "groupAttributesByState"; //$NON-NLS-1$
	
	/**
	 * The value is a single string of attribute names joined by commas with no spaces.
	 * MXMLAttributeOrderPreferenceUtil builds and splits it in that form, so an attribute name
	 * must not itself contain a comma.
	 */
	public static final String PREF_MXML_ATTRIBUTE_ORDER = "mxmlAttributeOrder"; //$NON-NLS-1$
	
	public static final String PREF_KEEP_MXML_ATTRIBUTES_ORGANIZED = "mxmlKeepAttributeValuesOrganized"; //$NON-NLS-1$

}
