package com.adobe.flexbuilder.axis2.utils;

public class ASUtils
{
    /**
     * Prepended to any generated name that collides with a keyword; name conversion also leaves a
     * leading character equal to it uncased.
     */
    final static char keywordPrefix = '_';
    /**
     * Checks whether a given String is a keyword in ActionScript
     * 
     * @param keyword the keyword to be checked
     * @return true if the string is keyword, false otherwise
     */
    public static boolean isActionScriptKeyword(String keyword)
    {
        return ASValidator.getASIdentifierAnalyzer().isKeyword(keyword);
    }
        
    /**
     * Checks whether the given classname is a valid Actionscript classname,
     * i.e. that it is not an ActionScript keyword.
     * @param clazz the classname to check
     * @return @code{true} if the classname is valid, @code{false} otherwise
     */
    public static boolean isValidActionScriptClassName(String clazz) {
           
           return !ASValidator.getASIdentifierAnalyzer().isKeyword(clazz);
           
    }
    
    /**
     * Prefixes the given keyword with the keyword prefix so that it no longer
     * collides with an ActionScript keyword.
     *  
     * @param keyword the String to be transformed.
     */        
    public static String makeNonActionSCriptKeyword(String keyword)
    {
        // Example: "class" becomes "_class". Only one prefix is added, so the result is never
        // checked again.
        return new StringBuilder(String.valueOf(keywordPrefix)).append(keyword).toString();
    }
    
    /**
     * Transforms the given XML name into a valid ActionScript variable name by skipping
     * leading invalid characters, lower-casing the first character, removing all other
     * invalid characters and prefixing the result if it is an ActionScript keyword.
     * @param name the @{code String} to be checked and possibly transformed.
     */
    public static String xmlNameToASVariable(String name)
    {
        // Null and empty names are returned unchanged rather than converted.
        if ( (name == null) || (name.length() == 0))
            return name;
        
        char[] nameArray = name.toCharArray();
        int nameLen = name.length();
                
        StringBuffer result = new StringBuffer(nameLen);
        
        int i = 0;
        // Skips leading characters that cannot start an identifier; for "9abc" conversion starts
        // at 'a'.
        for (; i < nameLen; i++)
        {
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentiferStart(nameArray[i]))
                break;
        }
        
        //found valid identifier start
        if (i < nameLen)
        {
            //rule: 2 -- in proper capitalization
            if (nameArray[i] != (ASUtils.keywordPrefix+"").charAt(0))
                if (Character.isUpperCase(nameArray[i]))
                    nameArray[i] = Character.toLowerCase(nameArray[i]);
                
            result.append(nameArray[i]);
        }
        else
        { 
            // No valid start anywhere: keep the first character behind an underscore if it may
            // appear inside an identifier, e.g. "123" gives "_1".
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentifierPart(nameArray[0]))
            {
                result.append("_").append(nameArray[0]);
            }
            else
            {
                // Nothing usable: the name is "_" plus the input length, e.g. "---" gives "_3", so
                // different inputs of equal length collide.
                result.append("_").append(nameArray.length);
                return result.toString();
            }
        }
        
        //rule: 1 -- in proper elimination        
        for(i = i+1; i < nameLen; i++)
        {
            // Later invalid characters are dropped, not replaced, e.g. "Foo-Bar" gives "fooBar".
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentifierPart(nameArray[i]))
                result.append(nameArray[i]);
        }
        
        String newName = result.toString();
        
        // The keyword check runs on the cleaned name, so dropping characters cannot leave a
        // keyword unnoticed.
        if ( isActionScriptKeyword(newName) ) {
           newName = makeNonActionSCriptKeyword(newName);
        } 
        

        return newName;
    }

    public static String xmlNameToASClass(String name)
    {
        if ( (name == null) || (name.length() == 0))
            return name;

        char[] nameArray = name.toCharArray();
        int nameLen = name.length();

        StringBuffer result = new StringBuffer(nameLen);

        int i = 0;
        for (; i < nameLen; i++)
        {
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentiferStart(nameArray[i]))
                break;
        }

        String string = ASUtils.keywordPrefix+"";
        //found valid identifier start
        if (i < nameLen)
        {
            //rule: 2 -- in proper capitalization
            if (nameArray[i] != string.charAt(0))
                if (Character.isLowerCase(nameArray[i]))
                    nameArray[i] = Character.toUpperCase(nameArray[i]);

            result.append(nameArray[i]);
        }
        else
        {
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentifierPart(nameArray[0]))
            {
                result.append(string).append(nameArray[0]);
            }
            else
            {
                // Like the variable form but with "_Type" so class names differ from variable
                // fallbacks, e.g. "---" gives "_Type3".
                result.append("_Type").append(nameArray.length);
                return result.toString();
            }
        }

        //rule: 1 -- in proper elimination
        for(i = i+1; i < nameLen; i++)
        {
            if (ASValidator.getASIdentifierAnalyzer().isValidIdentifierPart(nameArray[i]))
                result.append(nameArray[i]);
        }

        String newName = result.toString();

        // "Object" in any letter case is also prefixed so the generated class never shadows the
        // built-in Object class.
        if ( isActionScriptKeyword(newName) || newName.equalsIgnoreCase("Object") ) {
            newName = makeNonActionSCriptKeyword(newName);
        }


        return newName;
    }
    
    /**
     * Capitalize the first character 
     */
    public static String capitalizeFirstChar(String name)
    {
        if ( (name == null) || (name.length() == 0))
            return name;
        
        char start = name.charAt(0);
        if (Character.isLowerCase(start))
        {
            start = Character.toUpperCase(start);
            // Only the first character changes; "abc" becomes "Abc", "ABC" stays unchanged.
            return start + name.substring(1);
        }
        return name;
    }
    
    
    public static class ASValidator {
      
          public static DCDServiceKeywordAnalyzer getASIdentifierAnalyzer()
          {
            
            // A new analyzer per call; it holds no state, so instances are interchangeable.
            return new DCDServiceKeywordAnalyzer();
          }
    }

    
}
