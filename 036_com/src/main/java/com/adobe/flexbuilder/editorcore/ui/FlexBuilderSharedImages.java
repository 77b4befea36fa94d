/*
 * Maps string keys to ImageLocator entries that point at icon files inside the editor-core plug-in
 * bundle, so callers can fetch an icon location through the IImageProvider method getLocator. The
 * constructor does all the work once. It asks FileLocator for each icon folder in the bundle,
 * splits the found URL into protocol, host and path, and registers one locator per icon with that
 * folder's path plus the file name. The public constants double as keys and, in most cases, as
 * file names; on macOS some stored file names differ from their keys because a platform suffix is
 * inserted. After construction the table is only read.
 */
package com.adobe.flexbuilder.editorcore.ui;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class FlexBuilderSharedImages implements IImageProvider
{
    /**
     * Names from here through LEADING, together with INVALID_VALUE, COLLAPSED and EXPANDED, are
     * registered from the icons/pi/ folder, where each value is both the map key and the file name
     * appended to the folder path; only INVALID_VALUE is served from a different file on macOS.
     */
    public static final String ALPHABETICAL             = "C_AlphabeticalMode_md.png";
    /**
     * Each _DIS value is its own key with its own file; nothing in this class derives one name
     * from another, so every variant needs its own constant and registration.
     */
    public static final String ALPHABETICAL_DIS         = "C_AlphabeticalMode_md_D.png";
    public static final String CATEGORIZED              = "C_CategoryMode_md.png";
    public static final String CATEGORIZED_DIS          = "C_CategoryMode_md_D.png";
    public static final String FORM_VIEW                = "C_StandardMode_md.png";
    public static final String FORM_VIEW_DIS            = "C_StandardMode_md_D.png";
    /**
     * These P_ names live in the pi folder alongside the C_ names; the folder an icon comes from
     * is fixed by the constructor block that registers it, not by the prefix of its name.
     */
    public static final String EDIT_SKIN                = "P_SkinDefinition_Sm_N.png";
    public static final String EVENT_HANDLER_GEN        = "P_EventHandlerCreate_Sm_N.png";
    public static final String CUSTOM_ITEM_RENDERERER   = "P_ItemRendererMxmlEdit_Sm_N.png";
    public static final String CONNECT_DATA = "P_Connect__Sm_N.png";
    /**
     * The key stays "InvalidValue.gif" on every OS, but the constructor points it at a different
     * file on macOS.
     */
    public static final String INVALID_VALUE            = "InvalidValue.gif";
    public static final String COLLAPSED                = "Collapsed.gif";
    public static final String EXPANDED                 = "Expanded.gif";
    public static final String BORDER_COLOR             = "C_ColorStroke_md.png";
    public static final String BORDER_STYLE             = "C_StrokeStyle_md.png";
    public static final String BORDER_THICKNESS         = "C_StrokeSize_md.png";
    public static final String BORDER_THICKNESS_L       = "C_StrokeSize_L_md.png";
    public static final String BORDER_THICKNESS_R       = "C_StrokeSize_R_md.png";
    public static final String BORDER_THICKNESS_T       = "C_StrokeSize_T_md.png";
    public static final String BORDER_THICKNESS_B       = "C_StrokeSize_B_md.png";
    public static final String CORNER_RADIUS            = "C_CornerRadius_md.png";
    public static final String ROLLOVER_COLOR           = "C_ColorRollover_md.png";
    public static final String ALPHA                    = "C_Alpha_md.png";
    public static final String FILL_ALPHA               = "C_AlphaFill_md.png";
    public static final String FILL_COLOR               = "C_ColorFill_md.png";
    public static final String DISABLED_FILL_COLOR      = "C_ColorDisabledFill_md.png";
    public static final String FILL_COLOR_OVER          = "C_ColorFill_Over_md.png";
    public static final String FILL_COLOR_DOWN          = "C_ColorFill_Down_md.png";
    public static final String FILL_IMAGE               = "C_BackgroundImage_md.png";
    public static final String FILL_SIZE                = "C_BackgroundSize_md.png";
    public static final String FILL_ALPHA2              = "C_GradientAlphaFill_md.png";
    public static final String FILL_COLOR2              = "C_GradientFill_md.png";
    /**
     * FOLDER and ALT_ITEM_COLORS follow a different naming style but go through the same
     * unsuffixed pi pattern as the C_ names.
     */
    public static final String FOLDER                   = "folder_18_18.gif";
    public static final String ALT_ITEM_COLORS          = "altItemColors.png";
    public static final String FONT                     = "C_FontFace_md.png";
    public static final String FONT_SIZE                = "C_FontSize_md.png";
    public static final String FONT_COLOR               = "C_ColorFont_md.png";
    public static final String FONT_COLOR_OVER          = "C_FontColorOver_md.png";
    public static final String FONT_COLOR_SEL           = "C_FontColorSel_md.png";
    public static final String FONT_COLOR_DIS           = "C_FontColorDis_md.png";
    public static final String BOLD                     = "C_Bold_md.png";
    public static final String BOLD_DIS                 = "C_Bold_md_D.png";
    /**
     * The plain, _DIS and _DOWN members of each triple are three unrelated keys and files; a
     * caller picks the one it needs by key.
     */
    public static final String BOLD_DOWN                = "C_Bold_md_down.png";
    public static final String ITALIC                   = "C_Italics_md.png";
    public static final String ITALIC_DIS               = "C_Italics_md_D.png";
    public static final String ITALIC_DOWN              = "C_Italics_md_down.png";
    public static final String UNDERLINE                = "C_Underline_md.png";
    public static final String UNDERLINE_DIS            = "C_Underline_md_D.png";
    public static final String UNDERLINE_DOWN           = "C_Underline_md_down.png";
    public static final String STRIKEOUT                = "C_Strikeout_md.png";
    public static final String STRIKEOUT_DIS            = "C_Strikeout_md_D.png";
    public static final String STRIKEOUT_DOWN           = "C_Strikeout_md_down.png";        
    public static final String LEFT_ALIGN               = "align-left.png";
    public static final String LEFT_ALIGN_DIS           = "align-left-d.png";           
    public static final String LEFT_ALIGN_DOWN          = "align-left-down.png";
    public static final String CENTER_ALIGN             = "align-center.png";
    public static final String CENTER_ALIGN_DIS         = "align-center-d.png";            
    public static final String CENTER_ALIGN_DOWN        = "align-center-down.png";
    public static final String RIGHT_ALIGN              = "align-right.png";
    public static final String RIGHT_ALIGN_DIS          = "align-right-d.png";            
    public static final String RIGHT_ALIGN_DOWN         = "align-right-down.png";
    public static final String VALIGN_TOP               = "valign-top.png";
    public static final String VALIGN_TOP_DIS           = "valign-top-d.png";            
    public static final String VALIGN_TOP_DOWN          = "valign-top-down.png";
    public static final String VALIGN_BOTTOM            = "valign-bottom.png";
    public static final String VALIGN_BOTTOM_DIS        = "valign-bottom-d.png";            
    public static final String VALIGN_BOTTOM_DOWN       = "valign-bottom-down.png";
    public static final String VALIGN_CENTER            = "valign-center.png";
    public static final String VALIGN_CENTER_DIS        = "valign-center-d.png";            
    public static final String VALIGN_CENTER_DOWN       = "valign-center-down.png";
    public static final String VALIGN_JUSTIFY           = "valign-justify.png";
    public static final String VALIGN_JUSTIFY_DIS       = "valign-justify-d.png";            
    public static final String VALIGN_JUSTIFY_DOWN      = "valign-justify-down.png";
    public static final String LEADING                  = "C_Leading_md.png";       
    /**
     * Unlike most constants, these two values are bare keys, not file names: the constructor maps
     * "newStyle" to C_New_Style_md.png and "deleteStyle" to C_Delete_Style_md.png in the CSS icon
     * folder, using string literals rather than these constants, so changing a value here without
     * changing the constructor breaks the lookup.
     */
    public static final String ICON_CSS_NEW_STYLE       = "newStyle";
    public static final String ICON_CSS_DELETE_STYLE    = "deleteStyle";
    /**
     * These four values are written out as literals in the constructor's CSS block, so lookups by
     * these constants match only while the literals and the values stay equal.
     */
    public static final String EDIT_STYLE               = "C_Edit_Style_md.png";
    public static final String EDIT_STYLE_DIS           = "C_Edit_Style_D_md.png";
    public static final String JUMP_TO_STYLE            = "C_Jump_Style_md.png";
    public static final String PREV_STYLE               = "C_Prev_Style_md.png";
    /**
     * Skin and style mode icons come from the CSS folder and get the platform suffix in their file
     * path but not in their key: on macOS the key is still "btnSkinModeUp.png" while the file read
     * is "btnSkinModeUp_Mac.png".
     */
    public static final String SKIN_MODE_UP             = "btnSkinModeUp.png";
    public static final String SKIN_MODE_DN             = "btnSkinModeDn.png";
    public static final String STYLE_MODE_UP            = "btnStyleModeUp.png";
    public static final String STYLE_MODE_DN            = "btnStyleModeDn.png";
    /**
     * Like the CSS literals, REFRESH_SKINS and SHOW_OVERLAYS are registered in the editors folder
     * block under literal strings equal to these values.
     */
    public static final String REFRESH_SKINS            = "C_Refresh_md.png";
    public static final String SHOW_OVERLAYS            = "C_ContainerOverlays_md.png";
    /**
     * The six mode icons are suffixed on macOS the same way as the skin and style mode icons, so
     * C_PanMode_md_down.png is read from C_PanMode_md_down_Mac.png there.
     */
    public static final String MODE_SELECT_UP           = "C_SelectMode_md_up.png";
    public static final String MODE_PAN_UP              = "C_PanMode_md_up.png";
    public static final String MODE_ZOOM_UP             = "C_ZoomMode_md_up.png";
    public static final String MODE_SELECT_DOWN         = "C_SelectMode_md_down.png";
    public static final String MODE_PAN_DOWN            = "C_PanMode_md_down.png";
    public static final String MODE_ZOOM_DOWN           = "C_ZoomMode_md_down.png";
    /**
     * CONFIGURE_DEVICES is registered without the suffix, so one file is used on every OS, whereas
     * the four orientation icons that follow are suffixed on macOS.
     */
    public static final String CONFIGURE_DEVICES        = "C_ConfigureDevices.png";
    public static final String ORIENTATION_PORTRAIT_UP  = "C_Portrait_up.png";
    public static final String ORIENTATION_PORTRAIT_DOWN  = "C_Portrait_down.png";
    public static final String ORIENTATION_LANDSCAPE_UP = "C_Landscape_up.png";           
    public static final String ORIENTATION_LANDSCAPE_DOWN = "C_Landscape_down.png"; 
    
    /**
     * The code and design view icons are never passed through addSuffix; their macOS variants have
     * their own _MAC constants below, both sets are registered together, and the caller chooses
     * which key to ask for.
     */
    public static final String CODE_VIEW_UP             = "C_SourceMode_md_up.png";
    public static final String CODE_VIEW_DOWN           = "C_SourceMode_md_down.png";
    public static final String CODE_VIEW_DISABLED       = "C_SourceMode_md_disabled.png";
    public static final String DESIGN_VIEW_UP           = "C_DesignMode_md_up.png";
    public static final String DESIGN_VIEW_DOWN         = "C_DesignMode_md_down.png";
    public static final String DESIGN_VIEW_DISABLED     = "C_DesignMode_md_disabled.png";
    /**
     * These three extra design view keys also have _MAC counterparts, registered in the same
     * editors folder block.
     */
    public static final String DESIGN_VIEW_BUSY     = "C_DesignMode_md_busy.png";
    public static final String DESIGN_VIEW_NOT_STARTED = "C_DesignMode_md_queue.png";
    public static final String DESIGN_VIEW_NON_SUPPORTED_SDK = "C_DesignMode_incompatible_sdk.png";
    
    /**
     * The _MAC values carry a lowercase "_mac" spelled into the name, while addSuffix inserts
     * "_Mac"; the two schemes are independent of each other.
     */
    public static final String CODE_VIEW_UP_MAC             = "C_SourceMode_md_up_mac.png";
    public static final String CODE_VIEW_DOWN_MAC           = "C_SourceMode_md_down_mac.png";
    public static final String CODE_VIEW_DISABLED_MAC       = "C_SourceMode_md_disabled_mac.png";
    public static final String DESIGN_VIEW_UP_MAC           = "C_DesignMode_md_up_mac.png";
    public static final String DESIGN_VIEW_DOWN_MAC         = "C_DesignMode_md_down_mac.png";
    public static final String DESIGN_VIEW_DISABLED_MAC     = "C_DesignMode_md_disabled_mac.png";
    
    public static final String DESIGN_VIEW_BUSY_MAC     = "C_DesignMode_md_busy_mac.png";
    public static final String DESIGN_VIEW_NOT_STARTED_MAC = "C_DesignMode_md_queue_mac.png";
    public static final String DESIGN_VIEW_NON_SUPPORTED_SDK_MAC = "C_DesignMode_incompatible_sdk_mac.png";
    
    /**
     * Key-to-locator table filled only by the constructor and read only by getLocator; a key is
     * absent whenever the folder of its block was not found in the bundle.
     */
    private HashMap<String, ImageLocator> fMap;
    /**
     * Inserts add immediately before the last dot of fileName so the extension stays last:
     * addSuffix("C_Portrait_up.png", "_Mac") gives "C_Portrait_up_Mac.png". Expects a non-null add
     * and, when add is non-empty, a fileName containing a dot; every name this class passes meets
     * both.
     */
    private static String addSuffix(String fileName, String add)
    {
        // An empty suffix, used on every OS other than macOS, returns the name untouched and skips
        // the dot search entirely.
        if (add.length() == 0)
            return fileName;
        
        // lastIndexOf rather than indexOf keeps names with several dots correct: for "a.b.png" the
        // suffix lands before ".png", not before ".b".
        int dot = fileName.lastIndexOf('.');
        return fileName.substring(0, dot) + add + fileName.substring(dot);
    }
    
    /**
     * Builds the whole table eagerly; FlexBuilderEditorCore.getDefault() must already return the
     * running plug-in, because every folder lookup goes through its bundle.
     */
    public FlexBuilderSharedImages()
    {
        fMap = new HashMap<String, ImageLocator>();
        String os = Platform.getOS();
        // The suffix is computed once and applied only where addSuffix is called; the
        // INVALID_VALUE branch later tests the OS again on its own and uses a hand-written file
        // name.
        String suffix = os.equals(Platform.OS_MACOSX) ? "_Mac" : "";      
        
        Path path = new Path("icons/mxml/");
        URL url = null;

        url = FileLocator.find(FlexBuilderEditorCore.getDefault().getBundle(), path, null);
        
        url = FileLocator.find(FlexBuilderEditorCore.getDefault().getBundle(), path, null);

        // The $nl$ segment lets FileLocator search locale-specific variants of the folder, so
        // localized icons can be picked up without changing any key.
        path = new Path("$nl$/icons/css/");

        // FileLocator.find returns null when the folder cannot be found; each block is guarded, so
        // a missing folder only leaves that block's keys out instead of failing construction.
        url = FileLocator.find(FlexBuilderEditorCore.getDefault().getBundle(), path, null);
        if (url != null)
        {
            // The found URL is split into protocol, host and path so each ImageLocator can rebuild
            // a URL for a single file; the file name is appended directly to the folder path.
            String protocol = url.getProtocol();
            String host = url.getHost();
            String base = url.getPath();
            // Key and file differ here: lookups use "newStyle" while the file read is
            // C_New_Style_md.png.
            fMap.put("newStyle", new ImageLocator("newStyle", protocol, host, base + "C_New_Style_md.png"));
            fMap.put("deleteStyle", new ImageLocator("deleteStyle", protocol, host, base + "C_Delete_Style_md.png"));
            // These literals equal EDIT_STYLE, EDIT_STYLE_DIS, JUMP_TO_STYLE and PREV_STYLE, so
            // those constants resolve to files in this CSS folder.
            fMap.put("C_Edit_Style_md.png", new ImageLocator("C_Edit_Style_md.png", protocol, host, base + "C_Edit_Style_md.png"));
            fMap.put("C_Edit_Style_D_md.png", new ImageLocator("C_Edit_Style_D_md.png", protocol, host, base + "C_Edit_Style_D_md.png"));
            fMap.put("C_Jump_Style_md.png", new ImageLocator("C_Jump_Style_md.png", protocol, host, base + "C_Jump_Style_md.png"));
            fMap.put("C_Prev_Style_md.png", new ImageLocator("C_Prev_Style_md.png", protocol, host, base + "C_Prev_Style_md.png"));
            // The key is the unsuffixed constant and only the path uses the suffixed name, so
            // callers look up the same key on every platform.
            fMap.put(SKIN_MODE_UP, new ImageLocator(SKIN_MODE_UP, protocol, host, base + addSuffix(SKIN_MODE_UP, suffix)));
            fMap.put(SKIN_MODE_DN, new ImageLocator(SKIN_MODE_DN, protocol, host, base + addSuffix(SKIN_MODE_DN, suffix)));
            fMap.put(STYLE_MODE_UP, new ImageLocator(STYLE_MODE_UP, protocol, host, base + addSuffix(STYLE_MODE_UP, suffix)));
            fMap.put(STYLE_MODE_DN, new ImageLocator(STYLE_MODE_DN, protocol, host, base + addSuffix(STYLE_MODE_DN, suffix)));
        }

        // This folder is looked up without the $nl$ segment used for the CSS and editors folders.
        path = new Path("icons/pi/");

        url = FileLocator.find(FlexBuilderEditorCore.getDefault().getBundle(), path, null);
        if (url != null)
        {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String base = url.getPath();

            // Every entry in this block up to LEADING follows one pattern: key K maps to a locator
            // whose path is the folder path plus K, with no suffix.
            fMap.put(ALPHABETICAL, new ImageLocator(ALPHABETICAL, protocol, host, base + ALPHABETICAL));
            fMap.put(ALPHABETICAL_DIS, new ImageLocator(ALPHABETICAL_DIS, protocol, host, base + ALPHABETICAL_DIS));
            fMap.put(CATEGORIZED, new ImageLocator(CATEGORIZED, protocol, host, base + CATEGORIZED));
            fMap.put(CATEGORIZED_DIS, new ImageLocator(CATEGORIZED_DIS, protocol, host, base + CATEGORIZED_DIS));            
            fMap.put(FORM_VIEW, new ImageLocator(FORM_VIEW, protocol, host, base + FORM_VIEW));
            fMap.put(FORM_VIEW_DIS, new ImageLocator(FORM_VIEW_DIS, protocol, host, base + FORM_VIEW_DIS));
            fMap.put(EDIT_SKIN, new ImageLocator(EDIT_SKIN, protocol, host, base + EDIT_SKIN));
            fMap.put(EVENT_HANDLER_GEN, new ImageLocator(EVENT_HANDLER_GEN, protocol, host, base + EVENT_HANDLER_GEN));
            fMap.put(CUSTOM_ITEM_RENDERERER, new ImageLocator(CUSTOM_ITEM_RENDERERER, protocol, host, base + CUSTOM_ITEM_RENDERERER));
            fMap.put(CONNECT_DATA, new ImageLocator(CONNECT_DATA, protocol, host, base + CONNECT_DATA));
            fMap.put(COLLAPSED, new ImageLocator(COLLAPSED, protocol, host, base + COLLAPSED));
            fMap.put(EXPANDED, new ImageLocator(EXPANDED, protocol, host, base + EXPANDED));
            fMap.put(BORDER_COLOR, new ImageLocator(BORDER_COLOR, protocol, host, base + BORDER_COLOR));
            fMap.put(BORDER_STYLE, new ImageLocator(BORDER_STYLE, protocol, host, base + BORDER_STYLE));
            fMap.put(BORDER_THICKNESS, new ImageLocator(BORDER_THICKNESS, protocol, host, base + BORDER_THICKNESS));
            fMap.put(BORDER_THICKNESS_L, new ImageLocator(BORDER_THICKNESS_L, protocol, host, base + BORDER_THICKNESS_L));
            fMap.put(BORDER_THICKNESS_R, new ImageLocator(BORDER_THICKNESS_R, protocol, host, base + BORDER_THICKNESS_R));
            fMap.put(BORDER_THICKNESS_T, new ImageLocator(BORDER_THICKNESS_T, protocol, host, base + BORDER_THICKNESS_T));
            fMap.put(BORDER_THICKNESS_B, new ImageLocator(BORDER_THICKNESS_B, protocol, host, base + BORDER_THICKNESS_B));
            fMap.put(CORNER_RADIUS, new ImageLocator(CORNER_RADIUS, protocol, host, base + CORNER_RADIUS));
            fMap.put(ROLLOVER_COLOR, new ImageLocator(ROLLOVER_COLOR, protocol, host, base + ROLLOVER_COLOR));
            fMap.put(ALPHA, new ImageLocator(ALPHA, protocol, host, base + ALPHA));
            fMap.put(FILL_ALPHA, new ImageLocator(FILL_ALPHA, protocol, host, base + FILL_ALPHA));
            fMap.put(FILL_COLOR, new ImageLocator(FILL_COLOR, protocol, host, base + FILL_COLOR));
            fMap.put(DISABLED_FILL_COLOR, new ImageLocator(DISABLED_FILL_COLOR, protocol, host, base + DISABLED_FILL_COLOR));
            fMap.put(FILL_COLOR_OVER, new ImageLocator(FILL_COLOR_OVER, protocol, host, base + FILL_COLOR_OVER));
            fMap.put(FILL_COLOR_DOWN, new ImageLocator(FILL_COLOR_DOWN, protocol, host, base + FILL_COLOR_DOWN));
            fMap.put(FILL_IMAGE, new ImageLocator(FILL_IMAGE, protocol, host, base + FILL_IMAGE));
            fMap.put(FILL_SIZE, new ImageLocator(FILL_SIZE, protocol, host, base + FILL_SIZE));
            fMap.put(FILL_ALPHA2, new ImageLocator(FILL_ALPHA2, protocol, host, base + FILL_ALPHA2));
            fMap.put(FILL_COLOR2, new ImageLocator(FILL_COLOR2, protocol, host, base + FILL_COLOR2));
            fMap.put(FOLDER, new ImageLocator(FOLDER, protocol, host, base + FOLDER));
            fMap.put(ALT_ITEM_COLORS, new ImageLocator(ALT_ITEM_COLORS, protocol, host, base + ALT_ITEM_COLORS));
            fMap.put(FONT, new ImageLocator(FONT, protocol, host, base + FONT));
            fMap.put(FONT_SIZE, new ImageLocator(FONT_SIZE, protocol, host, base + FONT_SIZE));
            fMap.put(FONT_COLOR, new ImageLocator(FONT_COLOR, protocol, host, base + FONT_COLOR));
            fMap.put(FONT_COLOR_OVER, new ImageLocator(FONT_COLOR_OVER, protocol, host, base + FONT_COLOR_OVER));
            fMap.put(FONT_COLOR_SEL, new ImageLocator(FONT_COLOR_SEL, protocol, host, base + FONT_COLOR_SEL));
            fMap.put(FONT_COLOR_DIS, new ImageLocator(FONT_COLOR_DIS, protocol, host, base + FONT_COLOR_DIS));
            fMap.put(BOLD, new ImageLocator(BOLD, protocol, host, base + BOLD));
            fMap.put(BOLD_DIS, new ImageLocator(BOLD_DIS, protocol, host, base + BOLD_DIS));
            fMap.put(BOLD_DOWN, new ImageLocator(BOLD_DOWN, protocol, host, base + BOLD_DOWN));
            fMap.put(ITALIC, new ImageLocator(ITALIC, protocol, host, base + ITALIC));
            fMap.put(ITALIC_DIS, new ImageLocator(ITALIC_DIS, protocol, host, base + ITALIC_DIS));
            fMap.put(ITALIC_DOWN, new ImageLocator(ITALIC_DOWN, protocol, host, base + ITALIC_DOWN));            
            fMap.put(UNDERLINE, new ImageLocator(UNDERLINE, protocol, host, base + UNDERLINE));            
            fMap.put(UNDERLINE_DIS, new ImageLocator(UNDERLINE_DIS, protocol, host, base + UNDERLINE_DIS));
            fMap.put(UNDERLINE_DOWN, new ImageLocator(UNDERLINE_DOWN, protocol, host, base + UNDERLINE_DOWN));            
            fMap.put(STRIKEOUT, new ImageLocator(STRIKEOUT, protocol, host, base + STRIKEOUT));
            fMap.put(STRIKEOUT_DIS, new ImageLocator(STRIKEOUT_DIS, protocol, host, base + STRIKEOUT_DIS));
            fMap.put(STRIKEOUT_DOWN, new ImageLocator(STRIKEOUT_DOWN, protocol, host, base + STRIKEOUT_DOWN));
            fMap.put(LEFT_ALIGN, new ImageLocator(LEFT_ALIGN, protocol, host, base + LEFT_ALIGN));
            fMap.put(LEFT_ALIGN_DIS, new ImageLocator(LEFT_ALIGN_DIS, protocol, host, base + LEFT_ALIGN_DIS));
            fMap.put(LEFT_ALIGN_DOWN, new ImageLocator(LEFT_ALIGN_DOWN, protocol, host, base + LEFT_ALIGN_DOWN));            
            fMap.put(CENTER_ALIGN, new ImageLocator(CENTER_ALIGN, protocol, host, base + CENTER_ALIGN));
            fMap.put(CENTER_ALIGN_DIS, new ImageLocator(CENTER_ALIGN_DIS, protocol, host, base + CENTER_ALIGN_DIS));
            fMap.put(CENTER_ALIGN_DOWN, new ImageLocator(CENTER_ALIGN_DOWN, protocol, host, base + CENTER_ALIGN_DOWN));            
            fMap.put(RIGHT_ALIGN, new ImageLocator(RIGHT_ALIGN, protocol, host, base + RIGHT_ALIGN));            
            fMap.put(RIGHT_ALIGN_DIS, new ImageLocator(RIGHT_ALIGN_DIS, protocol, host, base + RIGHT_ALIGN_DIS));
            fMap.put(RIGHT_ALIGN_DOWN, new ImageLocator(RIGHT_ALIGN_DOWN, protocol, host, base + RIGHT_ALIGN_DOWN));
            fMap.put(VALIGN_TOP, new ImageLocator(VALIGN_TOP, protocol, host, base + VALIGN_TOP));            
            fMap.put(VALIGN_TOP_DIS, new ImageLocator(VALIGN_TOP_DIS, protocol, host, base + VALIGN_TOP_DIS));
            fMap.put(VALIGN_TOP_DOWN, new ImageLocator(VALIGN_TOP_DOWN, protocol, host, base + VALIGN_TOP_DOWN));            
            fMap.put(VALIGN_BOTTOM, new ImageLocator(VALIGN_BOTTOM, protocol, host, base + VALIGN_BOTTOM));
            fMap.put(VALIGN_BOTTOM_DIS, new ImageLocator(VALIGN_BOTTOM_DIS, protocol, host, base + VALIGN_BOTTOM_DIS));
            fMap.put(VALIGN_BOTTOM_DOWN, new ImageLocator(VALIGN_BOTTOM_DOWN, protocol, host, base + VALIGN_BOTTOM_DOWN));            
            fMap.put(VALIGN_CENTER, new ImageLocator(VALIGN_CENTER, protocol, host, base + VALIGN_CENTER));
            fMap.put(VALIGN_CENTER_DIS, new ImageLocator(VALIGN_CENTER_DIS, protocol, host, base + VALIGN_CENTER_DIS));
            fMap.put(VALIGN_CENTER_DOWN, new ImageLocator(VALIGN_CENTER_DOWN, protocol, host, base + VALIGN_CENTER_DOWN));

            fMap.put(VALIGN_JUSTIFY, new ImageLocator(VALIGN_JUSTIFY, protocol, host, base + VALIGN_JUSTIFY));
            fMap.put(VALIGN_JUSTIFY_DIS, new ImageLocator(VALIGN_JUSTIFY_DIS, protocol, host, base + VALIGN_JUSTIFY_DIS));
            fMap.put(VALIGN_JUSTIFY_DOWN, new ImageLocator(VALIGN_JUSTIFY_DOWN, protocol, host, base + VALIGN_JUSTIFY_DOWN));
            
            fMap.put(LEADING, new ImageLocator(LEADING, protocol, host, base + LEADING));
            
            // Only INVALID_VALUE in this folder has a macOS-specific file, and it is named by hand
            // rather than through addSuffix; addSuffix would have produced "InvalidValue_Mac.gif",
            // which is a different name from "InvalidValueMac.gif".
            if (Platform.getOS().equals(Platform.OS_MACOSX))
            {            
                // The key stays INVALID_VALUE in both branches, so callers need no OS check of
                // their own.
                fMap.put(INVALID_VALUE, new ImageLocator(INVALID_VALUE, protocol, host, base + "InvalidValueMac.gif"));
            }
            else
            {
                fMap.put(INVALID_VALUE, new ImageLocator(INVALID_VALUE, protocol, host, base + INVALID_VALUE));
            }
        }
        
        // The editors folder holds the refresh and overlay icons, the suffixed mode and
        // orientation icons, and both sets of code and design view icons.
        path = new Path("$nl$/icons/editors/");

        url = FileLocator.find(FlexBuilderEditorCore.getDefault().getBundle(), path, null);
        if (url != null)
        {
            String protocol = url.getProtocol();
            String host = url.getHost();
            String base = url.getPath();
            
            // These literal keys equal REFRESH_SKINS and SHOW_OVERLAYS, and their files are never
            // suffixed.
            fMap.put("C_Refresh_md.png", new ImageLocator("C_Refresh_md.png", protocol, host, base + "C_Refresh_md.png"));
            fMap.put("C_ContainerOverlays_md.png", new ImageLocator("C_ContainerOverlays_md.png", protocol, host, base + "C_ContainerOverlays_md.png"));
            // On macOS, MODE_SELECT_UP ("C_SelectMode_md_up.png") resolves to the folder path plus
            // "C_SelectMode_md_up_Mac.png"; on other platforms it resolves to the folder path plus
            // the unchanged name.
            fMap.put(MODE_SELECT_UP, new ImageLocator(MODE_SELECT_UP, protocol, host, base + addSuffix(MODE_SELECT_UP, suffix)));
            fMap.put(MODE_PAN_UP, new ImageLocator(MODE_PAN_UP, protocol, host, base + addSuffix(MODE_PAN_UP, suffix)));
            fMap.put(MODE_ZOOM_UP, new ImageLocator(MODE_ZOOM_UP, protocol, host, base + addSuffix(MODE_ZOOM_UP, suffix)));
            
            fMap.put(MODE_SELECT_DOWN, new ImageLocator(MODE_SELECT_DOWN, protocol, host, base + addSuffix(MODE_SELECT_DOWN, suffix)));
            fMap.put(MODE_PAN_DOWN, new ImageLocator(MODE_PAN_DOWN, protocol, host, base + addSuffix(MODE_PAN_DOWN, suffix)));
            fMap.put(MODE_ZOOM_DOWN, new ImageLocator(MODE_ZOOM_DOWN, protocol, host, base + addSuffix(MODE_ZOOM_DOWN, suffix)));
            fMap.put(CONFIGURE_DEVICES, new ImageLocator(CONFIGURE_DEVICES, protocol, host, base + CONFIGURE_DEVICES));
            // Orientation icons take the same suffixed path as the mode icons while keeping
            // unsuffixed keys.
            fMap.put(ORIENTATION_PORTRAIT_UP, new ImageLocator(ORIENTATION_PORTRAIT_UP, protocol, host, base + addSuffix(ORIENTATION_PORTRAIT_UP, suffix)));
            fMap.put(ORIENTATION_PORTRAIT_DOWN, new ImageLocator(ORIENTATION_PORTRAIT_DOWN, protocol, host, base + addSuffix(ORIENTATION_PORTRAIT_DOWN, suffix)));
            fMap.put(ORIENTATION_LANDSCAPE_UP, new ImageLocator(ORIENTATION_LANDSCAPE_UP, protocol, host, base + addSuffix(ORIENTATION_LANDSCAPE_UP, suffix)));
            fMap.put(ORIENTATION_LANDSCAPE_DOWN, new ImageLocator(ORIENTATION_LANDSCAPE_DOWN, protocol, host, base + addSuffix(ORIENTATION_LANDSCAPE_DOWN, suffix)));
            
            // The plain code and design view icons are registered on every OS without a suffix, so
            // on macOS they remain available next to their _MAC variants.
            fMap.put(CODE_VIEW_UP, new ImageLocator(CODE_VIEW_UP, protocol, host, base + CODE_VIEW_UP));
            fMap.put(CODE_VIEW_DOWN, new ImageLocator(CODE_VIEW_DOWN, protocol, host, base + CODE_VIEW_DOWN));
            fMap.put(CODE_VIEW_DISABLED, new ImageLocator(CODE_VIEW_DISABLED, protocol, host, base + CODE_VIEW_DISABLED));
            
            fMap.put(DESIGN_VIEW_UP, new ImageLocator(DESIGN_VIEW_UP, protocol, host, base + DESIGN_VIEW_UP));
            fMap.put(DESIGN_VIEW_DOWN, new ImageLocator(DESIGN_VIEW_DOWN, protocol, host, base + DESIGN_VIEW_DOWN));
            fMap.put(DESIGN_VIEW_DISABLED, new ImageLocator(DESIGN_VIEW_DISABLED, protocol, host, base + DESIGN_VIEW_DISABLED));
            fMap.put(DESIGN_VIEW_BUSY, new ImageLocator(DESIGN_VIEW_BUSY, protocol, host, base + DESIGN_VIEW_BUSY));
            fMap.put(DESIGN_VIEW_NOT_STARTED, new ImageLocator(DESIGN_VIEW_NOT_STARTED, protocol, host, base + DESIGN_VIEW_NOT_STARTED));
            fMap.put(DESIGN_VIEW_NON_SUPPORTED_SDK, new ImageLocator(DESIGN_VIEW_NON_SUPPORTED_SDK, protocol, host, base + DESIGN_VIEW_NON_SUPPORTED_SDK));
            
            // Each _MAC variant is a separate key whose file name already contains the platform
            // marker, so no addSuffix call is needed.
            fMap.put(CODE_VIEW_UP_MAC, new ImageLocator(CODE_VIEW_UP_MAC, protocol, host, base + CODE_VIEW_UP_MAC));
            fMap.put(CODE_VIEW_DOWN_MAC, new ImageLocator(CODE_VIEW_DOWN_MAC, protocol, host, base + CODE_VIEW_DOWN_MAC));
            fMap.put(CODE_VIEW_DISABLED_MAC, new ImageLocator(CODE_VIEW_DISABLED_MAC, protocol, host, base + CODE_VIEW_DISABLED_MAC));

            fMap.put(DESIGN_VIEW_UP_MAC, new ImageLocator(DESIGN_VIEW_UP_MAC, protocol, host, base + DESIGN_VIEW_UP_MAC));
            fMap.put(DESIGN_VIEW_DOWN_MAC, new ImageLocator(DESIGN_VIEW_DOWN_MAC, protocol, host, base + DESIGN_VIEW_DOWN_MAC));
            fMap.put(DESIGN_VIEW_DISABLED_MAC, new ImageLocator(DESIGN_VIEW_DISABLED_MAC, protocol, host, base + DESIGN_VIEW_DISABLED_MAC));
            fMap.put(DESIGN_VIEW_BUSY_MAC, new ImageLocator(DESIGN_VIEW_BUSY_MAC, protocol, host, base + DESIGN_VIEW_BUSY_MAC));
            fMap.put(DESIGN_VIEW_NOT_STARTED_MAC, new ImageLocator(DESIGN_VIEW_NOT_STARTED_MAC, protocol, host, base + DESIGN_VIEW_NOT_STARTED_MAC));
            fMap.put(DESIGN_VIEW_NON_SUPPORTED_SDK_MAC, new ImageLocator(DESIGN_VIEW_NON_SUPPORTED_SDK_MAC, protocol, host, base + DESIGN_VIEW_NON_SUPPORTED_SDK_MAC));
        }
    }
    
    /**
     * Returns the locator registered for key, or null when the key is unknown, is null, or was
     * never registered because its folder was missing. Since the table is not changed after
     * construction, repeated calls return the same locator object.
     */
    public ImageLocator getLocator(String key)
    {
        Object locater = fMap.get(key);
        // When get finds no entry it returns null, the instanceof test is then false, and the
        // method returns null without a separate check.
        return locater instanceof ImageLocator ? (ImageLocator) locater : null;
    }
}
