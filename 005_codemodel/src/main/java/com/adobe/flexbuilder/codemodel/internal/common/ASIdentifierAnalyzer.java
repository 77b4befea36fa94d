package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.compiler.common.LibraryPathUtils;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * The ASIdentifierAnalyzer stores keywords for quick reference, performs checks for validity of identifiers,
 * and checks for validity of paths as ActionScript identifiers.
 */
public class ASIdentifierAnalyzer implements IASIdentifierAnalyzer
{
    /**
     * Check to see if the keyword is in the keywords list.
     * @param keyword Keyword to test
     * @return true if the keyword is in the keywords list
     */
    public synchronized boolean isKeyword(String keyword)
    {
        // KEYWORD_SET is typed with the compiler bundle's own Guava, which the program's class
        // loader cannot link to; it is built from the KEYWORDS array, which holds the same words.
        return Arrays.asList(IASKeywordConstants.KEYWORDS).contains(keyword); 
    }

    /**
     * Get a list of all the keywords.
     * @return All the keywords.
     */
    public synchronized String[] getAllKeywords()
    {
        // Returns the constant array itself, so every caller shares one array.
        return IASKeywordConstants.KEYWORDS;
    }
    
    /**
     * Whitelist of file extensions for valid source files.
     */
    private static final ImmutableSet<String> VALID_SOURCE_FILE_EXTENSIONS = ImmutableSet.of( "as","mxml","fxg"); //NON-NLS
    
    /**
     * The file name pattern that is allowed.
     */
    private static final Pattern VALID_FILE_NAME_PATTERN = Pattern.compile("[_$A-Za-z][_$A-Za-z0-9]*");
    
    /**
     * Check if this is a valid file name for the type of file indicated by the "extension", e.g. "my/file.as", 
     * "extension" would be "as" (without a '.').
     * @param filePath Name of the file to check
     * @return Valid or not, and if not, why not.
     */
    public int isValidFileName( String filePath, String extension)
    {   
        // There is a little bit of a special case for SWCs.  Like they have
        // a library name but we don't want to treat them like a ActionScript
        // class or interface.  So we just do a quick instance check here.
        if (LibraryPathUtils.isSWCFile(new File("a." + extension))) return 0; //NON-NLS
        
        // Check if it has a whitelisted extension
        if (!VALID_SOURCE_FILE_EXTENSIONS.contains(extension.toLowerCase())) return IValidationResult.NULL;
        
        // Strip the extension from the name if it is present.
        String myPath = filePath;
        // getExtension gives the text after the last dot, or an empty string. The name is stripped
        // only when that text matches ignoring case, and the extra 1 removes the dot: "Foo.AS"
        // with "as" gives "Foo".
        String ext = FilenameUtils.getExtension(filePath);
        if (ext.equalsIgnoreCase(extension))
            myPath = myPath.substring(0,myPath.length()-(extension.length()+1));
        
        // Is the keyword name?
        if (CMFactoryInternal.getASIdentifierAnalyzer().isKeyword(myPath)) return IValidationResult.KEYWORD_COLLISION;
        
        // Is there a name?
        if (myPath.length() == 0) return IValidationResult.NO_NAME;
        
        // AS class files can begin with a $ dollar sign.  Other source file types cannot.
        boolean allow$StartChar = extension.equalsIgnoreCase("as");
        
        // Start with a valid character?
        if (myPath.charAt(0) != '_' && !(allow$StartChar && myPath.charAt(0) == '$'))
        {
            // Any Character.isLetter passes here, including non-ASCII letters; the pattern below
            // then rejects those with INVALID_CHAR. A digit start such as "1Foo" gives
            // INVALID_START_CHAR. So does "$Foo" for "mxml", while "$Foo" for "as" passes, since
            // the pattern itself allows '$' at the start.
            if(!Character.isLetter(myPath.charAt(0)))
            return IValidationResult.INVALID_START_CHAR;
        }
        // Only some characters allowed
        if (!VALID_FILE_NAME_PATTERN.matcher(myPath).matches()) return IValidationResult.INVALID_CHAR;
        
        // Reached only after the keyword, empty-name, start-character and pattern checks have all
        // passed.
        return IValidationResult.OK;
    }
    
    /**
     * Does the character represent a valid ActionScript / Java identifier part, For example,
     * if it is a letter or a $
     * 
     * @param c The character to test
     * @return true if it is a valid identifier part
     */
    public boolean isValidIdentifierPart(char c)
    {
        // Follows Java's rules, which accept non-ASCII letters, digits, '$' and '_'.
        return Character.isJavaIdentifierPart(c);
    }
    
    /**
     * Can the character represent a valid ActionScript / Java identifier start. For 
     * example, the character must be a letter
     * 
     * @param c The character to test
     * @return true if it is a valid identifier start character
     */
    public boolean isValidIdentiferStart(char c)
    {
        // Digits pass isValidIdentifierPart but fail here, so "1a" is rejected while "a1" is
        // accepted.
        return Character.isJavaIdentifierStart(c);
    }

    /**
     * Is this a valid ActionScript Identifier name?  For example it must start
     * with a valid letter and the rest of the letters must match 
     * 
     * @param name The name to test
     * @return true if it is an ActionScript identifier name
     */
    public boolean isValidIdentifierName(String name)
    {
        // Null, empty and keyword names are rejected before any character is checked.
        if(name == null) return false;

        if(name.length() == 0) return false;
        if(isKeyword(name)) return false;

        // The first letter must be a valid identifier start.
        if(!isValidIdentiferStart(name.charAt(0))) return false;

        // The rest of the letters must be valid identifier parts.
        for(int i = 1; i < name.length(); i++)
        {
            // The loop starts at index 1 because the first character was checked against the start
            // rule.
            if(!isValidIdentifierPart(name.charAt(i))) return false;
        }

        return true;
    }
    
    /**
     * Check if the name is a valid XML Identifier (XML Namespace name)
     * This follows the XML standard for the XML Namespace name
     */
    public boolean isValidXMLIdentifierName(String name)
    {
        // Unlike isValidIdentifierName, no keyword check is made here.
        if(name == null) return false;

        if(name.length() == 0) return false;

        // The first letter must be a valid XML identifier start.
        if(!isValidXMLIdentifierStart(name.charAt(0))) return false;

        // The rest of the letters must be valid XML identifier parts.
        for(int i = 1; i < name.length(); i++)
        {
            if(!isValidXMLIdentifierPart(name.charAt(i))) return false;
        }

        return true;
    }
    /**
     * Check if the XML namespace name starts with a valid character
     */
    public boolean isValidXMLIdentifierStart(char c)
    {
        switch(c)
        {
            // Both ':' and '_' may start a name.
            case ':':  // : not recommended
            case '_':  // _ allowed
                return true;
            default:
            {
                // Only ASCII letters; a letter above 127 such as 'é' is rejected.
                if(Character.isLetter(c) && (c <= 127)) return true;
            }
        }
        return false;
    }
    // Rely on java utility method, plus the extra characters allowed
    // in XML namespace names
    public boolean isValidXMLIdentifierPart(char c)
    {
        switch(c)
        {
            // '.' and '-' are accepted only after the first character, so "a-b.c" passes and "-a"
            // fails.
            case '.':  // . conditionally allowed
            case '-':   // dashed allowed
                return true;
            default:
            {
                //-- characters above 127 invalid for XML... but allowed in java.
                if((Character.isLetterOrDigit(c)) && (c <= 127)) return true;
                // Falls back to the start rules, so '_' and ':' are also valid parts.
                if(isValidXMLIdentifierStart(c)) return true;
            }
        }
        return false;
    }

    
}
