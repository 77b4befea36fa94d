/*
 * Constants for FXP project archives: the MIME type and marker file names, extensions and file
 * filters, working folder names, files left out of an archive, and the names of tools that author
 * an FXP.
 */
package com.adobe.flexbuilder.project.fxp;

import org.eclipse.core.resources.ResourcesPlugin;

public interface IFXPConstants {

	String PATENT_MARKING = "AdobePatentID = \"B896\"";

	String[] IGNORED_FILES = new String[]{
		".svn",
		".DS_Store",
		"CVS"
	};

	String MIMETYPE = "application/vnd.adobe.fxp";

	String MIMETYPE_FILE = "mimetype";

	String FXP_PROPERTIES_FILE = ".fxpProperties";

	String FXP_CHANGES_FILE = ".fxpChanges";

	String FXP_EXTENSION = ".fxp";

	String FXP_LIBRARY_PROJECT_EXTENSION = ".fxpl";

	String FXP_LIBRARY_PROJECT_EXTENSION_NO_DOT = "fxpl";

	/**
	 * One filter entry whose patterns are joined by semicolons, so all three extensions are
	 * offered together.
	 */
	String[] FXP_EXTENSION_FILTER = new String[]{ "*.fxp;*.fxpl;*.zip" };

	String[] FXP_ONLY_EXTENSION_FILTER = new String[]{ "*.fxp;*.fxpl" };

	String[] FXP_LIBRARY_FILTER = new String[] { "*.fxpl" };

	String[] FXP_NON_LIBRARY_FILTER = new String[] { "*.fxp" };

	String FXP_UNRESOLVED = "/.fxpUnresolved/";

	String TEMP_MERGE_DIR = "/.merge/";

	String SRC_DIR = "/linked-src/";

	String SWC_DIR = "/linked-swc/";

	/**
	 * Computed when the interface is first initialized, from the workspace root's location, so the
	 * workspace must be available by then.
	 */
	String TEMP_DIR = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString() + "/.fxpTemp/";

	String EMPTY_DIR_FILE = ".emptyDir";

	String SDK_PLACE_HOLDER = "sdkPlaceHolder";

	// The names of the authors of the fxp.
	String AUTHOR_IN_DESIGN = "InDesign";
	String AUTHOR_FLEX_BUILDER = "Flex Builder";
	String AUTHOR_CATALYST = "Catalyst";
}
