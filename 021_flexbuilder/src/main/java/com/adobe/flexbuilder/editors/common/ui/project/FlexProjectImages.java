/*
 * Builds, once per instance, a lookup from fixed plug-in-relative icon paths to ImageLocator
 * objects and hands them out through the IImageProvider method getLocator. The public path
 * constants double as the lookup keys, so a caller passes a constant such as OBJECT_SWC and gets a
 * locator for that same file. The constructor resolves each path against the plug-in through
 * create and stores the result, which is null when the file is absent. getLocator turns both
 * unknown keys and those null entries into a null return.
 */
package com.adobe.flexbuilder.editors.common.ui.project;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Path;

/**
 *  The FlexProjectImages class provides global ImageLocaters as place holders
 *  for where images are needed in the UI.
 *
**/
public class FlexProjectImages implements IImageProvider
{
	// directories
	private static final String ICONS_DIRECTORY     = "/icons/";
	private static final String FULL_DIRECTORY      = "/icons/project/";
	private static final String WIZARD_DIRECTORY    = "/icons/project/wizard/";
	/**
	 * Each prefix ends with a slash so an image constant is a plain concatenation:
	 * OBJECT_DIRECTORY plus "swc_obj.gif" gives "/icons/project/obj/swc_obj.gif".
	 */
	private static final String OBJECT_DIRECTORY    = "/icons/project/obj/";
	private static final String OVERLAY_DIRECTORY   = "/icons/project/ovr/";

	// full color images
	public static final String WIZARD_NEW_FLEX_PROJECT      = WIZARD_DIRECTORY + "C_NewFlexProject_48x48.png";
	public static final String WIZARD_NEW_ACTION_SCRIPT_PROJECT      = WIZARD_DIRECTORY + "C_NewActnScrptProject_48x48.png";
	public static final String WIZARD_NEW_FLEX_LIBRARY_PROJECT   = WIZARD_DIRECTORY + "C_NewLibraryProject_48x48.png";

	// object images
	public static final String OBJECT_SWC                 	= OBJECT_DIRECTORY + "swc_obj.gif";
	public static final String OBJECT_SWC_SOURCE            = OBJECT_DIRECTORY + "swc_source_obj.gif";
	public static final String OBJECT_LIBRARIES             = OBJECT_DIRECTORY + "library_obj.gif";
	public static final String OBJECT_CLASSPATH             = OBJECT_DIRECTORY + "classpath_obj.gif";
	public static final String OBJECT_CLASSES               = OBJECT_DIRECTORY + "classesfolder_obj.gif";
	public static final String OBJECT_PACKAGE               = OBJECT_DIRECTORY + "package_obj.gif";
	public static final String OBJECT_RESOURCES             = OBJECT_DIRECTORY + "resources_obj.gif";
	public static final String OVERLAY_APPLICATION          = OVERLAY_DIRECTORY + "C_ApplicationRun_7x8.gif";
	public static final String OVERLAY_MAIN_APPLICATION     = OVERLAY_DIRECTORY + "C_ApplicationDefault_7x8.gif";
	public static final String ACTIONSCRIPT_APPLICATION     = OBJECT_DIRECTORY + "C_ActionScriptApp_md.png";
	public static final String ACTIONSCRIPT_MAIN_APPLICATION = OBJECT_DIRECTORY + "C_ActionScriptMainApp_md.png";
	public static final String MXML_APPLICATION             = OBJECT_DIRECTORY + "C_MXMLApp_md.png";
	public static final String MXML_MAIN_APPLICATION        = OBJECT_DIRECTORY + "C_MXMLMainApp_md.png";

	public static final String OVERLAY_CLASSPATH            = OVERLAY_DIRECTORY + "classpath_folder.gif";

	// utility images
	public static final String ICON_TIP                   	= FULL_DIRECTORY + "C_Tips_xl.png";

	/**
	 * Keys are the path constants below; each value is an ImageLocator, or null when that image
	 * could not be found.
	 */
	private HashMap fMap = new HashMap();

	/**
	 * Resolves the path through the plug-in's find, which yields null when no such file is found.
	 * The ImageLocator receives the path string as both its first and last argument, plus only the
	 * protocol and host of the found URL.
	 */
	private static ImageLocator create( String name )
	{
		URL url = CommonPlugin.getDefault().find( new Path(name) );
		return url == null ? null : new ImageLocator(name, url.getProtocol(), url.getHost(), name);
	}

	/**
	 * Every locater is built once, here. Adding an image needs both a new constant and a matching
	 * put below. Otherwise getLocator returns null for it.
	 */
	public FlexProjectImages()
	{
		// Each key is paired with a locator created from that same constant, so the map key and
		// the resolved path always match.
		fMap.put( OBJECT_SWC			, create(OBJECT_SWC) );
		fMap.put( OBJECT_SWC_SOURCE 	, create(OBJECT_SWC_SOURCE) );
		fMap.put( OBJECT_CLASSPATH  	, create(OBJECT_CLASSPATH) );
		fMap.put( OBJECT_LIBRARIES  	, create(OBJECT_LIBRARIES) );
		fMap.put( OBJECT_CLASSES		, create(OBJECT_CLASSES) );
		fMap.put( OBJECT_PACKAGE		, create(OBJECT_PACKAGE) );
		fMap.put( OBJECT_RESOURCES		, create(OBJECT_RESOURCES) );

		fMap.put( OVERLAY_APPLICATION	, create(OVERLAY_APPLICATION) );
		fMap.put( OVERLAY_CLASSPATH		, create(OVERLAY_CLASSPATH) );

		fMap.put( OVERLAY_MAIN_APPLICATION, create(OVERLAY_MAIN_APPLICATION) );
		fMap.put( ACTIONSCRIPT_APPLICATION, create(ACTIONSCRIPT_APPLICATION) );
		fMap.put( ACTIONSCRIPT_MAIN_APPLICATION, create(ACTIONSCRIPT_MAIN_APPLICATION) );
		fMap.put( MXML_APPLICATION      , create(MXML_APPLICATION) );
		fMap.put( MXML_MAIN_APPLICATION , create(MXML_MAIN_APPLICATION) );

		fMap.put( WIZARD_NEW_ACTION_SCRIPT_PROJECT	, create(WIZARD_NEW_ACTION_SCRIPT_PROJECT) );
		fMap.put( WIZARD_NEW_FLEX_PROJECT	, create(WIZARD_NEW_FLEX_PROJECT) );
		fMap.put( WIZARD_NEW_FLEX_LIBRARY_PROJECT	, create(WIZARD_NEW_FLEX_LIBRARY_PROJECT) );

		// ICON_TIP resolves under FULL_DIRECTORY, not the wizard or object folders.
		fMap.put( ICON_TIP              , create(ICON_TIP) );
	}

	/**
	 * Returns null for a key that was never put and also for an image whose lookup in create
	 * failed, since instanceof is false for a null value, so callers must handle null. The raw
	 * HashMap yields Object, hence the check before the cast.
	 */
	public ImageLocator getLocator(String key)
	{
		Object object = fMap.get(key);
		
		if (object instanceof ImageLocator)
		{
			return (ImageLocator) object;
		}

		return null;
	}
}
