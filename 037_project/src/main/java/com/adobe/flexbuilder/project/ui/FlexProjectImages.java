/*
 * Maps image keys to ImageLocator objects for the project UI's icons, so code that works through
 * IImageProvider can find bundle images by key. Each public String constant is the lookup key and,
 * except for the five project icons, also the bundle-relative path of its file. The constructor
 * resolves every constant once against the plug-in's bundle and fills fMap, and getLocator only
 * reads that map. The constructor relies on FlexBuilderProjectUI.getDefault() returning the
 * started plug-in, so instances must be created after the plug-in's start and before its stop.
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
	// List of directories for icons
	private static final String ICONS_DIRECTORY = "/icons/";
	/**
	 * Directory constants are joined by plain string concatenation, so each ends with a slash. For
	 * example "/icons/" + "project/" + "obj/" + "fb_swc_16x16.png" gives
	 * "/icons/project/obj/fb_swc_16x16.png".
	 */
	private static final String FULL_DIRECTORY = ICONS_DIRECTORY + "project/";
	private static final String WIZARD_DIRECTORY = FULL_DIRECTORY + "wizard/";
	private static final String OBJECT_DIRECTORY = FULL_DIRECTORY + "obj/";
	private static final String OVERLAY_DIRECTORY = FULL_DIRECTORY + "ovr/";
	private static final String ANE_DIRECTORY = FULL_DIRECTORY + "ane/";
	private static final String CUSTOMIZE_LAUNCH_DIR = FULL_DIRECTORY + "customizelaunch/";
	
	// List of image names
	public static final String FLEX_PROJECT = "C_FlexProject_md_trans.png";
	/**
	 * These five are bare file names, not paths; the constructor joins them to the object
	 * directory's URL. ACTIONSCRIPT_PROJECT holds the same string as FLEX_PROJECT, so both keys
	 * name one map entry and return the same locator.
	 */
	public static final String ACTIONSCRIPT_PROJECT = "C_FlexProject_md_trans.png";
	public static final String AIR_PROJECT = "C_ApolloProject_md.png";
	public static final String AIR_WIZARD_ICON_LARGE = "C_ApolloProject_48x48.png";
	public static final String LIBRARY_PROJECT = "C_LibraryProject_md_trans.png";

	/**
	 * Wizard banners sit under /icons/project/wizard/ and are resolved through create like the
	 * other path constants.
	 */
	public static final String WIZARD_NEW_FLEX_PROJECT = WIZARD_DIRECTORY + "C_NewFlexProject_64x64.png";
	public static final String WIZARD_NEW_ACTION_SCRIPT_PROJECT = WIZARD_DIRECTORY + "C_NewActnScrptProject_64x64.png";
	public static final String WIZARD_NEW_FLEX_LIBRARY_PROJECT = WIZARD_DIRECTORY + "C_NewLibraryProject_64x64.png";

	/**
	 * Keys are full bundle paths, so a lookup must pass the constant or an equal string, not just
	 * the file name.
	 */
	public static final String OBJECT_SWC = OBJECT_DIRECTORY + "fb_swc_16x16.png";
	public static final String OBJECT_SWC_SOURCE = OBJECT_DIRECTORY + "P_Attachment_Sm_N.png";
	public static final String OBJECT_LIBRARIES = OBJECT_DIRECTORY + "library_obj.gif";
	public static final String OBJECT_CLASSPATH = OBJECT_DIRECTORY + "classpath_obj.gif";
	public static final String OBJECT_CLASSES = OBJECT_DIRECTORY + "classesfolder_obj.gif";
	public static final String OBJECT_PACKAGE = OBJECT_DIRECTORY + "package_obj.gif";
	public static final String OBJECT_RESOURCES = OBJECT_DIRECTORY + "resources_obj.gif";
	public static final String ACTIONSCRIPT_APPLICATION = OBJECT_DIRECTORY + "P_RunnableAs_Sm_N.png";
	public static final String ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_MainRunnableAs_Sm_N.png";
	public static final String ACTIONSCRIPT_MODULE = OBJECT_DIRECTORY + "fb_as_module_16x16.png";
	public static final String MXML_APPLICATION = OBJECT_DIRECTORY + "fb_mxml_application_16x16.png";
	public static final String MXML_MAIN_APPLICATION = OBJECT_DIRECTORY + "fb_mxml_application_main_16x16.png";
	public static final String MXML_MODULE = OBJECT_DIRECTORY + "fb_mxml_module_16x16.png";
	public static final String SWC_LINK_TYPE = OBJECT_DIRECTORY + "P_Connect_Md_N.png";
	public static final String SWC_RSL_FAILOVER_URL = OBJECT_DIRECTORY + "P_RSL_URLFailover_Sm_N.png";
	public static final String SWC_POLICY_FILE_URL = OBJECT_DIRECTORY + "P_PolicyFile_Sm_N.png";
	public static final String SWC_AUTO_EXTRACT = OBJECT_DIRECTORY + "P_SWFAutoExtract_Sm_N.png";

	/**
	 * Overlay constants point into ovr/ while the matching _COMPLETE constants point into obj/.
	 * Both are registered separately, so a caller picks the overlay or the finished image by key.
	 */
	public static final String MXML_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_mxml_app_overlay_whiteout.png";
	public static final String MXML_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_RunnableMxml_Sm_N.png";
	public static final String MAIN_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_app_main_overlay.png";
	public static final String MXML_MAIN_APPLICATION_COMPLETE = OBJECT_DIRECTORY + "P_MainRunnableMxml_Sm_N.png";
	public static final String MXML_MODULE_OVERLAY = OVERLAY_DIRECTORY + "fb_mxml_module_overlay_whiteout.png";
	public static final String MXML_MODULE_COMPLETE = OBJECT_DIRECTORY + "P_ModuleMxml_Sm_N.png";
	public static final String AS_WORKER_OVERLAY = OVERLAY_DIRECTORY + "AS_Worker_overlay.png";
	public static final String AS_WORKER_COMPLETE = OBJECT_DIRECTORY + "AS_Worker_Complete.png";
	public static final String AS_APPLICATION_OVERLAY = OVERLAY_DIRECTORY + "fb_as_app_overlay_whiteout.png";
	public static final String AS_MODULE_OVERLAY = OVERLAY_DIRECTORY + "fb_as_module_overlay_whiteout.png";
	public static final String AS_MODULE_COMPLETE = OBJECT_DIRECTORY + "P_ModuleAs_Sm_N.png";

	public static final String OVERLAY_CLASSPATH = OVERLAY_DIRECTORY + "classpath_folder.gif";
	
	// Customize launch icons
	public static final String ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_NORMAL = CUSTOMIZE_LAUNCH_DIR + "CustomizeLaunch_ClearButton_Normal.png";
	/**
	 * The four remove-entry constants are one button's normal, down, over and disabled states,
	 * each registered as its own key.
	 */
	public static final String ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DOWN = CUSTOMIZE_LAUNCH_DIR + "CustomizeLaunch_ClearButton_Down.png";
	public static final String ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_OVER = CUSTOMIZE_LAUNCH_DIR + "CustomizeLaunch_ClearButton_Over.png";
	public static final String ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DISABLED = CUSTOMIZE_LAUNCH_DIR + "CustomizeLaunch_ClearButton_Disabled.png";
	public static final String ICON_CUSTOMIZE_LAUNCH_WARNING = CUSTOMIZE_LAUNCH_DIR + "P_Warning_14x14_N_D.png";
	
	// Tip icons
	public static final String ICON_TIP = FULL_DIRECTORY + "C_Tips_xl.png";
	public static final String ICON_TIP_MEDIUM = FULL_DIRECTORY + "C_Tips_m.png";
	
	// Theme related
	public static final String DEFAULT_THEME_PREVIEW = FULL_DIRECTORY + "default_theme_preview.png";
	
	//Icon related to ANE file, overlays and panel.
	public static final String ANE_FILE_NO_ERROR = ANE_DIRECTORY + "anefile_noerror.png";
	/**
	 * ANE status icons follow the same rule as the other path constants: key and bundle path are
	 * the same string.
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
	public static final String MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_initalizer_finalizer_packaged.png";
	/**
	 * Shares its file path with MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED, so the two keys
	 * collapse into a single map entry.
	 */
	public static final String MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_initalizer_finalizer_packaged.png";
	public static final String MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED = ANE_DIRECTORY + "ane_multipe_ane_with_same_nativelib_packaged.png";
	
	// Map containing locators
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();

	/**
	 * Creates a locator for an image in this bundle, or null if the image is not found.
	 */
	private static ImageLocator create(String filename)
	{
		// FileLocator.find looks the path up inside this plug-in's bundle and returns null when
		// there is no such entry. getDefault() must be non-null here, which holds only between the
		// plug-in's start and stop.
		URL imageUrl = FileLocator.find(FlexBuilderProjectUI.getDefault().getBundle(), new Path(filename), null);
		if (imageUrl == null) return null;

		// The locator's path argument is the bundle-relative filename itself. The project icons
		// below instead use a path built from the resolved directory URL.
		return new ImageLocator(filename, imageUrl.getProtocol(), imageUrl.getHost(), filename);
	}
	
	/**
	 * Every public image constant is put into fMap here, so getLocator never has to resolve
	 * anything lazily.
	 */
	public FlexProjectImages()
	{
		// An image that create cannot find still gets an entry, with a null value. getLocator
		// turns that into a null result, the same as for an unknown key.
		fMap.put(OBJECT_SWC, create(OBJECT_SWC));
		fMap.put(OBJECT_SWC_SOURCE, create(OBJECT_SWC_SOURCE));
		fMap.put(OBJECT_CLASSPATH, create(OBJECT_CLASSPATH));
		fMap.put(OBJECT_LIBRARIES, create(OBJECT_LIBRARIES));
		fMap.put(OBJECT_CLASSES, create(OBJECT_CLASSES));
		fMap.put(OBJECT_PACKAGE, create(OBJECT_PACKAGE));
		fMap.put(OBJECT_RESOURCES, create(OBJECT_RESOURCES));
		fMap.put(ACTIONSCRIPT_APPLICATION, create(ACTIONSCRIPT_APPLICATION));
		fMap.put(ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE, create(ACTIONSCRIPT_MAIN_APPLICATION_COMPLETE));
		fMap.put(ACTIONSCRIPT_MODULE, create(ACTIONSCRIPT_MODULE));
		
		// Registration order does not matter, since each key is distinct except for the shared
		// strings noted at their declarations.
		fMap.put(WIZARD_NEW_ACTION_SCRIPT_PROJECT, create(WIZARD_NEW_ACTION_SCRIPT_PROJECT));
		fMap.put(WIZARD_NEW_FLEX_PROJECT, create(WIZARD_NEW_FLEX_PROJECT));
		fMap.put(WIZARD_NEW_FLEX_LIBRARY_PROJECT, create(WIZARD_NEW_FLEX_LIBRARY_PROJECT));
		
		// Customize app launch icons
		fMap.put(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_NORMAL, create(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_NORMAL));
		fMap.put(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_OVER, create(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_OVER));
		fMap.put(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DOWN, create(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DOWN));
		fMap.put(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DISABLED, create(ICON_CUSTOMIZE_LAUNCH_REMOVE_ENTRY_DISABLED));
		fMap.put(ICON_CUSTOMIZE_LAUNCH_WARNING, create(ICON_CUSTOMIZE_LAUNCH_WARNING));
		
		// Tip icons
		fMap.put(ICON_TIP, create(ICON_TIP));
		fMap.put(ICON_TIP_MEDIUM, create(ICON_TIP_MEDIUM));
		
		// Overlays
		fMap.put(OVERLAY_CLASSPATH, create(OVERLAY_CLASSPATH));
		
		// Theme related
		fMap.put(DEFAULT_THEME_PREVIEW, create(DEFAULT_THEME_PREVIEW));
		
		// Application icons
		fMap.put(MAIN_APPLICATION_OVERLAY, create(MAIN_APPLICATION_OVERLAY));
		fMap.put(MXML_APPLICATION, create(MXML_APPLICATION));
		fMap.put(MXML_MAIN_APPLICATION, create(MXML_MAIN_APPLICATION));
		fMap.put(MXML_MODULE, create(MXML_MODULE));
		fMap.put(MXML_APPLICATION_OVERLAY, create(MXML_APPLICATION_OVERLAY));
		fMap.put(MXML_APPLICATION_COMPLETE, create(MXML_APPLICATION_COMPLETE));
		fMap.put(MXML_MAIN_APPLICATION_COMPLETE, create(MXML_MAIN_APPLICATION_COMPLETE));
		fMap.put(MXML_MODULE_OVERLAY, create(MXML_MODULE_OVERLAY));
		fMap.put(MXML_MODULE_COMPLETE, create(MXML_MODULE_COMPLETE));
		fMap.put(AS_WORKER_OVERLAY,  create(AS_WORKER_OVERLAY));
		fMap.put(AS_WORKER_COMPLETE,  create(AS_WORKER_COMPLETE));
		fMap.put(AS_APPLICATION_OVERLAY, create(AS_APPLICATION_OVERLAY));
		fMap.put(AS_MODULE_OVERLAY, create(AS_MODULE_OVERLAY));
		fMap.put(AS_MODULE_COMPLETE, create(AS_MODULE_COMPLETE));
		
		// SWC files related
		fMap.put(SWC_LINK_TYPE, create(SWC_LINK_TYPE));
		fMap.put(SWC_RSL_FAILOVER_URL, create(SWC_RSL_FAILOVER_URL));
		fMap.put(SWC_POLICY_FILE_URL, create(SWC_POLICY_FILE_URL));
		fMap.put(SWC_AUTO_EXTRACT, create(SWC_AUTO_EXTRACT));
		
		// ANE file related
		fMap.put(ANE_FILE_NO_ERROR, create(ANE_FILE_NO_ERROR));
		// Each ANE constant is resolved on its own, so one missing file leaves only that key null.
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
		fMap.put(ANE_MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED, create(ANE_MULIPLE_ANE_WITH_SAME_EXTENSIONID_PACKAGED));
		fMap.put(MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_INITIALIZER_PACKAGED));
		// Same key as the initializer entry above, so this put replaces it with a locator for the
		// same file.
		fMap.put(MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_FINALIZER_PACKAGED));
		fMap.put(MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED, create(MULTIPLE_ANE_WITH_SAME_NATIVE_LIB_PACKAGED));
		
		// Project icons, located relative to this bundle's object directory
		Path fileNamePath = new Path("icons/project/obj/");
		// The five project icon constants are bare file names, so the object directory is located
		// once. Each locator path is then the directory URL's path plus the file name, e.g.
		// urlPath + "C_LibraryProject_md_trans.png".
		URL dirURL = FileLocator.find(FlexBuilderProjectUI.getDefault().getBundle(), fileNamePath, null);
		// If the directory cannot be found, none of the five project keys are put, and getLocator
		// returns null for them.
		if (dirURL != null)
		{
			// Protocol and host are taken from the directory URL so each project icon locator
			// points into the same place as the directory.
			String protocol = dirURL.getProtocol();
			String host = dirURL.getHost();
			String urlPath = dirURL.getPath();
			fMap.put(FLEX_PROJECT, new ImageLocator(FLEX_PROJECT, protocol, host, urlPath + FLEX_PROJECT));
			// ACTIONSCRIPT_PROJECT equals FLEX_PROJECT, so this put replaces the previous entry
			// with an equivalent locator.
			fMap.put(ACTIONSCRIPT_PROJECT, new ImageLocator(ACTIONSCRIPT_PROJECT, protocol, host, urlPath + ACTIONSCRIPT_PROJECT));
			fMap.put(LIBRARY_PROJECT, new ImageLocator(LIBRARY_PROJECT, protocol, host, urlPath + LIBRARY_PROJECT));
			fMap.put(AIR_PROJECT, new ImageLocator(AIR_PROJECT, protocol, host, urlPath + AIR_PROJECT));
			// The large AIR wizard icon is also resolved from the object directory, not from
			// wizard/, because it goes through this same directory URL.
			fMap.put(AIR_WIZARD_ICON_LARGE, new ImageLocator(AIR_WIZARD_ICON_LARGE, protocol, host, urlPath + AIR_WIZARD_ICON_LARGE));
		}
		
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
	 */
	public ImageLocator getLocator(String imageKey) 
	{
		// fMap.get returns null both for keys never registered and for keys whose image create
		// could not find.
		Object obj = fMap.get(imageKey); 
		// instanceof is false for null, so both missing cases fall through to the null return
		// without a separate check.
		if(obj instanceof ImageLocator)
		{
			return (ImageLocator)obj;
		} 
		
		// Callers must treat null as "no image available" for this key.
		return null;
	
	}

}
