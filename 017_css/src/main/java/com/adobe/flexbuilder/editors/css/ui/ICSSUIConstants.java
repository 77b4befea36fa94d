/*
 * Collects the id strings for the new CSS file wizard, the block and toggle comment actions, and
 * the main preference page, so other classes can refer to them by constant.
 */
package com.adobe.flexbuilder.editors.css.ui;

public interface ICSSUIConstants
{

	public static final String ID_NEW_CSS_FILE_WIZARD = "com.adobe.flexbuilder.editors.css.wizards.NewCSSFile";
	public static final String BLOCK_COMMENT_ACTION = "com.adobe.flexbuilder.editors.css.block.comment.action";
	public static final String TOGGLE_COMMENT_ACTION = "com.adobe.flexbuilder.editors.css.toggle.comment.action";
	public static final String ID_PREF_PAGE = "com.adobe.flexbuilder.editors.css.main.preferences";

}
