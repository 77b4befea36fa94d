/*
 * Preference keys for the variable views. The shown code reads
 * DISPLAY_QUALIFIED_NAMES_PREFERENCE_KEY in FlexValuesAtLevel, GROUP_INHERITED_MEMBERS in the
 * content provider and SHOW_CONSTANTS_PREFERENCE_KEY in ShowConstantsAction.
 */
package com.adobe.flexbuilder.debug.ui.variables;

public interface IVariableDisplayConstants
{	
	public final static String SHOW_CONSTANTS_PREFERENCE_KEY = 
						"com.adobe.flexbuilder.debug.ui.variableFiltering.showConstants";  
	
	public final static String DISPLAY_QUALIFIED_NAMES_PREFERENCE_KEY = 
						"com.adobe.flexbuilder.debug.ui.variableFiltering.showQualifiedNames";  
		
	public final static String SHOW_STATIC_VARIABLES_PREFERENCE_KEY = 
						"com.adobe.flexbuilder.debug.ui.variableFiltering.showStaticVariables";  
	

	
	public final static String SHOW_INACCESSIBLE_MEMBERS_PREFERENCE_KEY = 
						"com.adobe.flexbuilder.debug.ui.variableFiltering.showInaccessibleMembers";  
	
	public static final String DISPLAY_HEX = 
									"com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex";

	
	public static final String ALWAYS_SHOW_MXINTERNAL =
								"com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal";
	
	/**
	 * Unlike the other keys, this one has no variableFiltering segment, so its full string must be
	 * matched exactly wherever it is stored.
	 */
	public final static String GROUP_INHERITED_MEMBERS =
						"com.adobe.flexbuilder.debug.ui.groupInheritedMembers";
	
}
