/*
 * Maps fixed string keys to ImageLocator entries that point at icon files inside the DerivedPlugin
 * bundle, so callers can fetch an icon's location by key through getLocator. The constructor
 * resolves four icon folders in the bundle: icons/actionscript/, icons/wizard/, icons/project/ and
 * icons/ovr/. For each folder it finds, it registers a locator per icon, built from the folder
 * URL's protocol, host and path plus a file name. Each locator's id is the same string as its map
 * key. The map is filled once at construction and then only read, and a key whose folder could not
 * be found simply has no entry.
 */
package com.adobe.flexbuilder.editors.derived.images;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * 
 * Registry of commonly-used icons from a centralized shared location.
 * 
 */
public class DerivedImages implements IImageProvider
{
	/**
	 * Each constant serves both as the lookup key for getLocator and as the id handed to the
	 * ImageLocator registered under it. The strings must stay distinct from one another, because a
	 * second put under the same string would replace the earlier locator in the map.
	 */
	public static final String			ICON_CLASS_ID						= "class";				//$NON-NLS-1$
	public static final String			ICON_FIELD_PRIVATE_ID				= "fieldPrivate";		//$NON-NLS-1$
	public static final String			ICON_FIELD_PUBLIC_ID				= "fieldPublic";		//$NON-NLS-1$
	public static final String			ICON_FIELD_NAMESPACE_ID				= "fieldNamespace";		//$NON-NLS-1$
	public static final String			ICON_INTERFACE_ID					= "interface";			//$NON-NLS-1$
	public static final String			ICON_PACKAGE_ID						= "package";			//$NON-NLS-1$
	/**
	 * The key strings are not file names: this one is registered with public.gif, but keys such as
	 * namespaced, noStatic and merge point at default_ns.gif, show_static.gif and tag.gif.
	 */
	public static final String			ICON_PUBLIC_ID						= "public";				//$NON-NLS-1$
	public static final String			ICON_NAMESPACED_ID					= "namespaced";			//$NON-NLS-1$
	public static final String			ICON_PRIVATE_ID						= "private";			//$NON-NLS-1$
	public static final String			ICON_OTHER_ID						= "other";				//$NON-NLS-1$
	public static final String			ICON_FIELD_PROTECTED_ID				= "fieldProtected";		//$NON-NLS-1$
	public static final String			ICON_FIELD_INTERNAL_ID				= "fieldInternal";		//$NON-NLS-1$
	public static final String			ICON_PROTECTED_ID					= "protected";			//$NON-NLS-1$
	/**
	 * Registered with methdef_obj.gif in the constructor, while the field variant below it uses
	 * field_default_obj.gif.
	 */
	public static final String			ICON_INTERNAL_ID					= "internal";			//$NON-NLS-1$
	public static final String 		 	ICON_EMPTY_PACKAGE_ID 			    = "emptyPackage"; //$NON-NLS-1$
	public static final String		 	ICON_IMPORT_ID						= "import"; 	 //$NON-NLS-1$
	public static final String 		    ICON_IMPORTS_ID						= "imports"; //$NON-NLS-1$
	public static final String			ICON_SORT_ID						= "sort"; //$NON-NLS-1$
	/**
	 * Looked up by this exact string, but the file registered for it is show_static.gif.
	 */
	public static final String			ICON_NO_STATIC_ID					= "noStatic";			//$NON-NLS-1$
	public static final String			ICON_ONLY_PUBLIC_ID					= "onlyPublic";			//$NON-NLS-1$
	public static final String			ICON_ASDOC_ID					    = "asdoc";				//$NON-NLS-1$
	public static final String			ICON_ASDOC_METHOD_ID				= "asdocMethod";	    //$NON-NLS-1$
	/**
	 * Although named as an overlay, this key and the static, dynamic, function, final,
	 * constructor, const and default overlay keys are registered from icons/actionscript/, not
	 * from icons/ovr/.
	 */
	public static final String			ICON_ACCESSOR_OVERLAY_ID			= "gettersetter";		//$NON-NLS-1$
	public static final String          ICON_QUICKFIX_ERROR                 = "quickError";           //$NON-NLS-1$
	/**
	 * Map lookups are case-sensitive, so callers must pass this constant rather than retyping the
	 * string; here the lower-case w differs from the camel case of the error key above it.
	 */
	public static final String          ICON_QUICKFIX_WARNING               = "quickwarning";         //$NON-NLS-1$
	public static final String 			ICON_CORRECTION_ADD					= "correctionAdd";		//$NON-NLS-1$
	public static final String 			ICON_CORRECTION_CHANGE				= "correctionChange";	//$NON-NLS-1$
	public static final String 			ICON_CORRECTION_RENAME				= "correctionRename";	//$NON-NLS-1$
	public static final String 			ICON_NEW_LOCAL_VARIABLE				= "newVariable";		//$NON-NLS-1$
	/**
	 * Registered only when icons/wizard/ is found in the bundle, independently of the actionscript
	 * folder.
	 */
	public static final String 			ICON_NEW_FILE_WIZARD				= "newFileWizard";		//$NON-NLS-1$
    public static final String 			ICON_NEW_PACKAGE_WIZARD				= "newPackageWizard";     //$NON-NLS-1$
	public static final String 			ICON_MARK_OCCURENCES_ID				= "markOccurrences";	//$NON-NLS-1$
	/**
	 * The single key resolved from icons/project/.
	 */
	public static final String          ICON_FLEX_SDK_ID					= "flexSDK";		    //$NON-NLS-1$
	/**
	 * This key and the warning, deprecated, link and lock keys are the only ones resolved under
	 * icons/ovr/, so they stay absent if that folder lookup fails.
	 */
	public static final String 			ICON_ERROR_OVERLAY_ID					= "errorOverlay";		//$NON-NLS-1$
	public static final String 			ICON_WARNING_OVERLAY_ID				= "warningOverlay";		//$NON-NLS-1$
    public static final String			ICON_DEPRECATED_OVERLAY_ID			= "deprecatedOverlay"; //$NON-NLS-1$
	public static final String 			ICON_FUNCTION_IMPLEMENT_ID	        = "funcImpls";		//$NON-NLS-1$
	public static final String 			ICON_FUNCTION_OVERRIDES_ID	        = "funcOver";		//$NON-NLS-1$
	public static final String 			ICON_FUNCTION_IMPLEMENT_OVERLAY_ID	= "funcImplsOL";		//$NON-NLS-1$
	public static final String 			ICON_FUNCTION_OVERRIDES_OVERLAY_ID	= "funcOverOL";		//$NON-NLS-1$
    public static final String			ICON_STATIC_OVERLAY_ID				= "staticOL"; //$NON-NLS-1$

    public static final String			ICON_DYNAMIC_OVERLAY_ID				= "dynOL"; //$NON-NLS-1$
	public static final String 			ICON_TEMPLATE_ID					= "template";		//$NON-NLS-1$
	public static final String 			ICON_NAMESPACE_ID					= "namespace";		//$NON-NLS-1$
	/**
	 * Unlike most keys, this value equals the file name without its .gif suffix. Nothing relies on
	 * that match, since the constructor names the file separately.
	 */
	public static final String			ICON_PACKAGE_WITHOUT_CLASSES		= "empty_pack_fldr_obj";  //$NON-NLS-1$
	public static final String			ICON_PACKAGE_EMPTY					= "empty_pack_obj";  	  //$NON-NLS-1$
	public static final String			ICON_FINAL_OVERLAY_ID	            = "final_over_obj";		//$NON-NLS-1$
	public static final String			ICON_CONSTUCTOR_OVERLAY_ID          = "constuctor_over";		//$NON-NLS-1$
	public static final String			ICON_CONST_OVERLAY_ID               = "const_var_over";		//$NON-NLS-1$
	public static final String			ICON_DEFAULT_OVERLAY_ID             = "default_var_over";		//$NON-NLS-1$
	public static final String			ICON_LINK_OVERLAY_ID	            = "link_overlay";  //$NON-NLS-1$

	/**
	 * Resolved from icons/ovr/ as minilock_ovr.gif.
	 */
	public static final String			ICON_LOCKED_OVERLAY_ID	            = "lock"; //$NON-NLS-1$
	public static final String			ICON_SYNCED							= "sync"; //$NON-NLS-1$

	public static final String			ICON_CLOSED_PROJECT_ID		        = "closedProject"; //$NON-NLS-1$
	
	public static final String			ICON_MAGNIFYING_GLASS_ID	        = "magnifyingGlass"; //$NON-NLS-1$
	public static final String			ICON_RED_X_ID	                    = "redX"; //$NON-NLS-1$
	public static final String			ICON_COPY_LEFT_ID	                = "copyLeft"; //$NON-NLS-1$
    public static final String			ICON_SAVE_EDIT_ID	                = "saveEdit"; //$NON-NLS-1$
    public static final String			ICON_VALIDATE_ID	                = "validateEdit"; //$NON-NLS-1$
    public static final String			ICON_CLEAR_EDIT_ID	                = "clearEdit"; //$NON-NLS-1$
    public static final String			ICON_UPDATE_ID	                    = "update"; //$NON-NLS-1$   
    /**
     * Looked up by "merge", but the locator points at tag.gif.
     */
    public static final String			ICON_MERGE_ID	                    = "merge"; //$NON-NLS-1$ 
    public static final String			ICON_CATCHUP_ID	                    = "catchup_rls"; //$NON-NLS-1$ 
    public static final String			ICON_UNDO_EDIT_ID	                = "undo_edit"; //$NON-NLS-1$ 
    public static final String			ICON_INTERNAL_BROWSER_ID	        = "internal_browser"; //$NON-NLS-1$ 
    public static final String			ICON_CALL_HIERARCHY_ID	            = "callHieararchy";  //$NON-NLS-1$  
   
    public static final String          ICON_STOP_ID                        = "stop";  //$NON-NLS-1$
    public static final String          ICON_STOP_DISABLED_ID               = "stopDisabled";  //$NON-NLS-1$
    
    public static final String          ICON_REFRESH_ID                     = "refresh"; //$NON-NLS-1$
    
    public static final String          ICON_LAYOUT_AUTOMATIC_ID            = "layoutAutomatic";  //$NON-NLS-1$
    public static final String          ICON_LAYOUT_HORIZONTAL_ID           = "layoutHorizontal";  //$NON-NLS-1$
    public static final String          ICON_LAYOUT_SINGLE_ID               = "layoutSingle";  //$NON-NLS-1$
    public static final String          ICON_LAYOUT_VERTICAL_ID             = "layoutVertical";  //$NON-NLS-1$
    
    /**
     * Registered with recursive_co.gif from the actionscript folder.
     */
    public static final String          ICON_OVR_RECURSIVE                  = "callHierarchyOvrRecursive"; //$NON-NLS-1$
    public static final String          ICON_OPEN_DECLARATION               = "goto_input";   //$NON-NLS-1$
    public static final String          ICON_CONFIGURE_ANNOTATIONS          = "configure_annotations";  //$NON-NLS-1$
    public static final String          ICON_DISABLE_CONFIGURE_ANNOTATIONS  = "disabled_configure_annotations";  //$NON-NLS-1$
    /**
     * Last key registered in the actionscript block, pointing at correction_multi_fix.gif.
     */
    public static final String          ICON_CORRECTION_MULTI_FIX           = "multi_correction_fix";  //$NON-NLS-1$
    
    /**
     * Key-to-locator table shared by the constructor, which writes it, and getLocator, which only
     * reads it. No other code in this class modifies it after construction.
     */
    private HashMap<String,ImageLocator> fMap = new HashMap<String,ImageLocator>();

	/**
	 * Constructs a new instance of this image provider.
	 */
	public DerivedImages()
	{
		// ActionScript Icons
		Path path = new Path("icons/actionscript/"); //$NON-NLS-1$
		// The bundle comes from DerivedPlugin.getDefault(), so constructing this class requires
		// that plugin instance to be available. FileLocator.find returns null when the folder is
		// not present in the bundle.
		URL url = FileLocator.find(DerivedPlugin.getDefault().getBundle(), path, null);
		// When the folder is missing, every actionscript key is skipped without an error, and
		// getLocator later returns null for those keys instead of failing.
		if (url != null)
		{
			// Only protocol, host and path are carried into each locator. Other parts of the found
			// URL, such as a port or query, are not passed on.
			String protocol = url.getProtocol();
			String host = url.getHost();
			// Each file name is appended directly to this path with concat, so the folder path
			// must end in a separator. For a folder path of "/icons/actionscript/", the class
			// entry becomes "/icons/actionscript/class.gif".
			String p = url.getPath();
			
			// Every registration follows the same pattern: the key is reused as the locator id,
			// and the file name is joined to the shared folder path p.
			fMap.put(ICON_CLASS_ID, new ImageLocator(ICON_CLASS_ID, protocol, host, 
					p.concat("class.gif"))); //$NON-NLS-1$
			fMap.put(ICON_FIELD_PRIVATE_ID, new ImageLocator(ICON_FIELD_PRIVATE_ID, protocol, host, 
					p.concat("field_private.gif"))); //$NON-NLS-1$
			fMap.put(ICON_FIELD_PUBLIC_ID, new ImageLocator(ICON_FIELD_PUBLIC_ID, protocol, host, 
					p.concat("field_public.gif"))); //$NON-NLS-1$
			fMap.put(ICON_FIELD_NAMESPACE_ID, new ImageLocator(ICON_FIELD_NAMESPACE_ID, protocol, host, 
					p.concat("field_namespace.gif"))); //$NON-NLS-1$
			fMap.put(ICON_INTERFACE_ID, new ImageLocator(ICON_INTERFACE_ID, protocol, host, 
					p.concat("interface.gif"))); //$NON-NLS-1$
			fMap.put(ICON_PACKAGE_ID, new ImageLocator(ICON_PACKAGE_ID, protocol, host, 
					p.concat("package.gif"))); //$NON-NLS-1$
			fMap.put(ICON_PRIVATE_ID, new ImageLocator(ICON_PRIVATE_ID, protocol, host, 
					p.concat("private.gif"))); //$NON-NLS-1$
			fMap.put(ICON_PUBLIC_ID, new ImageLocator(ICON_PUBLIC_ID, protocol, host, 
					p.concat("public.gif"))); //$NON-NLS-1$
			// The namespaced key resolves to default_ns.gif in this folder.
			fMap.put(ICON_NAMESPACED_ID, new ImageLocator(ICON_NAMESPACED_ID, protocol, host, 
					p.concat("default_ns.gif"))); //$NON-NLS-1$
			fMap.put(ICON_OTHER_ID, new ImageLocator(ICON_OTHER_ID, protocol, host, 
					p.concat("other.gif"))); //$NON-NLS-1$
			fMap.put(ICON_FIELD_PROTECTED_ID, new ImageLocator(ICON_FIELD_PROTECTED_ID, protocol, host, 
					p.concat("field_protected.gif"))); //$NON-NLS-1$
			fMap.put(ICON_FIELD_INTERNAL_ID, new ImageLocator(ICON_FIELD_INTERNAL_ID, protocol, host, 
					p.concat("field_default_obj.gif"))); //$NON-NLS-1$
			fMap.put(ICON_PROTECTED_ID, new ImageLocator(ICON_PROTECTED_ID, protocol, host, 
					p.concat("protected.gif"))); //$NON-NLS-1$
			// The internal key uses methdef_obj.gif, and the field-internal key just above uses
			// field_default_obj.gif, so the file names give no hint of which key they serve.
			fMap.put(ICON_INTERNAL_ID, new ImageLocator(ICON_INTERNAL_ID, protocol, host, 
					p.concat("methdef_obj.gif"))); //$NON-NLS-1$
			fMap.put(ICON_MARK_OCCURENCES_ID, new ImageLocator(ICON_MARK_OCCURENCES_ID, protocol, host, 
					p.concat("mark_occurrences.gif"))); //$NON-NLS-1$	
			fMap.put(ICON_EMPTY_PACKAGE_ID, new ImageLocator(ICON_EMPTY_PACKAGE_ID, protocol, host, 
					p.concat("empty_package.gif"))); //$NON-NLS-1$							
			fMap.put(ICON_IMPORT_ID, new ImageLocator(ICON_IMPORT_ID, protocol, host, 
					p.concat("import.gif"))); //$NON-NLS-1$ 
			// Placed on one line, but identical in form to the neighbouring registrations.
			fMap.put(ICON_IMPORTS_ID, new ImageLocator(ICON_IMPORTS_ID, protocol, host, p.concat("imports.gif"))); //$NON-NLS-1$
			fMap.put(ICON_ONLY_PUBLIC_ID, new ImageLocator(ICON_ONLY_PUBLIC_ID, protocol, host, 
					p.concat("only_public.gif"))); //$NON-NLS-1$
			// The noStatic key points at show_static.gif.
			fMap.put(ICON_NO_STATIC_ID, new ImageLocator(ICON_NO_STATIC_ID, protocol, host, 
					p.concat("show_static.gif"))); //$NON-NLS-1$
			// The dynamic overlay is resolved here under icons/actionscript/, so it depends on
			// this folder lookup rather than on icons/ovr/.
			fMap.put(ICON_DYNAMIC_OVERLAY_ID, new ImageLocator(ICON_DYNAMIC_OVERLAY_ID, protocol, host, 
					p.concat("dynamic_over.gif"))); //$NON-NLS-1$
			fMap.put(ICON_SORT_ID, new ImageLocator(ICON_SORT_ID, protocol, host, 
					p.concat("sorted.gif"))); //$NON-NLS-1$
			fMap.put(ICON_ASDOC_ID, new ImageLocator(ICON_ASDOC_ID, protocol, host, 
					p.concat("asdoc.gif"))); //$NON-NLS-1$
			fMap.put(ICON_ASDOC_METHOD_ID, new ImageLocator(ICON_ASDOC_METHOD_ID, protocol, host, 
					p.concat("asdoc_method.gif"))); //$NON-NLS-1$					
			fMap.put(ICON_ACCESSOR_OVERLAY_ID, new ImageLocator(ICON_ACCESSOR_OVERLAY_ID, protocol, host, 
					p.concat("gs_overlay.gif"))); //$NON-NLS-1$	
			
			// Quick-fix and correction icons come from the same actionscript folder, so they share
			// its protocol, host and path.
			fMap.put(ICON_QUICKFIX_ERROR, new ImageLocator(ICON_QUICKFIX_ERROR, protocol, host, 
					p.concat("quickfix_error_obj.gif"))); //$NON-NLS-1$
			fMap.put(ICON_QUICKFIX_WARNING, new ImageLocator(ICON_QUICKFIX_WARNING, protocol, host, 
					p.concat("quickfix_warning_obj.gif"))); //$NON-NLS-1$
			
			fMap.put(ICON_CORRECTION_ADD, new ImageLocator(ICON_CORRECTION_ADD, protocol, host, 
					p.concat("add_correction.gif"))); //$NON-NLS-1$
			fMap.put(ICON_CORRECTION_CHANGE, new ImageLocator(ICON_CORRECTION_CHANGE, protocol, host, 
					p.concat("correction_change.gif"))); //$NON-NLS-1$
			fMap.put(ICON_CORRECTION_RENAME, new ImageLocator(ICON_CORRECTION_RENAME, protocol, host, 
					p.concat("correction_linked_rename.gif"))); //$NON-NLS-1$
			
			fMap.put(ICON_NEW_LOCAL_VARIABLE, new ImageLocator(ICON_NEW_LOCAL_VARIABLE, protocol, host, 
					p.concat("localvariable_obj.gif"))); //$NON-NLS-1$

			// The function implement and override icons and their overlay forms are four separate
			// keys with four separate files.
			fMap.put(ICON_FUNCTION_IMPLEMENT_ID, new ImageLocator(ICON_FUNCTION_IMPLEMENT_ID, protocol, host,
			        p.concat("implm_co.gif"))); //$NON-NLS-1$
            fMap.put(ICON_FUNCTION_OVERRIDES_ID, new ImageLocator(ICON_FUNCTION_OVERRIDES_ID, protocol, host, 
                    p.concat("over_co.gif"))); //$NON-NLS-1$
            fMap.put(ICON_FUNCTION_IMPLEMENT_OVERLAY_ID, new ImageLocator(ICON_FUNCTION_IMPLEMENT_OVERLAY_ID, protocol, host, 
                    p.concat("implm_over.gif"))); //$NON-NLS-1$
            fMap.put(ICON_FUNCTION_OVERRIDES_OVERLAY_ID, new ImageLocator(ICON_FUNCTION_OVERRIDES_OVERLAY_ID, protocol, host,
                    p.concat("over_overlay.gif"))); //$NON-NLS-1$
            fMap.put(ICON_TEMPLATE_ID, new ImageLocator(ICON_TEMPLATE_ID, protocol, host, 
                    p.concat("templateprop_co.gif"))); //$NON-NLS-1$
            fMap.put(ICON_NAMESPACE_ID, new ImageLocator(ICON_NAMESPACE_ID, protocol, host, 
                    p.concat("namespace_obj.gif"))); //$NON-NLS-1$
            fMap.put(ICON_PACKAGE_WITHOUT_CLASSES, new ImageLocator(ICON_PACKAGE_WITHOUT_CLASSES, protocol, host, 
                    p.concat("empty_pack_fldr_obj.gif"))); //$NON-NLS-1$
            fMap.put(ICON_PACKAGE_EMPTY, new ImageLocator(ICON_PACKAGE_EMPTY, protocol, host, 
                    p.concat("empty_pack_obj.gif"))); //$NON-NLS-1$
            // The static, final, constructor, const and default overlays are registered here from
            // the actionscript folder, not the overlay folder.
            fMap.put(ICON_STATIC_OVERLAY_ID, new ImageLocator(ICON_STATIC_OVERLAY_ID, protocol, host, 
            		p.concat("static_co.gif")));
            fMap.put(ICON_FINAL_OVERLAY_ID, new ImageLocator(ICON_FINAL_OVERLAY_ID, protocol, host, 
            			p.concat("final_co.gif"))); 
            fMap.put(ICON_CONSTUCTOR_OVERLAY_ID, new ImageLocator(ICON_CONSTUCTOR_OVERLAY_ID, protocol, host, 
                		p.concat("constr_ovr.gif"))); 
            fMap.put(ICON_CONST_OVERLAY_ID, new ImageLocator(ICON_CONST_OVERLAY_ID, protocol, host, 
                p.concat("const_ovr.gif")));  
            fMap.put(ICON_DEFAULT_OVERLAY_ID, new ImageLocator(ICON_DEFAULT_OVERLAY_ID, protocol, host, 
                p.concat("default_overlay.gif")));     
            // Registered here, so the sync key is missing whenever the actionscript folder is not
            // found, even though it is not a language icon.
            fMap.put(ICON_SYNCED, new ImageLocator(ICON_SYNCED, protocol, host, 
                    p.concat("synced.gif"))); //$NON-NLS-1$
            fMap.put(ICON_CLOSED_PROJECT_ID, new ImageLocator(ICON_CLOSED_PROJECT_ID, protocol, host, 
                    p.concat("cprj_obj.gif"))); //$NON-NLS-1$
            fMap.put(ICON_MAGNIFYING_GLASS_ID, new ImageLocator(ICON_MAGNIFYING_GLASS_ID, protocol, host, 
                    p.concat("insp_sbook.gif"))); //$NON-NLS-1$
            fMap.put(ICON_RED_X_ID, new ImageLocator(ICON_RED_X_ID, protocol, host, 
                    p.concat("redX.gif"))); //$NON-NLS-1$
            fMap.put(ICON_COPY_LEFT_ID, new ImageLocator(ICON_COPY_LEFT_ID, protocol, host, 
                    p.concat("copy_l_co.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_SAVE_EDIT_ID, new ImageLocator(ICON_SAVE_EDIT_ID, protocol, host, 
                    p.concat("save_edit.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_VALIDATE_ID, new ImageLocator(ICON_VALIDATE_ID, protocol, host, 
                    p.concat("validate.gif"))); //$NON-NLS-1$
            
            // The file extension is part of the appended name, so PNG files such as clear.png
            // register the same way as GIF files.
            fMap.put(ICON_CLEAR_EDIT_ID, new ImageLocator(ICON_CLEAR_EDIT_ID, protocol, host, 
                    p.concat("clear.png"))); //$NON-NLS-1$
            
            fMap.put(ICON_UPDATE_ID, new ImageLocator(ICON_UPDATE_ID, protocol, host, 
                    p.concat("update.gif"))); //$NON-NLS-1$  
            // The merge key points at tag.gif.
            fMap.put(ICON_MERGE_ID, new ImageLocator(ICON_MERGE_ID, protocol, host, 
                    p.concat("tag.gif"))); //$NON-NLS-1$ 
            
            fMap.put(ICON_UNDO_EDIT_ID, new ImageLocator(ICON_UNDO_EDIT_ID, protocol, host, 
                    p.concat("undo_edit.gif"))); //$NON-NLS-1$ 
            
            // Key and file name are both catchup_rls here.
            fMap.put(ICON_CATCHUP_ID, new ImageLocator(ICON_CATCHUP_ID, protocol, host, 
                    p.concat("catchup_rls.gif"))); //$NON-NLS-1$   
            
            fMap.put(ICON_INTERNAL_BROWSER_ID, new ImageLocator(ICON_INTERNAL_BROWSER_ID, protocol, host, 
                    p.concat("internal_browser.gif"))); //$NON-NLS-1$ 
            
            // The constant's string value spells the key as callHieararchy, and lookups must use
            // that same spelling.
            fMap.put(ICON_CALL_HIERARCHY_ID, new ImageLocator(ICON_CALL_HIERARCHY_ID, protocol, host, 
                    p.concat("call_hierarchy.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_STOP_ID, new ImageLocator(ICON_STOP_ID, protocol, host, 
                    p.concat("progress_stop.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_STOP_DISABLED_ID, new ImageLocator(ICON_STOP_DISABLED_ID, protocol, host, 
                    p.concat("progress_stop_disabled.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_REFRESH_ID, new ImageLocator(ICON_REFRESH_ID, protocol, host, 
                    p.concat("refresh_nav.gif"))); //$NON-NLS-1$
            
            // The four layout keys map to separate th_ files in the same folder.
            fMap.put(ICON_LAYOUT_AUTOMATIC_ID, new ImageLocator(ICON_LAYOUT_AUTOMATIC_ID, protocol, host, 
                    p.concat("th_automatic.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_LAYOUT_HORIZONTAL_ID, new ImageLocator(ICON_LAYOUT_HORIZONTAL_ID, protocol, host, 
                    p.concat("th_horizontal.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_LAYOUT_SINGLE_ID, new ImageLocator(ICON_LAYOUT_SINGLE_ID, protocol, host, 
                    p.concat("th_single.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_LAYOUT_VERTICAL_ID, new ImageLocator(ICON_LAYOUT_VERTICAL_ID, protocol, host, 
                    p.concat("th_vertical.gif"))); //$NON-NLS-1$
            
            fMap.put(ICON_OVR_RECURSIVE, new ImageLocator(ICON_OVR_RECURSIVE, protocol, host, 
                    p.concat("recursive_co.gif"))); //$NON-NLS-1$

            // The key string and file base name are both goto_input.
            fMap.put(ICON_OPEN_DECLARATION, new ImageLocator(ICON_OPEN_DECLARATION, protocol, host, 
                   p.concat("goto_input.gif"))); //$NON-NLS-1$

            fMap.put(ICON_CONFIGURE_ANNOTATIONS, new ImageLocator(ICON_CONFIGURE_ANNOTATIONS, protocol, host, 
                    p.concat("configure_annotations.gif"))); //$NON-NLS-1$

            // The disabled configure-annotations icon is a separate key and file, not derived from
            // the enabled one.
            fMap.put(ICON_DISABLE_CONFIGURE_ANNOTATIONS, new ImageLocator(ICON_DISABLE_CONFIGURE_ANNOTATIONS, protocol, host, 
                    p.concat("disabled_configure_annotations.gif"))); //$NON-NLS-1$
            
            // Last entry in this block, so everything above shares the single actionscript folder
            // lookup.
            fMap.put(ICON_CORRECTION_MULTI_FIX, new ImageLocator(ICON_CORRECTION_MULTI_FIX, protocol, host, 
                    p.concat("correction_multi_fix.gif"))); //$NON-NLS-1$ 
            
            
		}
		
		// Wizard icons
		path = new Path("icons/wizard/");		 //$NON-NLS-1$
		// The url is reassigned for each folder, so the result for one folder never affects
		// another. A missing wizard folder only drops the two wizard keys.
		url = FileLocator.find(DerivedPlugin.getDefault().getBundle(), path, null);
		if (url != null)
		{
			String protocol = url.getProtocol();
			String host = url.getHost();
			// A fresh p is taken from the wizard folder URL, so names appended here resolve under
			// icons/wizard/.
			String p = url.getPath();

			fMap.put(ICON_NEW_FILE_WIZARD, new ImageLocator(ICON_NEW_FILE_WIZARD, protocol, host, 
					p.concat("newfile_wiz.gif"))); //$NON-NLS-1$
			// Uses a PNG file, unlike the GIF used for the new-file wizard.
			fMap.put(ICON_NEW_PACKAGE_WIZARD, new ImageLocator(ICON_NEW_PACKAGE_WIZARD, protocol, host, 
                    p.concat("newpack_wiz.png"))); //$NON-NLS-1$
		}	
		
		// Project icons
		path = new Path("icons/project/");		 //$NON-NLS-1$
		// Same lookup-then-guard pattern as above, applied to icons/project/.
		url = FileLocator.find(DerivedPlugin.getDefault().getBundle(), path, null);
		if (url != null)
		{
			String protocol = url.getProtocol();
			String host = url.getHost();
			String p = url.getPath();
			
			// The only registration in the project folder.
			fMap.put(ICON_FLEX_SDK_ID, new ImageLocator(ICON_FLEX_SDK_ID, protocol, host, 
					p.concat("flex_sdk.gif"))); //$NON-NLS-1$
		}
		
		// Overlays
		path = new Path("icons/ovr/"); //$NON-NLS-1$
		// The overlay folder lookup runs last, but order does not matter, because every key is put
		// exactly once.
		url = FileLocator.find(DerivedPlugin.getDefault().getBundle(), path, null);
		if (url != null)
		{
			String protocol = url.getProtocol();
			String host = url.getHost();
			String p = url.getPath();
			
			// Error and warning overlays resolve to error_co.gif and warning_co.gif in icons/ovr/.
			fMap.put(ICON_ERROR_OVERLAY_ID, new ImageLocator(ICON_ERROR_OVERLAY_ID, protocol, host, 
					p.concat("error_co.gif"))); //$NON-NLS-1$
			fMap.put(ICON_WARNING_OVERLAY_ID, new ImageLocator(ICON_WARNING_OVERLAY_ID, protocol, host, 
					p.concat("warning_co.gif"))); //$NON-NLS-1$
            fMap.put(ICON_DEPRECATED_OVERLAY_ID, new ImageLocator(ICON_DEPRECATED_OVERLAY_ID, protocol, host, 
                    p.concat("deprecated.gif"))); //$NON-NLS-1$
            fMap.put(ICON_LINK_OVERLAY_ID, new ImageLocator(ICON_LINK_OVERLAY_ID, protocol, host, 
                    p.concat("link_ovr.gif")));
            // The lock key is registered from icons/ovr/ as minilock_ovr.gif.
            fMap.put(ICON_LOCKED_OVERLAY_ID, new ImageLocator(ICON_LOCKED_OVERLAY_ID, protocol, host, 
                    p.concat("minilock_ovr.gif")));
		}
	}

	/**
	 * Implements the IImageProvider lookup.
	 */
	@Override
	public ImageLocator getLocator(String key)
	{
		// Returns null for a key that was never registered, for a key whose folder was not found
		// at construction, and for a null key, since no entry is ever stored under null.
		Object obj = fMap.get(key);
		// The map only ever holds ImageLocator values, so the instanceof test amounts to a null
		// check. A missing entry becomes null, not an exception.
		return (obj instanceof ImageLocator) ? (ImageLocator)obj : null;
	}
}
