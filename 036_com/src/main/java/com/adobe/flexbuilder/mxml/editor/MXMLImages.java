/*
 * Builds a lookup from image keys to ImageLocator entries that point into the plug-in's icons
 * folder. The constructor resolves "$nl$/icons/" inside the plug-in bundle, keeps the URL's
 * protocol and host, and derives subfolder prefixes from its path. The four initialize methods
 * then fill fMap through addToMap, and getLocator reads it. Each file path is built from a prefix
 * plus a separately written file name, so a key string need not equal the path that is actually
 * loaded.
 */
package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

/**
 * Provide a map of images for design mode
 */
public class MXMLImages implements IImageProvider
{	   
	/**
	 * Used only as a map key; its file is loaded from the general prefix, not from the full-color
	 * folder.
	 */
	public static final String CUSTOM_COMPONENT = "C_CustomComponent_md.png"; //$NON-NLS-1$
	
    /**
     * The "states/" in this key is only part of the key string; the file itself is read from the
     * icons path plus "full/states/".
     */
    public static final String DELETE_STATE = "states/C_DeleteState_md.png"; //$NON-NLS-1$
    
    public static final String DELETE_STATE_DIS = "states/C_DeleteState_md_D.png"; //$NON-NLS-1$
    
    public static final String EDIT_STATE = "states/C_EditState_md.png"; //$NON-NLS-1$
    
    public static final String EDIT_STATE_DIS = "states/C_EditState_md_D.png"; //$NON-NLS-1$
    
    public static final String NEW_STATE = "states/C_NewState_md.png"; //$NON-NLS-1$
    
    /**
     * This key ends in "_mc.png", while the file registered under it is "C_CopyState_md.png", so
     * lookups must use this constant rather than the file name.
     */
    public static final String DUPLICATE_STATE = "states/C_CopyState_mc.png"; //$NON-NLS-1$
    
    public static final String STATE_ICON = "states/C_State_md.png"; //$NON-NLS-1$
	
	/**
	 * The "icons/" in these keys is only part of the key; the file is resolved directly under
	 * PREFIX_GENERAL, which already is the icons folder.
	 */
	public static final String BUTTON_FULL = "icons/button_full.gif"; //$NON-NLS-1$
    
    public static final String BUTTON_WIDE_HORIZONTAL = "icons/button_wideH.gif"; //$NON-NLS-1$
    
    public static final String BUTTON_WIDE_VERTICAL = "icons/button_wideV.gif"; //$NON-NLS-1$
    
    public static final String BUTTON_NORMAL = "icons/button.gif"; //$NON-NLS-1$
    
    public static final String UPDOWN_ARROW = "icons/updownArrow.gif"; //$NON-NLS-1$
    
    public static final String LEFTRIGHT_ARROW = "icons/leftrightArrow.gif"; //$NON-NLS-1$
	
	public static final String FLASH_ICON_SMALL ="icons/flash_icon_small.png"; //$NON-NLS-1$
	
	/**
	 * Wizard Preview Images
	 */
	public static final String WIZARD_BLANK_APP_PREVIEW = "fb_BlankApplication.png"; //$NON-NLS-1$
	
	public static final String WIZARD_VIEW_BASED_APP_PREVIEW = "fb_ViewBasedApplication.png"; //$NON-NLS-1$
	
	public static final String WIZARD_TABBED_APP_PREVIEW = "fb_TabbedApplication.png"; //$NON-NLS-1$
	
	/**
	 * Design mode error problem view images.
	 */
	public static final String DESIGN_MODE_ERROR_SWCLOADING = "P_LibraryError_Group_Sm_N.png"; //$NON-NLS-1$ 
	
	public static final String DESIGN_MODE_ERROR_SWCLOADING_FILE = "P_LibraryError_File_Sm_N.png"; //$NON-NLS-1$ 
	
    public static final String DESIGN_MODE_ERROR_CIRCULARDEP = "P_CircularDependency_Sm_N.png"; //$NON-NLS-1$ 
	
    public static final String DESIGN_MODE_ERROR_VERSOINMISMATCH = "P_WrongXMLVersion_Group_Sm_N.png"; //$NON-NLS-1$ 
	
	public static final String DESIGN_MODE_ERROR_VERSOINMISMATCH_FILE = "P_WrongXMLVersion_File_Sm_N.png"; //$NON-NLS-1$ 

	public static final String DESIGN_MODE_ERROR_ASSET_COMPILATION = "P_AssetLoadingError_Group_Sm_N.png"; //$NON-NLS-1$ 
	
	public static final String DESIGN_MODE_ERROR_ASSET_COMPILATION_FILE= "P_AssetFailure_File_Sm_N.png"; //$NON-NLS-1$ 
	
    public static final String DESIGNMODE_MOBILE_PROJECT ="C_MobileProject_md_trans.png"; //$NON-NLS-1$

	/**
	 * These prefixes stay null when the icons folder cannot be found; they are only used after
	 * that check succeeds.
	 */
	private String PREFIX_GENERAL;
	
	private String PREFIX_FULL_COLOR;
	
	private String PREFIX_STATES;
	
	private String PREFIX_DESIGN_MODE;
	
	private String PREFIX_WIZARD;
	
	/**
	 * Protocol and host are taken from the resolved folder URL and shared by every locator, so all
	 * images are assumed to live under the same URL root.
	 */
	private String urlProtocol;
	
	private String urlHost;

	/**
	 * Key to locator; a repeated key would replace the earlier entry.
	 */
	private HashMap<String, ImageLocator> fMap = new HashMap<String, ImageLocator>();
    
    public MXMLImages()
    {
    	// FileLocator replaces the "$nl$" segment with a locale-specific folder when one exists,
    	// and returns null when nothing matches.
    	URL url = FileLocator.find(MXMLPlugin.getDefault().getBundle(), new Path("$nl$/icons/"), null); // $NON-NLS-1$
    	
    	if(url != null)
    	{
        	urlProtocol = url.getProtocol();
        	
        	urlHost = url.getHost();
        	
        	PREFIX_GENERAL = url.getPath();
        	
        	// For an icons path P, the full-color files come from P + "full/", state files from P
        	// + "full/states/", design-mode files from P + "designmode/" and wizard files from P +
        	// "wizard/".
        	PREFIX_FULL_COLOR = PREFIX_GENERAL.concat("full/"); //$NON-NLS-1$
        	
        	PREFIX_STATES = PREFIX_FULL_COLOR.concat("states/"); // $NON-NLS-1$
        	
        	PREFIX_DESIGN_MODE = PREFIX_GENERAL.concat("designmode/"); // $NON-NLS-1$
        	
        	PREFIX_WIZARD = PREFIX_GENERAL.concat("wizard/"); // $NON-NLS-1$
        	
        	// All prefixes must be assigned before these calls, because every initialize method
        	// concatenates from them.
        	initializeStateIcons();
        	
        	initializeGeneralIcons();
        	
        	initializeDesignModePorblemViewIcons();
        	
        	initializeWizardIcons();
    	}
    }
	
    
    private void addToMap(String key, String filePath)
    {
    	// The key is passed to the locator as well, so it carries the same identifier that callers
    	// use for the lookup.
    	fMap.put(key, new ImageLocator(key, urlProtocol, urlHost, filePath));
    }
        
    
    /**
     * Initialize the set of general design mode icons
     */
    private void initializeGeneralIcons()
    {
        // General icons sit directly in the icons folder, so the file name is appended to
        // PREFIX_GENERAL unchanged.
        addToMap(BUTTON_FULL, PREFIX_GENERAL.concat("button_full.gif")); //$NON-NLS-1$
        
        addToMap(BUTTON_WIDE_HORIZONTAL, PREFIX_GENERAL.concat("button_wideH.gif")); //$NON-NLS-1$
        
        addToMap(BUTTON_WIDE_VERTICAL, PREFIX_GENERAL.concat("button_wideV.gif")); //$NON-NLS-1$
        
        addToMap(BUTTON_NORMAL, PREFIX_GENERAL.concat("button.gif")); //$NON-NLS-1$
        
        addToMap(LEFTRIGHT_ARROW, PREFIX_GENERAL.concat("leftrightArrow.gif")); //$NON-NLS-1$
        
        addToMap(UPDOWN_ARROW, PREFIX_GENERAL.concat("updownArrow.gif")); //$NON-NLS-1$
        
        addToMap(FLASH_ICON_SMALL, PREFIX_GENERAL.concat("flash_icon_small.png")); //$NON-NLS-1$  
        
        addToMap(CUSTOM_COMPONENT, PREFIX_GENERAL.concat("C_CustomComponent_md.png")); //$NON-NLS-1$
    }
    
    
    /**
     * Initialize the set of state management specific icons
     */
    private void initializeStateIcons()
    {   	
        addToMap(DELETE_STATE, PREFIX_STATES.concat("C_DeleteState_md.png")); //$NON-NLS-1$
        
        addToMap(DELETE_STATE_DIS, PREFIX_STATES.concat("C_DeleteState_md_D.png"));  //$NON-NLS-1$
        
        addToMap(EDIT_STATE, PREFIX_STATES.concat("C_EditState_md.png")); //$NON-NLS-1$
        
        addToMap(EDIT_STATE_DIS, PREFIX_STATES.concat("C_EditState_md_D.png")); //$NON-NLS-1$
        
        addToMap(NEW_STATE, PREFIX_STATES.concat("C_NewState_md.png")); //$NON-NLS-1$
        
        // The file name here uses "_md", unlike the "_mc" in the DUPLICATE_STATE key.
        addToMap(DUPLICATE_STATE, PREFIX_STATES.concat("C_CopyState_md.png")); //$NON-NLS-1$
        
        addToMap(STATE_ICON, PREFIX_STATES.concat("C_State_md.png")); //$NON-NLS-1$
    }
    
    
    /**
     * Initialize the set of icons for design mode error problem views
     */
    private void initializeDesignModePorblemViewIcons()
    {
        // Problem-view icons are resolved under the designmode subfolder, not under full-color.
        addToMap(DESIGN_MODE_ERROR_SWCLOADING, PREFIX_DESIGN_MODE.concat("P_LibraryError_Group_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_SWCLOADING_FILE, PREFIX_DESIGN_MODE.concat("P_LibraryError_File_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_CIRCULARDEP, PREFIX_DESIGN_MODE.concat("P_CircularDependency_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_VERSOINMISMATCH, PREFIX_DESIGN_MODE.concat("P_WrongXMLVersion_Group_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_VERSOINMISMATCH_FILE, PREFIX_DESIGN_MODE.concat("P_WrongXMLVersion_File_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_ASSET_COMPILATION, PREFIX_DESIGN_MODE.concat("P_AssetLoadingError_Group_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGN_MODE_ERROR_ASSET_COMPILATION_FILE, PREFIX_DESIGN_MODE.concat("P_AssetFailure_File_Sm_N.png")); //$NON-NLS-1$
        
        addToMap(DESIGNMODE_MOBILE_PROJECT, PREFIX_DESIGN_MODE.concat("C_MobileProject_md_trans.png")); // $NON-NLS-1$
    }
    
    
    /**
     * Initialize a set of image resources for the default new wizards
     */
    private void initializeWizardIcons()
    {
        // Wizard preview images come from the wizard subfolder.
        addToMap(WIZARD_BLANK_APP_PREVIEW, PREFIX_WIZARD.concat("fb_BlankApplication.png")); //$NON-NLS-1$
        
        addToMap(WIZARD_VIEW_BASED_APP_PREVIEW, PREFIX_WIZARD.concat("fb_ViewBasedApplication.png")); //$NON-NLS-1$
        
        addToMap(WIZARD_TABBED_APP_PREVIEW, PREFIX_WIZARD.concat("fb_TabbedApplication.png")); //$NON-NLS-1$
    }
    
    
    /**
     * Returns null for an unknown key, and for every key when the icons folder was not found,
     * because the map then stays empty.
     */
    public ImageLocator getLocator(String key)
    {
    	return fMap.get(key);
    }
}
