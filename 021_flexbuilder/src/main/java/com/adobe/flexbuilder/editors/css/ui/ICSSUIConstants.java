package com.adobe.flexbuilder.editors.css.ui;

/**
 * Defines common UI constants for the CSS Editor
 */
public interface ICSSUIConstants
{

	/**
	 * Id strings that must match the ids declared for the wizard and the preference page.
	 */
	public static final String ID_NEW_CSS_FILE_WIZARD = "com.adobe.flexbuilder.editors.css.wizards.NewCSSFile"; //$NON-NLS-1$
	public static final String ID_PREF_PAGE = "com.adobe.flexbuilder.editors.css.main.preferences"; //$NON-NLS-1$
}
