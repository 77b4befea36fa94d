package com.adobe.flexbuilder.flexunit.wizard.internal;

import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;

import java.text.MessageFormat;

/**
 * Checks the class names the unit-test wizards and preferences take: a qualified name is one or
 * more ActionScript identifiers joined by dots.
 */
public class FlexUnitNameValidator
{
	private FlexUnitNameValidator()
	{
	}

	/**
	 * @return the error for the class-to-test name, or null when it is a valid qualified name
	 */
	public static String validateClassToTestName(String className)
	{
		return validateQualifiedName(className, "FlexUnitNameValidator.InvalidClassToTest"); //$NON-NLS-1$
	}

	/**
	 * @return the error for the custom test application name, or null when it is a valid qualified
	 *         name
	 */
	public static String validateCustomApplicationQualifiedName(String applicationName)
	{
		return validateQualifiedName(applicationName, "FlexUnitNameValidator.InvalidCustomApplication"); //$NON-NLS-1$
	}

	private static String validateQualifiedName(String name, String messageKey)
	{
		// Null, empty, or a dot at either end is rejected before splitting.
		if (name == null || name.length() == 0 || name.startsWith(".") || name.endsWith(".")) //$NON-NLS-1$ //$NON-NLS-2$
			return MessageFormat.format(Messages.getString(messageKey), name);
		// Limit -1 keeps empty segments, so "a..b" yields an empty segment and fails.
		for (String segment : name.split("\\.", -1)) //$NON-NLS-1$
		{
			if (!isIdentifier(segment))
				return MessageFormat.format(Messages.getString(messageKey), name);
		}
		return null;
	}

	private static boolean isIdentifier(String segment)
	{
		if (segment.length() == 0)
			return false;
		char first = segment.charAt(0);
		// Example: "com.acme.Main" passes; "com.1abc" fails because a segment starts with a digit.
		if (!(Character.isLetter(first) || first == '_' || first == '$'))
			return false;
		for (int i = 1; i < segment.length(); i++)
		{
			char c = segment.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$'))
				return false;
		}
		return true;
	}
}
