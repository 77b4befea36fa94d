package com.adobe.flexbuilder.axis2.utils;

/**
 * Provides a method of checking ActionScript keywords.
 */
public interface IDCDServiceKeywordAnalyzer
{

    /**
     * Checks to see if the given identifier name is
     * an ActionScript keyword.
     *
     * @param name the potential keyword
     * @return true if the string is keyword,
     * false otherwise
     */
    public boolean isKeyword(String name);

    /**
     * Retrieves an array containing all possible
     * ActionScript keywords.
     *
     * @return an array of keywords
     */
    public String[] getAllKeywords();


    public interface IValidationResult
    {

        /**
         * Used as "no result" by isValidFileName's check; never produced by isValidName itself.
         */
        public static final int NULL = -1;
        public static final int OK = 0;
        public static final int NO_NAME = 1;
        public static final int KEYWORD_COLLISION = 2;
        public static final int INVALID_CHAR = 3;
        public static final int INVALID_START_CHAR = 4;

    }

    /**
     * Checks to see if the given character c is a valid character 
     * that can appear in an ActionScript identifier.
     */
    public boolean isValidIdentifierPart(char c);    
    
    /**
     * Checks to see if the given character c is a valid character 
     * that can appear in an ActionScript identifier at the start.
     */
    public boolean isValidIdentiferStart(char c);
    
    /**
     * Checks to see if the given name is a valid ActionScript identifier
     * and not a keyword.
     */
    public boolean isValidIdentifierName(String name);
}
