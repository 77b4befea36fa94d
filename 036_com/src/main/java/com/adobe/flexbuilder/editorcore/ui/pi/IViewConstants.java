/*
 * Collects string constants shared by the property inspector views: the identifiers of the two
 * columns, the display names of the standard categories, and the keys for stored dialog settings.
 * Interface fields are implicitly public, static and final, so other classes can read them
 * directly or by implementing the interface.
 */
package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.GridMessages;

public interface IViewConstants 
{
    // Column identifiers
	String column_name = "name"; //$NON-NLS-1$
	String column_value = "value"; //$NON-NLS-1$
	
    ////////////////////////////
    // Standard category names
    ////////////////////////////
	String cat_Common               = GridMessages.getString("Components.Common"); //$NON-NLS-1$
	/**
	 * Each of these names is computed by a GridMessages lookup when the interface is first
	 * initialised. Unlike the literal strings, they are not compile-time constants, so their
	 * values are not copied into classes that use them.
	 */
	String cat_Data                 = GridMessages.getString("Components.Data"); //$NON-NLS-1$
	String cat_Effects              = GridMessages.getString("Components.Effects"); //$NON-NLS-1$
	String cat_Events               = GridMessages.getString("Components.Events"); //$NON-NLS-1$
	String cat_Constraints			= GridMessages.getString("Components.Constraints"); //$NON-NLS-1$
	String cat_Size                 = GridMessages.getString("Components.Size"); //$NON-NLS-1$
	String cat_Styles               = GridMessages.getString("Components.Styles"); //$NON-NLS-1$
	String cat_Layout               = GridMessages.getString("Components.Layout"); //$NON-NLS-1$
	String cat_Uncategorized        = GridMessages.getString("Components.Uncategorized"); //$NON-NLS-1$
	
    ////////////////////////////
    // Settings keys
    ////////////////////////////
	String setting_ViewOption       = "ViewOption"; //$NON-NLS-1$
	/**
	 * These keys are fixed literals, unlike the category names, so they are the same whatever
	 * GridMessages returns.
	 */
	String setting_CategoryNames    = "CategoryNames"; //$NON-NLS-1$
	String setting_CategoryExpanded = "CategoryExpanded"; //$NON-NLS-1$
	String setting_AlphaCol0Width   = "AlphaCol0Width"; //$NON-NLS-1$
	String setting_AlphaCol1Width   = "AlphaCol1Width"; //$NON-NLS-1$
	String setting_AlphaTopIndex    = "AlphaTopIndex"; //$NON-NLS-1$
}
