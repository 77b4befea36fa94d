/*
 * Maps the file-name check result for the "mxml" extension to a localized error message, or to
 * null when the result matches no listed case.
 */
package com.adobe.flexide.mxml.core.ui;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

/**
 * Provides file name validation functionality.
 *
 */
public class MXMLNameValidator
{
	public static String validateFileName(String identifierName)
	{
		String errorMessage = null;

		// Codes -1 and 1 share the empty-name message. Any other code, such as 0, leaves
		// errorMessage null for the caller.
		switch (CMFactory.getASIdentifierAnalyzer().isValidFileName(identifierName, "mxml")) //$NON-NLS-1$
		{
		case -1:
		case 1:
		    errorMessage = Messages.getString("MXMLNameValidator.EmptyFilenameError"); //$NON-NLS-1$
		    break;
		case 2:
		    errorMessage = Messages.getString("MXMLNameValidator.MXMLFilenameKeywordError"); //$NON-NLS-1$
		    break;
		case 3:
		    errorMessage = Messages.getString("MXMLNameValidator.MXMLFilenameError"); //$NON-NLS-1$
		    break;
		case 4:
		    errorMessage = Messages.getString("MXMLNameValidator.MXMLFilenameStartError"); //$NON-NLS-1$
		}

		return errorMessage;
	}
}
