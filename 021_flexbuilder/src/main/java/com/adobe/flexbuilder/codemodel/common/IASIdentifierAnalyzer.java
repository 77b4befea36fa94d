package com.adobe.flexbuilder.codemodel.common;

/**
 * Provides API to report whether or not a given String
 * is a legal part of an AS identifier.
 * <p>
 * For tests apply to a complete ID, consult IValidationResult.
 *  
 *  @see IValidationResult
 */
public interface IASIdentifierAnalyzer
{
	/** 
	 * Description of the result codes for validating
	 * a prospective AS identifier. 
	 * 
	 * @see IASIdentifierAnalyzer#isValidFileName(String, String)
	 */
	public interface IValidationResult
	{
		/** The result is not available (e.g. extension is invalid). */
		public static final int NULL = -1;
		
		/** The name is valid (yeah!). */
		public static final int OK = 0;
		
		/** Name is null or an empty string. */
        public static final int NO_NAME = 1;
		
		/** Name is an AS reserved keyword. */
		public static final int KEYWORD_COLLISION = 2;
		
		/** Name contains one or more invalid characters. */
		public static final int INVALID_CHAR = 3;
		
		/** Name contains a valid identifier character, but the not as the first char. */
		public static final int INVALID_START_CHAR = 4;
	}	
	
	/**
	 * Returns true if and only if the passed string exactly matches
	 * an AS reserved word.
	 */
	public boolean isKeyword(String theText);
	
	/**
	 * Returns all the ActionScript Keywords.
	 */
	public String[] getAllKeywords();
	
	/**
	 * Tests whether the passed name is a legal 
	 * AS identifier and a legal filename. If an 
	 * extension is passed, the name will be tested
	 * as a single token. If no extension is passed, 
	 * the name will be divided into a set of dot-delimited
	 * tokens and each will be tested.
	 * <p>
	 * For example "myClass" and "mxml.NewFile" are both valid
	 * names passed with a null extension. "myClass.as" on the
	 * other hand would not be valid unless "as" is passed as
	 * the extension. Also note that if a list of dot-delimited
	 * tokens is passed with an extension, each such token must also
	 * be a valid AS id.
	 * <p>
	 * All tests are case sensitive. Note that AS is considered to be
	 * a case-sensitive language, so name case checks will be 
	 * appropriate. File-system name-criteria (e.g. CaSe sensitivity)
	 * are not factored into the test 
	 * 
	 * @param theName A legitimate file name consisting of one or more dot-delimited tokens.
	 * @param theExtension An extension to be appended (or null for no extension).
	 * @return One of the IValidationResult codes.
	 * 
	 * @see IValidationResult
	 */
	public int isValidFileName(String theName, String theExtension);
	
	/**
	 * Returns <code>true</code> iff the passed character is
	 * a legitimate AS (valid JavaScript/EcmaScript) 
	 * identifier character and is not the first character in
	 * the Javascript/EcmaScript identifier.
	 * <p>
	 * Yes, it is possible to have a multi-character 
	 * string of characters each of which will pass isValidIdentifierPart()
	 * but will fail if passed to isValidFileName().
	 * <p> 
	 * isValidIdentifierPart() exists for UIs wish to provide 
	 * real-time feedback while entering an identifier. isValidFileName()
	 * should be used at completion of a token.
	 * E.g. you might do:
	 * <pre>
	 * 		while (not done)
	 *      {
	 *      	1. Use isValidIdentifierPart() to allow user to enter
	 * 			   a sequence of characters.
	 * 			2. Once user is done, use isValidFileName to issue
	 * 		       a warning (not a command to stop) if necessary
	 * 		       or if normal completion occurs us the valid ID.
	 *      }
	 * </pre>
	 * <p>
	 * You can also use isValidIdentifierPart() to perform
	 * string filtering such that deleted characters in a "filter through validator loop"
	 * can be removed like this:
	 * <pre>
	 *      StringBuffer buffer = new StringBuffer();
	 * 		for (int i = 0; i < theCurrentString.length(); ++i)
	 * 		{
	 * 			char thisChar = theCurrentString[i];
	 * 			if (isValidIdentifierPart(thisChar))
	 * 				buffer.append(thisChar);
	 * 		}
	 * </pre>
	 * 
	 * @param theChar The char to be validated.
	 * @return <code>true</code> iff theChar is a valid identifier part.
	 */
	public boolean isValidIdentifierPart(char theChar);
	
	/**
     * Returns <code>true</code> iff the passed character can occur
     * at the start of a Javascript/EcmaScript identifier.
     * 
     * @param theChar
     * @return <code>true</code> iff theChar is a valid identifier start.
     * 
     * @see #isValidFileName(String, String)
     * @see #isValidIdentifierPart(char)
     */
    public boolean isValidIdentiferStart(char theChar);    
}
