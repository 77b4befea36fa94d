/*
 * Filter patterns, localized titles and preference ids for the package explorer filters. Each
 * preference id is a TYPE_ constant from IFlexPackageExplorerViewerFilter followed by a pattern or
 * title, so ids stay distinct across filter kinds.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;

/**
 * Filter configuration constant
 *
 */
public interface IFlexPackageExplorerFilterConstants {
	
	//String filter definitions
	String FILTER_DOT_STAR = ".*"; //$NON-NLS-1$
	/**
	 * Names of the project description files, taken from the project model classes so these
	 * patterns follow those classes' file names.
	 */
	String FILTER_AS_PROPERTIES = ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString();
	String FILTER_FLEX_PROPERTIES = FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString();
	String FILTER_FLEXLIB_PROPERTIES = FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString();
	String FILTER_DOT_SETTINGS = ".settings"; //$NON-NLS-1$
	String FILTER_DOT_PROJECT = ".project"; //$NON-NLS-1$
	String FILTER_DOT_DS_STORE = ".DS_Store"; //$NON-NLS-1$
	
	//Filter title
	String FILTER_TEXT_DOT_STAR = Messages.format("FlexPackageExplorerFilterPreferenceManager.dotStar", FILTER_DOT_STAR);
	/**
	 * Localized title; it also forms PREF_EXCLUDED_CLASSES below.
	 */
	String FILTER_TEXT_EXCLUDED_CLASSES = Messages.getString("FlexPackageExplorerFilterPreferenceManager.excludedClasses");
	
	//Preference ids
	String PREF_EXCLUDED_CLASSES = IFlexPackageExplorerViewerFilter.TYPE_SPECIAL_FILTER + FILTER_TEXT_EXCLUDED_CLASSES;
	/**
	 * Pattern ids join the type and the raw pattern, e.g. PREF_DOT_PROJECT gives
	 * "PATTERN_FILTER.project".
	 */
	String PREF_DOT_DS_STORE = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_DOT_DS_STORE;
	String PREF_DOT_SETTINGS = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_DOT_SETTINGS;
	String PREF_DOT_PROJECT = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_DOT_PROJECT;
	String PREF_FML_FOLDER = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + ".model"; //$NON-NLS-1$
	String PREF_DOT_FXP_PROPERTIES = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + ".fxpProperties"; //$NON-NLS-1$
	String PREF_DOT_FLEXLIB_PROPERTIES = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_FLEXLIB_PROPERTIES;
	String PREF_DOT_FLEX_PROPERTIES = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_FLEX_PROPERTIES;
	String PREF_DOT_AS_PROPERTIES = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_AS_PROPERTIES;
	/**
	 * Unlike the other pattern ids this one uses the localized title rather than FILTER_DOT_STAR,
	 * so its value changes with the message bundle.
	 */
	String PREF_DOT_STAR = IFlexPackageExplorerViewerFilter.TYPE_PATTERN_FILTER + FILTER_TEXT_DOT_STAR;
}
