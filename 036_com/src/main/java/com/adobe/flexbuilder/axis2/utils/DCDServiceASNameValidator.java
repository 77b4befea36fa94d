package com.adobe.flexbuilder.axis2.utils;

public class DCDServiceASNameValidator
{

    private static final String LANGUAGE_DOT = ".as";

    /**
     * Returns a localized message, or null when the name is acceptable.
     */
    private static String validateName(String name, String type, boolean allowExtension) {
        int code = isValidFileName(name, "as");
        String nameError ;
        switch (code) {

            case IDCDServiceKeywordAnalyzer.IValidationResult.KEYWORD_COLLISION:
                // The name is a keyword
                nameError = StringResources.getString
                ("ActionScriptNameValidator.KeywordCollision",
                        name);
                break;
            case IDCDServiceKeywordAnalyzer.IValidationResult.INVALID_CHAR:
                nameError = StringResources.getString
                ("ActionScriptNameValidator.ASFilenameError",
                        type);
                break;
            case IDCDServiceKeywordAnalyzer.IValidationResult.INVALID_START_CHAR:
                nameError = StringResources.getString
                ("ActionScriptNameValidator.ASFilenameStartError",
                        type);
                break;
            case IDCDServiceKeywordAnalyzer.IValidationResult.NO_NAME:
                nameError = StringResources.getString
                ("ActionScriptNameValidator.NoFileName",
                        type);
                break;
            case IDCDServiceKeywordAnalyzer.IValidationResult.OK:
                nameError = null;
                break;
            default:
                nameError = StringResources.getString
                ("ActionScriptNameValidator.Invalid");
        }

        // Package parts must not end in ".as", even though isValidName would strip the extension
        // and accept them.
        if (!allowExtension && name.endsWith(LANGUAGE_DOT))
        {
            nameError = StringResources.getString("ActionScriptNameValidator.ASFilenameError", type);
        }

        return nameError;
    }

    public static String validatePackageName(String packageName)
    {
        String packageNameError =
            validateQualifiedName(packageName,
                    StringResources.getString("DCDServiceASNameValidator.PackageType"));
        return packageNameError;
    }    
    
    protected static String validateQualifiedName(String name, String type)
    {
        // Leading or trailing dots are checked first because split drops trailing empty pieces and
        // would miss them.
        if (name.startsWith(".") || name.endsWith(".")) {
            return StringResources.getString
            ("ActionScriptNameValidator.BeginOrEndWithDot",
                    type);
        }
        
        // break up the name into pieces separated by "."
        String [] clsArray = name.split("\\.");
        // validate each piece of the name
        for (int ii = 0; ii < clsArray.length; ii++) {
            // The first failing part decides the message; "a..b" yields an empty part reported as
            // having no name.
            String nameError = validateName(clsArray[ii], type, false);
            if (nameError != null)
                return nameError;
        }
        return null;
    }
    
    /**
     * Validate that the given file name is a legitimate
     * ActionScript file name.
     *
     * @param fullFileName
     * @param requiredExtension
     * @return error code; possible codes are those of
     * {@link IDCDServiceKeywordAnalyzer.IValidationResult}:
     * {@code OK, NO_NAME, KEYWORD_COLLISION, INVALID_CHAR, INVALID_START_CHAR }
     * 
     */
    public static int isValidFileName(String fullFileName, String requiredExtension)
    {
        int validName = isValidName(fullFileName, requiredExtension);
        // Both paths return the same code, so this simply passes through isValidName's result.
        if (validName != IDCDServiceKeywordAnalyzer.IValidationResult.NULL) {
            return validName;
        }

        return IDCDServiceKeywordAnalyzer.IValidationResult.NULL;
    }

	/**
	 * Validate that the given name is a legitimate AS identifier name
	 * 
	 * @param name
	 * @param requiredExtension
	 * @return error code, OK if valid, otherwise, error code.
	 */
	public static int isValidName(String name, String requiredExtension) {
		String logicalName = name;
		
		// Remove the ".as" extension from the filename, since it
		// is not a valid AS name.
		if (logicalName.endsWith(LANGUAGE_DOT)) {
			// "Foo.as" is checked as "Foo", so the extension does not count as invalid characters.
			logicalName = logicalName.substring(0, logicalName.length()
					- LANGUAGE_DOT.length());
			
		}
		
		
		// ensure that the file name is not a keyword
		if (ASUtils.isActionScriptKeyword(name)) {
			return IDCDServiceKeywordAnalyzer.IValidationResult.KEYWORD_COLLISION;
		}
		
		if (logicalName.length() == 0)
			return IDCDServiceKeywordAnalyzer.IValidationResult.NO_NAME;

		// Start test admits any Unicode letter, but the pattern below allows only ASCII, so "é"
		// starts fine then fails as an invalid character.
		if (logicalName.charAt(0) == '_'
				|| logicalName.charAt(0) == '$'
				|| Character.isLetter(logicalName.charAt(0))) {
			if (logicalName.matches("[_$A-Za-z][_$A-Za-z0-9]*"))
				return IDCDServiceKeywordAnalyzer.IValidationResult.OK;
			else
				return IDCDServiceKeywordAnalyzer.IValidationResult.INVALID_CHAR;
		} else {
			return IDCDServiceKeywordAnalyzer.IValidationResult.INVALID_START_CHAR;
		}
	}
	
	
    
}
