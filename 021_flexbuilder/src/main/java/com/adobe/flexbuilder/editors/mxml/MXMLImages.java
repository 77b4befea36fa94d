/*
 * Builds a lookup table from image keys to ImageLocator objects that point at files under the
 * plugin's icons folder. The constructor resolves that folder through MXMLPlugin, keeps the URL's
 * protocol, host and path, and derives a folder prefix for each group of images. It then runs
 * three fill methods, each of which passes a key and a full file path to addToMap. After
 * construction the map is only read, through getLocator. Keys are the public string constants, and
 * what they resolve to depends on which fill method registers them, not on the folder written in
 * the key.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Definitions of MXML Image Constants
 */
public class MXMLImages implements IImageProvider
{
	/**
	 * Each constant is both the lookup key for getLocator and a path relative to the icons folder.
	 * Most keys mirror the file they map to, but the constructor builds the real file path itself,
	 * so a key and its file name can differ.
	 */
	public final static String ALPHA = "inspector/C_Alpha_md.png";
	public final static String ALPHABETICAL = "inspector/C_AlphabeticalMode_md.png";
	public final static String ALPHABETICAL_DIS = "inspector/C_AlphabeticalMode_md_D.png";
	public final static String BOLD = "inspector/C_Bold_md.png";
	public final static String BOLD_DIS = "inspector/C_Bold_md_D.png";
	public final static String BOLD_DOWN = "inspector/C_Bold_md_down.png";
	public final static String BORDER_COLOR = "inspector/C_ColorStroke_md.png";
	public final static String BORDER_STYLE = "inspector/C_StrokeStyle_md.png";
	public final static String BROWSE_FILE = "inspector/C_Browse_md.png";
	public final static String CATEGORIZED = "inspector/C_CategoryMode_md.png";
	public final static String CATEGORIZED_DIS = "inspector/C_CategoryMode_md_D.png";
	public final static String CENTER_ALIGN = "inspector/C_JustifyCenter_md.png";
	public final static String CENTER_ALIGN_DIS = "inspector/C_JustifyCenter_md_D.png";
	public final static String CENTER_ALIGN_DOWN = "inspector/C_JustifyCenter_md_down.png";
	/**
	 * Registered under the full-color inspector folder, like every other "inspector/" key, so it
	 * resolves to PREFIX_INSPECTOR plus "Collapsed.gif".
	 */
	public final static String COLLAPSED = "inspector/Collapsed.gif";
	public final static String COLOR_PICKER_OVERLAY = "inspector/colorpicker.gif";
	public final static String CORNER_RADIUS = "inspector/C_CornerRadius_md.png";
	/**
	 * This key has no folder part, but initializeGeneralIcons registers it, so it resolves
	 * directly under the icons folder.
	 */
	public final static String CUSTOM_COMPONENT = "C_CustomComponent_md.png";
	public final static String EXPANDED = "inspector/Expanded.gif";
	public final static String FILL_ALPHA = "inspector/C_AlphaFill_md.png";
	public final static String FILL_COLOR = "inspector/C_ColorFill_md.png";
	public final static String FILL_ALPHA2 = "inspector/C_GradientAlphaFill_md.png";
	public final static String FILL_COLOR2 = "inspector/C_GradientFill_md.png";
	public final static String FONT = "inspector/C_FontFace_md.png";
	public final static String FONT_SIZE = "inspector/C_FontSize_md.png";
	public final static String FORM_VIEW = "inspector/C_StandardMode_md.png";
	public final static String FORM_VIEW_DIS = "inspector/C_StandardMode_md_D.png";
	/**
	 * The file this key resolves to depends on the running OS; see initializeInspectorIcons.
	 */
	public final static String INVALID_VALUE = "inspector/InvalidValue.gif";
	public final static String ITALIC = "inspector/C_Italics_md.png";
	public final static String ITALIC_DIS = "inspector/C_Italics_md_D.png";
	public final static String ITALIC_DOWN = "inspector/C_Italics_md_down.png";
	public final static String LEFT_ALIGN = "inspector/C_JustifyLeft_md.png";
	public final static String LEFT_ALIGN_DIS = "inspector/C_JustifyLeft_md_D.png";
	public final static String LEFT_ALIGN_DOWN = "inspector/C_JustifyLeft_md_down.png";
	public final static String ROLLOVER_COLOR = "inspector/C_ColorRollover_md.png";
	public final static String RIGHT_ALIGN = "inspector/C_JustifyRight_md.png";
	public final static String RIGHT_ALIGN_DIS = "inspector/C_JustifyRight_md_D.png";
	public final static String RIGHT_ALIGN_DOWN = "inspector/C_JustifyRight_md_down.png";
	public final static String BORDER_THICKNESS = "inspector/C_StrokeSize_md.png";
	
	/**
	 * The "states/" keys resolve under PREFIX_STATES, which is the full/states subfolder of the
	 * icons folder, not a states folder at the top of it.
	 */
	public final static String DELETE_STATE = "states/C_DeleteState_md.png";
	public final static String DELETE_STATE_DIS = "states/C_DeleteState_md_D.png";
	public final static String EDIT_STATE = "states/C_EditState_md.png";
	public final static String EDIT_STATE_DIS = "states/C_EditState_md_D.png";
	public final static String NEW_STATE = "states/C_NewState_md.png";
	public final static String STATE_ICON = "states/C_State_md.png";
	
	/**
	 * The "icons/" keys resolve to files directly under the icons folder itself, with no "icons/"
	 * or "full/" segment added.
	 */
	public final static String BUTTON_FULL = "icons/button_full.gif";
	public final static String BUTTON_WIDE_HORIZONTAL = "icons/button_wideH.gif";
	public final static String BUTTON_WIDE_VERTICAL = "icons/button_wideV.gif";
	public final static String BUTTON_NORMAL = "icons/button.gif";
	public final static String UPDOWN_ARROW = "icons/updownArrow.gif";
	public final static String LEFTRIGHT_ARROW = "icons/leftrightArrow.gif";
	public final static String FOLDER_18_18 = "icons/folder_18_18.gif";
	public final static String INSERT_AFTER = "icons/insertafter.gif";
	public final static String INSERT_INSIDE = "icons/insertinside.gif";	
	public final static String INVALID_NODE = "icons/invalidNode.gif";
	public final static String REFRESH_SKINS = "icons/C_Refresh_md.png";
	public final static String SHOW_OVERLAYS = "icons/C_ContainerOverlays_md.png";
	public final static String CODE_VIEW_UP = "icons/C_SourceMode_md_up.png";
	public final static String CODE_VIEW_DOWN = "icons/C_SourceMode_md_down.png";
	public final static String DESIGN_VIEW_UP = "icons/C_DesignMode_md_up.png";
	public final static String DESIGN_VIEW_DOWN = "icons/C_DesignMode_md_down.png";
	public final static String CODE_VIEW_UP_MAC = "icons/C_SourceMode_md_up_mac.png";
	public final static String CODE_VIEW_DOWN_MAC = "icons/C_SourceMode_md_down_mac.png";
	public final static String DESIGN_VIEW_UP_MAC = "icons/C_DesignMode_md_up_mac.png";
	public final static String DESIGN_VIEW_DOWN_MAC = "icons/C_DesignMode_md_down_mac.png";
	public final static String TAG_18_18= "icons/tag_18_18.jpg";
	
	/**
	 * Path part of the resolved icons folder URL. The other prefixes are built from it, and it
	 * stays null if the folder is not found.
	 */
	private String PREFIX_GENERAL;
	
	// more specific full-color images
	private String PREFIX_FULL_COLOR;
	
	/**
	 * Both prefixes append to PREFIX_FULL_COLOR. If the resolved path were "/a/icons/",
	 * PREFIX_STATES would be "/a/icons/full/states/" and PREFIX_INSPECTOR would be
	 * "/a/icons/full/inspector/".
	 */
	private String PREFIX_STATES;
	private String PREFIX_INSPECTOR;
	
	/**
	 * Kept so that every locator is built with the same protocol and host as the icons folder URL,
	 * while only the file path differs per image.
	 */
	private String urlProtocol;
	private String urlHost;
	
	/**
	 * Maps each image key to its ImageLocator. It is filled once in the constructor and only read
	 * afterwards.
	 */
	private HashMap fMap = new HashMap();
    /**
     * Constructor
     */
    public MXMLImages()
    {
        // Default path to the plugin's icons
        URL url = MXMLPlugin.getDefault().find(new Path("$nl$/icons/"));
        // If the icons folder cannot be found, the map stays empty and every getLocator call
        // returns null instead of throwing.
        if( url != null )
        {
        	// Splitting the URL lets each image's path be built by plain string concatenation and
        	// then paired with this protocol and host in addToMap.
        	urlProtocol = url.getProtocol();
        	urlHost = url.getHost();
        	PREFIX_GENERAL = url.getPath();
        	
        	// Default path to full color icons
        	PREFIX_FULL_COLOR = PREFIX_GENERAL + "full/";
        	// This line and the next must run after PREFIX_FULL_COLOR is set, because both are
        	// derived from it.
        	PREFIX_STATES =  PREFIX_FULL_COLOR +"states/";
        	PREFIX_INSPECTOR =  PREFIX_FULL_COLOR + "inspector/";
        	
	        // The prefixes are assigned before these calls because addToMap reads them. The keys
	        // in the three groups do not overlap, so the order of the three calls does not change
	        // the contents of the map.
	        initializeInspectorIcons();
	        initializeStateIcons();
	        initializeGeneralIcons();
        }
    }
    
    /**
     * Gets the ImageLocator for a specific image key
     */
    public ImageLocator getLocator(String imageKey)
    {
    	// A key that is null or unknown gives null from the HashMap, which fails the instanceof
    	// test, so the method returns null rather than throwing.
    	Object result = fMap.get(imageKey);
    	// The map is a raw HashMap, so this check stands in for a generic type before the cast.
    	// Only addToMap writes to the map, and it stores only ImageLocator values.
    	if (result instanceof ImageLocator)
    	{
    		return (ImageLocator)result;
    	}
    	return null;
    }
    
    /**
     * helper function
     */
    private void addToMap(String key, String pathToFile)
    {
    	// A key passed a second time replaces the earlier locator, because HashMap.put overwrites
    	// the existing entry.
    	ImageLocator locater = new ImageLocator(key, urlProtocol, urlHost, pathToFile);
    	fMap.put(key, locater);
    }
    
    /**
     * Registers the images that sit directly in the icons folder. For each key, the file name is
     * appended to PREFIX_GENERAL without the "icons/" folder that appears in the key.
     */
    private void initializeGeneralIcons()
    {
    	addToMap(BUTTON_FULL, PREFIX_GENERAL + "button_full.gif");
    	addToMap(BUTTON_WIDE_HORIZONTAL, PREFIX_GENERAL + "button_wideH.gif");
    	addToMap(BUTTON_WIDE_VERTICAL, PREFIX_GENERAL + "button_wideV.gif");
    	addToMap(BUTTON_NORMAL, PREFIX_GENERAL + "button.gif");
    	addToMap(LEFTRIGHT_ARROW, PREFIX_GENERAL + "leftrightArrow.gif");
    	addToMap(UPDOWN_ARROW, PREFIX_GENERAL + "updownArrow.gif");
    	addToMap(CODE_VIEW_UP, PREFIX_GENERAL + "C_SourceMode_md_up.png");
    	addToMap(CODE_VIEW_DOWN, PREFIX_GENERAL + "C_SourceMode_md_down.png");
    	addToMap(DESIGN_VIEW_UP, PREFIX_GENERAL + "C_DesignMode_md_up.png");
    	addToMap(DESIGN_VIEW_DOWN, PREFIX_GENERAL + "C_DesignMode_md_down.png");
    	addToMap(CODE_VIEW_UP_MAC, PREFIX_GENERAL + "C_SourceMode_md_up_mac.png");
    	addToMap(CODE_VIEW_DOWN_MAC, PREFIX_GENERAL + "C_SourceMode_md_down_mac.png");
    	addToMap(DESIGN_VIEW_UP_MAC, PREFIX_GENERAL + "C_DesignMode_md_up_mac.png");
    	addToMap(DESIGN_VIEW_DOWN_MAC, PREFIX_GENERAL + "C_DesignMode_md_down_mac.png");
    	addToMap(FOLDER_18_18, PREFIX_GENERAL + "folder_18_18.gif");
        addToMap(INSERT_AFTER, PREFIX_GENERAL + "insertafter.gif");
        addToMap(INSERT_INSIDE, PREFIX_GENERAL + "insertinside.gif");
        addToMap(INVALID_NODE, PREFIX_GENERAL + "invalidNode.gif");
        addToMap(REFRESH_SKINS, PREFIX_GENERAL + "C_Refresh_md.png");
        addToMap(SHOW_OVERLAYS, PREFIX_GENERAL + "C_ContainerOverlays_md.png");
        addToMap(TAG_18_18, PREFIX_GENERAL + "tag_18_18.jpg");
        // Registered here, so CUSTOM_COMPONENT resolves to the icons folder even though its key
        // names no folder.
        addToMap(CUSTOM_COMPONENT, PREFIX_GENERAL + "C_CustomComponent_md.png");
    }
    
    /**
     * Registers the state images under PREFIX_STATES. For each key, the file name matches the part
     * of the key after "states/".
     */
    private void initializeStateIcons()
    {
        addToMap(DELETE_STATE, PREFIX_STATES + "C_DeleteState_md.png" );
        addToMap(DELETE_STATE_DIS, PREFIX_STATES + "C_DeleteState_md_D.png" );
        addToMap(EDIT_STATE, PREFIX_STATES + "C_EditState_md.png" );
        addToMap(EDIT_STATE_DIS, PREFIX_STATES + "C_EditState_md_D.png" );
        addToMap(NEW_STATE, PREFIX_STATES + "C_NewState_md.png" );
        addToMap(STATE_ICON, PREFIX_STATES + "C_State_md.png" );
    }
    
    /**
     * Registers the property-inspector images under PREFIX_INSPECTOR. For most keys, the file name
     * matches the part after "inspector/", but INVALID_VALUE is chosen by OS.
     */
    private void initializeInspectorIcons()
    {
        addToMap(ALPHA, PREFIX_INSPECTOR + "C_Alpha_md.png" );
        addToMap(ALPHABETICAL, PREFIX_INSPECTOR + "C_AlphabeticalMode_md.png" );
        addToMap(ALPHABETICAL_DIS , PREFIX_INSPECTOR + "C_AlphabeticalMode_md_D.png" );
        addToMap(BOLD, PREFIX_INSPECTOR + "C_Bold_md.png" );
        addToMap(BOLD_DIS, PREFIX_INSPECTOR + "C_Bold_md_D.png" );
        addToMap(BOLD_DOWN, PREFIX_INSPECTOR + "C_Bold_md_down.png" );
        addToMap(BORDER_COLOR, PREFIX_INSPECTOR + "C_ColorStroke_md.png" );
        addToMap(BORDER_STYLE, PREFIX_INSPECTOR + "C_StrokeStyle_md.png" );
        // Placed among the border entries here, although its constant is declared last in the
        // inspector group. The order in which entries are added does not matter to the map.
        addToMap(BORDER_THICKNESS, PREFIX_INSPECTOR + "C_StrokeSize_md.png");
        addToMap(BROWSE_FILE, PREFIX_INSPECTOR + "C_Browse_md.png" );
        addToMap(CATEGORIZED, PREFIX_INSPECTOR + "C_CategoryMode_md.png" );
        addToMap(CATEGORIZED_DIS, PREFIX_INSPECTOR + "C_CategoryMode_md_D.png" );
        addToMap(CENTER_ALIGN,PREFIX_INSPECTOR + "C_JustifyCenter_md.png" );
        addToMap(CENTER_ALIGN_DIS, PREFIX_INSPECTOR + "C_JustifyCenter_md_D.png" );
        addToMap(CENTER_ALIGN_DOWN, PREFIX_INSPECTOR + "C_JustifyCenter_md_down.png" );
        addToMap(COLLAPSED,PREFIX_INSPECTOR + "Collapsed.gif" );
        addToMap(COLOR_PICKER_OVERLAY, PREFIX_INSPECTOR + "colorpicker.gif" );
        addToMap(CORNER_RADIUS, PREFIX_INSPECTOR + "C_CornerRadius_md.png" );
        addToMap(EXPANDED, PREFIX_INSPECTOR + "Expanded.gif" );
        addToMap(FILL_ALPHA,PREFIX_INSPECTOR + "C_AlphaFill_md.png" );
        addToMap(FILL_COLOR, PREFIX_INSPECTOR + "C_ColorFill_md.png" );		
        addToMap(FILL_ALPHA2,PREFIX_INSPECTOR + "C_GradientAlphaFill_md.png" );
        addToMap(FILL_COLOR2,PREFIX_INSPECTOR + "C_GradientFill_md.png" );
        addToMap(FONT,PREFIX_INSPECTOR + "C_FontFace_md.png" );
        addToMap(FONT_SIZE,PREFIX_INSPECTOR + "C_FontSize_md.png" );
        addToMap(FORM_VIEW, PREFIX_INSPECTOR + "C_StandardMode_md.png" );
        addToMap(FORM_VIEW_DIS, PREFIX_INSPECTOR + "C_StandardMode_md_D.png" );
        
        // Mac OS X uses its own invalid-value image
        if(Platform.getOS().equals("macosx"))
        {
        	// The key stays INVALID_VALUE on every OS, so callers look up the same constant and
        	// get InvalidValueMac.gif only when Platform.getOS() returns "macosx".
        	addToMap(INVALID_VALUE, PREFIX_INSPECTOR + "InvalidValueMac.gif" );
        }
        else
        {
	        // On any other OS, the key resolves to the file name that appears in its own constant.
	        addToMap(INVALID_VALUE, PREFIX_INSPECTOR + "InvalidValue.gif" );
        }
        
        addToMap(ITALIC,PREFIX_INSPECTOR + "C_Italics_md.png" );
        addToMap(ITALIC_DIS, PREFIX_INSPECTOR + "C_Italics_md_D.png" );
        addToMap(ITALIC_DOWN, PREFIX_INSPECTOR + "C_Italics_md_down.png" );
        addToMap(LEFT_ALIGN,PREFIX_INSPECTOR + "C_JustifyLeft_md.png" );
        addToMap(LEFT_ALIGN_DIS, PREFIX_INSPECTOR + "C_JustifyLeft_md_D.png" );
        addToMap(LEFT_ALIGN_DOWN, PREFIX_INSPECTOR + "C_JustifyLeft_md_down.png" );
        addToMap(ROLLOVER_COLOR, PREFIX_INSPECTOR + "C_ColorRollover_md.png" );
        addToMap(RIGHT_ALIGN, PREFIX_INSPECTOR + "C_JustifyRight_md.png" );
        addToMap(RIGHT_ALIGN_DIS, PREFIX_INSPECTOR + "C_JustifyRight_md_D.png" );
        // This is the last inspector entry. A new inspector constant needs a matching addToMap
        // line in this method, or getLocator returns null for it.
        addToMap(RIGHT_ALIGN_DOWN, PREFIX_INSPECTOR + "C_JustifyRight_md_down.png" );
    }
}
