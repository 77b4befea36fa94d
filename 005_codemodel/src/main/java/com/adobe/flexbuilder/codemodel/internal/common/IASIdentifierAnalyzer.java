package com.adobe.flexbuilder.codemodel.internal.common;

/**
 * The ASIdentifierAnalyzer stores keywords for quick reference and
 * performs check on identifiers, and valid Paths.
 */
public interface IASIdentifierAnalyzer extends com.adobe.flexbuilder.codemodel.common.IASIdentifierAnalyzer
{
    /**
     * Check to see if the keyword is in the keywords list.
     * @param keyword Keyword to test
     * @return true if the keyword is in the keywords list
     */
    boolean isKeyword(String keyword);

    /**
     * Get a list of all the keywords.
     * @return All the keywords.
     */
    String[] getAllKeywords();
    
    /**
     * Codes returned by isValidFileName. NULL means the extension is not an accepted source type.
     * OK (0) is also returned for any SWC extension.
     */
    interface IValidationResult
    {
        /**
         * An int code, not a Java null reference.
         */
        public static final int NULL = -1;
        public static final int OK = 0;
        public static final int NO_NAME = 1;
        public static final int KEYWORD_COLLISION = 2;
        public static final int INVALID_CHAR = 3;
        public static final int INVALID_START_CHAR = 4;
    }
    
    /**
     * Check if this is a valid file name for the type of file indicated by the "extension"
     * @param filePath Name of the file to check
     * @return Valid or not, and if not, why not.
     */
    int isValidFileName(String filePath, String extension);

    /**
     * Does the character represent a valid ActionScript / Java identifier part.
     * @param c The character to test
     * @return true if it is a valid identifier part
     */
    boolean isValidIdentifierPart(char c);

    /**
     * Can the character represent a valid ActionScript / Java identifier start.
     * @param c The character to test
     * @return true if it is a valid identifier start character
     */
    boolean isValidIdentiferStart(char c);

    /**
     * Is this a valid ActionScript Identifier name?
     * @param name The name to test
     * @return true if it is an ActionScript identifier name
     */
    boolean isValidIdentifierName(String name);

    /**
     * Is this a valid XML Identifier name (eg XML Namespace name)
     * @return true if it is an XML identifier name
     */
    boolean isValidXMLIdentifierName( String name );

    /**
     * Check if the XML namespace name starts with a valid character
     */
    boolean isValidXMLIdentifierStart( char c );

    /**
     * In ASIdentifierAnalyzer this accepts '.', '-', ASCII letters and digits, and every valid
     * start character.
     */
    boolean isValidXMLIdentifierPart( char c );

}
