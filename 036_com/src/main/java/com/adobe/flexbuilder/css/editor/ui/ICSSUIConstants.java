/*
 * Holds the string identifiers for the CSS editor's toggle-comment action, its main preference
 * page and its new-CSS-file wizard.
 */
package com.adobe.flexbuilder.css.editor.ui;

public interface ICSSUIConstants {

	public static final String TOGGLE_COMMENT_ACTION = "com.adobe.flexbuilder.css.editor.toggle.comment.action";
	public static final String ID_PREF_PAGE = "com.adobe.flexbuilder.css.editor.main.preferences";
	public static final String ID_NEW_CSS_FILE_WIZARD = "com.adobe.flexbuilder.css.editor.wizards.NewCSSFile";//$NON-NLS-1$
}
