/*
 * Holds the command definition id strings for the editor's shift left and right, block, other and
 * toggle comment, and smart home actions, including its shift variant. They are kept as string
 * constants in one interface so each id is written in a single place.
 */
package com.adobe.flexide.editorcore.ui;

public interface IFlexActionDefinitionIds {
    public static final String SHIFT_LEFT = "com.adobe.flexide.editorcore.shift.left";

    public static final String SHIFT_RIGHT = "com.adobe.flexide.editorcore.shift.right";
    
    public static final String BLOCK_COMMENT = "com.adobe.flexide.editorcore.add.comment";
    
    public static final String OTHER_COMMENT = "com.adobe.flexide.editorcore.add.other.comment";
    
    public static final String TOGGLE_COMMENT = "com.adobe.flexide.editorcore.toggle.comment";
    
    public static final String SMART_HOME = "com.adobe.flexide.editorcore.smart.home";
    
    public static final String SMART_HOME_SHIFT = "com.adobe.flexide.editorcore.smart.home.shift";
    
}
