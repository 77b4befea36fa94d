/*
 * Checks ActionScript names entered by the user and returns a localized message describing the
 * problem, or null when the name is accepted. Simple names go through validateName, which asks the
 * code model's identifier analyzer and turns its numeric code into a message. Qualified names are
 * split on dots, and each segment is checked in turn. The warn methods return advice for names
 * that are allowed but discouraged.
 */
package com.adobe.flexide.as.core.ui;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

public class ActionScriptNameValidator
{
	/**
	 * The type argument is the localized kind of name placed into most messages; only
	 * validateFileName passes allowExtension as true.
	 */
	private static String validateName(String name, String type, boolean allowExtension)
	{
		String nameError = null;
		// The analyzer judges the name as a file name with the extension "as"; any code other than
		// 0 to 4 falls to the generic invalid message.
		int code = CMFactory.getASIdentifierAnalyzer().isValidFileName(name, "as"); //$NON-NLS-1$

		switch(code)
		{
			// valid name
			case 0:
				nameError = null;
				break;

			// no name given
			case 1:
				nameError = Messages.format("ActionScriptNameValidator.NoFileName", new String[] {type} ); //$NON-NLS-1$
				break;

			// name is a keyword
			case 2:
				nameError = Messages.format("ActionScriptNameValidator.KeywordCollision", new String[] {name} ); //$NON-NLS-1$
				break;

			// invalid character in the name
			case 3:
				nameError = Messages.format("ActionScriptNameValidator.ASFilenameError", new String[] {type} ); //$NON-NLS-1$
				break;

			// invalid first character
			case 4:
				nameError = Messages.format("ActionScriptNameValidator.ASFilenameStartError", new String[] {type} ); //$NON-NLS-1$
				break;

			default:
				nameError = Messages.getString("ActionScriptNameValidator.Invalid"); //$NON-NLS-1$
				break;
		}

		// A name the analyzer accepts is still rejected for ending in ".as" unless extensions are
		// allowed. If "Foo.as" gives code 0, validateClassName returns the filename error while
		// validateFileName returns null.
		if ((code == 0) && !allowExtension && name.endsWith(".as")) //$NON-NLS-1$
		{
			nameError = Messages.format("ActionScriptNameValidator.ASFilenameError", new String[] {type} );  //$NON-NLS-1$
		}

		return nameError;
	}
	
	
	public static String validateClassName(String className)
	{
		return validateName(className,
				Messages.getString("ActionScriptNameValidator.ClassDescription"), false); //$NON-NLS-1$
	}
	
	public static String validateVariableName(String variableName)
	{
		return validateName(variableName,
				Messages.getString("ActionScriptNameValidator.VariableDescription"), false); //$NON-NLS-1$
	}
	
	public static String validateMethodName(String methodName)
	{
		return validateName(methodName,
				Messages.getString("ActionScriptNameValidator.MethodDescription"), false); //$NON-NLS-1$
	}
	
	public static String validateEventName(String eventName)
	{
		return validateName(eventName,
				Messages.getString("ActionScriptNameValidator.EventType"), false); //$NON-NLS-1$
	}
	
	public static String validatePackageName(String packageName)
	{
		return validateQualifiedName(packageName,
				Messages.getString("ActionScriptNameValidator.PackageType")); //$NON-NLS-1$
	}
	
	public static String validateSuperClassName(String superClassName)
	{
		return validateQualifiedName(superClassName,
				Messages.getString("ActionScriptNameValidator.SuperclassType")); //$NON-NLS-1$
	}
	
	protected static String validateQualifiedName(String name, String type)
	{
		// A leading or trailing dot is rejected before any splitting. Otherwise "com.example.Foo"
		// becomes com, example and Foo, and the first segment that fails returns its message
		// without checking the rest.
		if(!name.startsWith(".") && !name.endsWith(".")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] segments = name.split("\\."); //$NON-NLS-1$
			for(int i = 0; i < segments.length; ++i)
			{
				String errorMsg = validateName(segments[i], type, false);
				if(errorMsg != null)
				{
					return errorMsg;
				}
			}
			return null;
		}
		else
		{
			return Messages.format("ActionScriptNameValidator.BeginOrEndWithDot",  //$NON-NLS-1$
					new String[] {type});
		}
	}
	
	public static String warnPackageName(String packageName)
	{
		// A null or empty package name gives the default-package warning, and any other name gives
		// null.
		if(packageName == null || packageName.length() == 0)
		{
			return Messages.getString("ActionScriptNameValidator.DiscourageDefaultPackage"); //$NON-NLS-1$
		}
		return null;
	}
	
	public static String validateInterfaceName(String interfaceName)
	{
		return validateName(interfaceName,
				Messages.getString("ActionScriptNameValidator.InterfaceDescription"), false); //$NON-NLS-1$
	}
	
	public static String validateFileName(String fileName)
	{
		return validateName(fileName,
				Messages.getString("ActionScriptNameValidator.FileDescription"), true); //$NON-NLS-1$ 
	}
	
	public static String warnTypeName(String typeName)
	{
		// Only a lowercase first letter triggers the warning; a null name, an empty name and any
		// other first character give null.
		if((typeName != null) && (typeName.length() > 0 && Character.isLowerCase(typeName.charAt(0))))
		{
			return Messages.getString("ActionScriptNameValidator.DiscourageLowercase"); //$NON-NLS-1$
		}
		
		return null;
	}
}
