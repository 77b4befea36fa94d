package com.adobe.flexbuilder.editors.common.ui;

/**
 * This interface should not be implemented
 * 
 */
public interface IFlexActionDefinitionIds {
	
	/** Shift left menu action id */
	public static final String SHIFT_LEFT = "com.adobe.flexbuilder.editors.common.shift.left";
	
	/** Shift right menu action id */
	public static final String SHIFT_RIGHT = "com.adobe.flexbuilder.editors.common.shift.right";
	
	/** Quick fix menu action id */
	public static final String QUICK_FIX ="com.adobe.flexbuilder.editors.common.quickfix";
	
	/** Block comment menu action id */
	public static final String BLOCK_COMMENT = "com.adobe.flexbuilder.editors.common.add.comment";
	
	/** Other types of comments action id */	
	public static final String OTHER_COMMENT = "com.adobe.flexbuilder.editors.common.add.other.comment";
	
	/** Toggle comment menu action id */
	public static final String TOGGLE_COMMENT = "com.adobe.flexbuilder.editors.common.toggle.comment";
	
}
