package com.adobe.flexbuilder.editors.common.ui;

/**
 * Supported text operation IDs 
 * 
 * 
 */
public interface IFlexTextOperationIds {
	
	/** Quick fix id. */
	public static final int QUICK_FIX= 1001;
	
	/** Toggle comment id. */
	public static final int TOGGLE_COMMENT = 1002;
}
