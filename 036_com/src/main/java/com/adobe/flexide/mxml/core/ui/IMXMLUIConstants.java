package com.adobe.flexide.mxml.core.ui;

/**
 * 
 * Interface for storing MXML UI related definitions.
 *
 */
public interface IMXMLUIConstants
{
    /**
     * Identifiers in this interface must match the ids the plugin registers for its views,
     * perspective, actions, preference pages and editors; a mismatch here fails at lookup time,
     * not at compile time.
     */
    public static final String ID_VIEW_COMPONENTS = "com.adobe.flexide.mxml.core.components.ComponentsView"; //$NON-NLS-1$
    
    public static final String ID_VIEW_STATES = "com.adobe.flexide.mxml.core.states.StatesView"; //$NON-NLS-1$
    
    public static final String ID_VIEW_PROPERTIES = "com.adobe.flexide.mxml.core.inspector.view.PropertiesView"; //$NON-NLS-1$
    
    public static final String ID_DEVELOPMENT_PERSPECTIVE = "com.adobe.flexide.mxml.core.ui.perspectives.development"; //$NON-NLS-1$
    
    /**
     * This is the platform's own outline view id, not one defined by this plugin.
     */
    public static final String ID_VIEW_OUTLINER = "org.eclipse.ui.views.ContentOutline"; //$NON-NLS-1$ 
    
    public static final String BLOCK_CDATA_ACTION = "com.adobe.flexide.mxml.core.add.cdata.action";  //$NON-NLS-1$
    
    public static final String BLOCK_COMMENT_ACTION = "com.adobe.flexide.mxml.core.add.comment.action";  //$NON-NLS-1$
    
    public static final String RENAME_ELEMENT_ACTION = "com.adobe.flexide.mxml.core.ui.RenameElementAction";  //$NON-NLS-1$
    
    /**
     * Preference page ids; pages opened by these ids must be declared under the same strings.
     */
    public static final String ID_MXML_PREFERENCES_GENERAL = "com.adobe.flexide.mxml.core.preferences.general"; //$NON-NLS-1$
    
    public static final String ID_MXML_PREFERENCES_CODE_ASSIST = "com.adobe.flexide.mxml.core.preferences.codeassist"; //$NON-NLS-1$
    
    // define constant for the id of the MXML Editor
    public static final String MXML_EDITOR_ID = "com.adobe.flexide.mxml.core.MXMLEditor";//$NON-NLS-1$
    // define constant for the id of the MXML Code Editor
    public static final String MXML_CODE_EDITOR_ID = "com.adobe.flexide.mxml.core.MXMLCodeEditor"; //$NON-NLS-1$

    /**
     * The leading '#' follows the text editor convention for context menu ids, so keep it when
     * registering menu contributions.
     */
    public static final String MXML_CODE_EDITOR_CONTEXT_RULER_MENU_ID = "#com.adobe.flexide.mxml.core.MXMLCodeRulerContext"; //$NON-NLS-1$
    
    public static final String MXML_CODE_EDITOR_CONTEXT_MENU_ID = "#com.adobe.flexide.mxml.core.MXMLCodeContext"; //$NON-NLS-1$
    
    // Annotation type of the state overlay.
    public static final String MXML_STATE_OVERLAY_ANNOTATION = "com.adobe.flexide.mxml.core.mxml4State"; //$NON-NLS-1$

}
