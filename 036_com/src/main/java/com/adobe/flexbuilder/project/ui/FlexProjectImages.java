/*
 * Resolves the plug-in's bundled icons into ImageLocator objects and hands them out by key. Most
 * public constants are keys that are bundle-relative paths built from the directory constants,
 * while the five project images are bare file names. The constructor calls create for each path
 * constant and stores the result, then resolves the object folder itself to build locators for the
 * project images. getLocator only reads the map, so each lookup reflects what was found at
 * construction. Construction needs the plug-in's shared instance, so FlexBuilderProjectUI must
 * have been started first.
 */
package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class FlexProjectImages implements IImageProvider
{

	/**
	 * The directory constants nest by concatenation, so OBJECT_DIRECTORY is "/icons/" + "project/"
	 * + "obj/" = "/icons/project/obj/", and every constant built on them is a path from the bundle
	 * root.
	 */
	private static final String ICONS_DIRECTORY = "/icons/"; //$NON-NLS-1$
	private static final String FULL_DIRECTORY = ICONS_DIRECTORY + "project/"; //$NON-NLS-1$
	private static final String WIZARD_DIRECTORY = FULL_DIRECTORY + "wizard/"; //$NON-NLS-1$
	private static final String OBJECT_DIRECTORY = FULL_DIRECTORY + "obj/"; //$NON-NLS-1$
	private static final String OVERLAY_DIRECTORY = FULL_DIRECTORY + "ovr/"; //$NON-NLS-1$
	private static final String ANE_DIRECTORY = FULL_DIRECTORY + "ane/"; //$NON-NLS-1$

	// Flex Project image
	public static final String FLEX_PROJECT = "C_FlexProject_md_trans.png";
	/**
	 * Holds the same file name as FLEX_PROJECT, so both constants key a single map entry.
	 */
	public static final String ACTIONSCRIPT_PROJECT = "C_FlexProject_md_trans.png";
	public static final String AIR_PROJECT = "C_ApolloProject_md.png";
	public static final String AIR_WIZARD_ICON_LARGE = "C_ApolloProject_48x48.png";;
	public static final String LIBRARY_PROJECT = "C_LibraryProject_md_trans.png";

	public static final String WIZARD_NEW_FLEX_PROJECT = WIZARD_DIRECTORY + "C_NewFlexProject_64x64.png";
	public static final String WIZARD_NEW_FLASHCATALYST_PROJECT = WIZARD_DIRECTORY + "C_NewFlashCatalystProject_64x64.png";
	public static final String WIZARD_NEW_ACTION_SCRIPT_PROJECT = WIZARD_DIRECTORY + "C_NewActnScrptProject_64x64.png";
	public static final String WIZARD_NEW_FLEX_LIBRARY_PROJECT = WIZARD_DIRECTORY + "C_NewLibraryProject_64x64.png";

	// object graphics
	public static final String OBJECT_SWC = OBJECT_DIRECTORY + "fb_swc_16x16.png"; //$NON-NLS-1$
	public static final String OBJECT_SWC_SOURCE = OBJECT_DIRECTORY + "P_Attachment_Sm_N.png"; //$NON-NLS-1$
	public static final String OBJECT_LIBRARIES = OBJECT_DIRECTORY + "library_obj.gif"; //$NON-NLS-1$
	public static final String OBJECT_CLASSPATH = OBJECT_DIRECTORY + "classpath_obj.gif"; //$NON-NLS-1$
	public static final String OBJECT_CLASSES = OBJECT_DIRECTORY + "classesfolder_obj.gif"; //$NON-NLS-1$
	public static final String OBJECT_PACKAGE = OBJECT_DIRECTORY + "package_obj.gif"; //$NON-NLS-1$
	public static final String OBJECT_RESOURCES = OBJECT_DIRECTORY + "resources_obj.gif"; //$NON-NLS-1$

	public static final String ACTIONSCRIPT_APPLICATION = OBJECT_DIRECTORY + "P_RunnableAs_Sm_N.png"; //$NON-NLS-1$
	public static final String ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_MainRunnableAs_Sm_N.png"; //$NON-NLS-1$
	public static final String ACTIONSCRIPT_MODULE = OBJECT_DIRECTORY + "fb_as_module_16x16.png"; //$NON-NLS-1$
	public static final String MXML_APPLICATION = OBJECT_DIRECTORY + "fb_mxml_application_16x16.png"; //$NON-NLS-1$
	public static final String MXML_MAIN_APPLICATION = OBJECT_DIRECTORY + "fb_mxml_application_main_16x16.png"; //$NON-NLS-1$
	public static final String MXML_MODULE = OBJECT_DIRECTORY + "fb_mxml_module_16x16.png"; //$NON-NLS-1$

	public static final String SWC_LINK_TYPE = OBJECT_DIRECTORY + "P_Connect_Md_N.png"; //$NON-NLS-1$

	// image asset properties
	public static final String SWC_RSL_FAILOVER_URL = OBJECT_DIRECTORY + "P_RSL_URLFailover_Sm_N.png"; //$NON-NLS-1$
	public static final String SWC_POLICY_FILE_URL = OBJECT_DIRECTORY + "P_PolicyFile_Sm_N.png"; //$NON-NLS-1$
	public static final String SWC_AUTO_EXTRACT = OBJECT_DIRECTORY + "P_SWFAutoExtract_Sm_N.png"; //$NON-NLS-1$

	// overlay graphics
	public static final String MXML_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_mxml_app_overlay_whiteout.png"; //$NON-NLS-1$
	/**
	 * Although grouped with the overlays, the *_COMPLETE images resolve under the object
	 * directory, not the overlay directory.
	 */
	public static final String MXML_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_RunnableMxml_Sm_N.png"; //$NON-NLS-1$
	public static final String MAIN_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_app_main_overlay.png"; //$NON-NLS-1$
	public static final String MXML_MAIN_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_MainRunnableMxml_Sm_N.png"; //$NON-NLS-1$
	public static final String MXML_MODULE_OVERLAY = OVERLAY_DIRECTORY + "fb_mxml_module_overlay_whiteout.png"; //$NON-NLS-1$
	public static final String MXML_MODULE_COMPLETE = OBJECT_DIRECTORY + "P_ModuleMxml_Sm_N.png"; //$NON-NLS-1$
	public static final String AS_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_as_app_overlay_whiteout.png"; //$NON-NLS-1$
	public static final String AS_MODULE_OVERLAY = OVERLAY_DIRECTORY + "fb_as_module_overlay_whiteout.png"; //$NON-NLS-1$
	public static final String AS_MODULE_COMPLETE = OBJECT_DIRECTORY + "P_ModuleAs_Sm_N.png"; //$NON-NLS-1$

	public static final String OVERLAY_CLASSPATH = OVERLAY_DIRECTORY + "classpath_folder.gif"; //$NON-NLS-1$

	// tips image
	public static final String ICON_TIP = FULL_DIRECTORY + "C_Tips_xl.png"; //$NON-NLS-1$
	/**
	 * The tip images sit directly in "/icons/project/", outside any subdirectory.
	 */
	public static final String ICON_TIP_MEDIUM = FULL_DIRECTORY + "C_Tips_m.png"; //$NON-NLS-1$

	public static final String DEFAULT_THEME_PREVIEW = FULL_DIRECTORY + "default_theme_preview.png";

	// AIR-related
	public static final String ANE_FILE_NO_ERROR = ANE_DIRECTORY + "anefile_noerror.png";
	/**
	 * Each ANE key resolves under "/icons/project/ane/", for example this one to
	 * "/icons/project/ane/anefile_error.png".
	 */
	public static final String ANE_FILE_ERROR = ANE_DIRECTORY + "anefile_error.png";
	public static final String ANE_GENERAL_ERROR = ANE_DIRECTORY + "anefile_general_error.png";
	public static final String ANE_RUNTIME_VERSION_ERROR = ANE_DIRECTORY + "anefile_runtime_version_error.png";
	public static final String ANE_TARGET_ERROR = ANE_DIRECTORY + "anefile_target_error.png";
	public static final String ANE_SIGNING_ERROR = ANE_DIRECTORY + "anefile_signing_error.png";
	public static final String ANE_APPXML_ENRTY_MISSING_ERROR = ANE_DIRECTORY + "anefile_appXML_entryMissing_error.png";
	public static final String ANE_EMPTY_IMAGE = ANE_DIRECTORY + "anetemp_empty_image.png";
	public static final String ANE_APP_USAGE_USED = ANE_DIRECTORY + "ane_usage_in_application_used.png";
	public static final String ANE_APP_USAGE_NOT_USED = ANE_DIRECTORY + "ane_usage_in_application_not_used.png";
	public static final String ANE_APP_USAGE_NOT_SURE = ANE_DIRECTORY + "ane_usage_in_application_not_sure.png";
	public static final String ANE_ADL_LAUNCH_SUPPORTED = ANE_DIRECTORY + "ane_adl_lauch_not_supported.png";
	public static final String ANE_MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_id_packaged.png";
	/**
	 * This and the finalizer constant below name the same file, so they are one map key with one
	 * locator.
	 */
	public static final String MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_initalizer_finalizer_packaged.png";
	public static final String MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_initalizer_finalizer_packaged.png";
	public static final String MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_nativelib_packaged.png";
	/**
	 * Maps each key to its locator; a value can be null when its path was not found in the bundle,
	 * and constants that hold the same string share one entry.
	 */
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();

	/**
	 * Create the image locator for the image that is stored in the given path, or null if not found.
	 * 
	 * @param name
	 *            the path to the image in the plug-in
	 * @return An image locator for the image, or null if not found.
	 */
	private static ImageLocator create(String name)
	{
		// Looks the path up in the plug-in's bundle with no substitution map; FileLocator.find
		// returns null when no such entry exists, and getDefault() must already have been set by
		// the plug-in's start.
		URL url = FileLocator.find(FlexBuilderProjectUI.getDefault().getBundle(), new Path(name), null);
		// The requested name serves as both the id and the path of the locator, so the path keeps
		// the leading slash of the directory constants; only the protocol and host come from the
		// found URL.
		return url == null ? null : new ImageLocator(name, url.getProtocol(), url.getHost(), name);
	}

	/**
	 * Seeds the map with locators for the images of this plug-in, keyed by their paths or file names.
	 */
	public FlexProjectImages()
	{
		// object images
		fMap.put(OBJECT_SWC, create(OBJECT_SWC));
		// Each put stores create's result even when it is null, so a missing icon becomes a
		// present key with a null value rather than an absent key.
		fMap.put(OBJECT_SWC_SOURCE, create(OBJECT_SWC_SOURCE));

		fMap.put(OBJECT_CLASSPATH, create(OBJECT_CLASSPATH));
		fMap.put(OBJECT_LIBRARIES, create(OBJECT_LIBRARIES));
		fMap.put(OBJECT_CLASSES, create(OBJECT_CLASSES));
		fMap.put(OBJECT_PACKAGE, create(OBJECT_PACKAGE));
		fMap.put(OBJECT_RESOURCES, create(OBJECT_RESOURCES));

		fMap.put(ACTIONSCRIPT_APPLICATION, create(ACTIONSCRIPT_APPLICATION));
		fMap.put(ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE, create(ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE));
		fMap.put(ACTIONSCRIPT_MODULE, create(ACTIONSCRIPT_MODULE));

		fMap.put(WIZARD_NEW_ACTION_SCRIPT_PROJECT, create(WIZARD_NEW_ACTION_SCRIPT_PROJECT));
		fMap.put(WIZARD_NEW_FLEX_PROJECT, create(WIZARD_NEW_FLEX_PROJECT));
		fMap.put(WIZARD_NEW_FLASHCATALYST_PROJECT, create(WIZARD_NEW_FLASHCATALYST_PROJECT));
		fMap.put(WIZARD_NEW_FLEX_LIBRARY_PROJECT, create(WIZARD_NEW_FLEX_LIBRARY_PROJECT));

		fMap.put(ICON_TIP, create(ICON_TIP));
		fMap.put(ICON_TIP_MEDIUM, create(ICON_TIP_MEDIUM));
		fMap.put(OVERLAY_CLASSPATH, create(OVERLAY_CLASSPATH));

		fMap.put(DEFAULT_THEME_PREVIEW, create(DEFAULT_THEME_PREVIEW));

		// MXML Overlays
		fMap.put(MAIN_APPLICATION_OVERLAY, create(MAIN_APPLICATION_OVERLAY));
		fMap.put(MXML_APPLICATION, create(MXML_APPLICATION));
		fMap.put(MXML_MAIN_APPLICATION, create(MXML_MAIN_APPLICATION));
		fMap.put(MXML_MODULE, create(MXML_MODULE));
		fMap.put(MXML_APPLICATION_OVERLAY, create(MXML_APPLICATION_OVERLAY));
		fMap.put(MXML_APPLICATION_COMPLETE, create(MXML_APPLICATION_COMPLETE));
		fMap.put(MXML_MAIN_APPLICATION_COMPLETE, create(MXML_MAIN_APPLICATION_COMPLETE));
		fMap.put(MXML_MODULE_OVERLAY, create(MXML_MODULE_OVERLAY));
		fMap.put(MXML_MODULE_COMPLETE, create(MXML_MODULE_COMPLETE));

		// AS Overlays
		fMap.put(AS_APPLICATION_OVERLAY, create(AS_APPLICATION_OVERLAY));
		fMap.put(AS_MODULE_OVERLAY, create(AS_MODULE_OVERLAY));
		fMap.put(AS_MODULE_COMPLETE, create(AS_MODULE_COMPLETE));

		// SWC Properties
		fMap.put(SWC_LINK_TYPE, create(SWC_LINK_TYPE));
		fMap.put(SWC_RSL_FAILOVER_URL, create(SWC_RSL_FAILOVER_URL));
		fMap.put(SWC_POLICY_FILE_URL, create(SWC_POLICY_FILE_URL));
		fMap.put(SWC_AUTO_EXTRACT, create(SWC_AUTO_EXTRACT));

		//AIR related
		fMap.put(ANE_FILE_NO_ERROR, create(ANE_FILE_NO_ERROR));
		// Every create call does its own bundle lookup, and a new constant only gets a locator
		// once a matching put is added here; a constant with no put makes getLocator return null.
		fMap.put(ANE_FILE_ERROR, create(ANE_FILE_ERROR));
		fMap.put(ANE_GENERAL_ERROR, create(ANE_GENERAL_ERROR));
		fMap.put(ANE_RUNTIME_VERSION_ERROR, create(ANE_RUNTIME_VERSION_ERROR));
		fMap.put(ANE_TARGET_ERROR, create(ANE_TARGET_ERROR));
		fMap.put(ANE_SIGNING_ERROR, create(ANE_SIGNING_ERROR));
		fMap.put(ANE_APPXML_ENRTY_MISSING_ERROR, create(ANE_APPXML_ENRTY_MISSING_ERROR));
		fMap.put(ANE_EMPTY_IMAGE, create(ANE_EMPTY_IMAGE));
		fMap.put(ANE_APP_USAGE_USED, create(ANE_APP_USAGE_USED));
		fMap.put(ANE_APP_USAGE_NOT_USED, create(ANE_APP_USAGE_NOT_USED));
		fMap.put(ANE_APP_USAGE_NOT_SURE, create(ANE_APP_USAGE_NOT_SURE));
		fMap.put(ANE_ADL_LAUNCH_SUPPORTED, create(ANE_ADL_LAUNCH_SUPPORTED));
		fMap.put(ANE_MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED,
				create(ANE_MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED));
		// Together with the next line this writes one key twice, since both constants hold the
		// same path; the second create result replaces the first.
		fMap.put(MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED));
		fMap.put(MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED));
		fMap.put(MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED));

		// project images are located relative to the object directory
		Path baseObjPath = new Path("icons/project/obj/"); //$NON-NLS-1$
		// The project images are not looked up one by one; only the folder "icons/project/obj/" is
		// located, the same folder as OBJECT_DIRECTORY without the leading slash.
		URL url = FileLocator.find(FlexBuilderProjectUI.getDefault().getBundle(), baseObjPath, null);
		// If the folder is not found, none of the five project keys is added, so getLocator
		// returns null for each of them.
		if (url != null)
		{
			String protocol = url.getProtocol();
			String host = url.getHost();
			// Each project locator's path is this folder path followed directly by the bare file
			// name, with no separator added between them.
			String sourcePath = url.getPath();
			// Keys here are bare file names, not paths, so callers must pass FLEX_PROJECT itself
			// rather than a path to the same file; unlike entries made by create, the file is not
			// checked to exist.
			fMap.put(FLEX_PROJECT, new ImageLocator(FLEX_PROJECT, protocol, host, sourcePath + FLEX_PROJECT));
			// This put overwrites the entry from the line above, since both keys are the same
			// string.
			fMap.put(ACTIONSCRIPT_PROJECT, new ImageLocator(ACTIONSCRIPT_PROJECT, protocol, host, sourcePath + ACTIONSCRIPT_PROJECT));
			fMap.put(LIBRARY_PROJECT, new ImageLocator(LIBRARY_PROJECT, protocol, host, sourcePath + LIBRARY_PROJECT));
			fMap.put(AIR_PROJECT, new ImageLocator(AIR_PROJECT, protocol, host, sourcePath + AIR_PROJECT));
			// The large wizard icon is resolved from the object folder too, though
			// WIZARD_DIRECTORY holds the other wizard images.
			fMap.put(AIR_WIZARD_ICON_LARGE, new ImageLocator(AIR_WIZARD_ICON_LARGE, protocol, host, sourcePath + AIR_WIZARD_ICON_LARGE));
		}
	}

	/**
	 * Returns null both for keys never registered and for keys whose image was not found, so
	 * callers must handle null.
	 */
	public ImageLocator getLocator(String key)
	{
		Object obj = fMap.get(key);
		// The instanceof test is false for a null value, so a null entry yields null without a
		// cast.
		return obj instanceof ImageLocator ? (ImageLocator) obj : null;
	}
}
