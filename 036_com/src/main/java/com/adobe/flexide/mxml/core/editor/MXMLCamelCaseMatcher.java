package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher;

/**
 * Matches a typed pattern against names by first character plus the start of each upper case hump,
 * e.g. "bB" matches "buttonBar".
 */
public class MXMLCamelCaseMatcher extends AbstractFlexNameMatcher
{   
    /**
     * The id of this name matcher.
     */
    public static final String ID = "CamelCaseMatcher";		

    private char[] fPattern;

    /**
     * Creates a new camel case matcher
     */
    public MXMLCamelCaseMatcher()
    {
        super();
    }

    @Override
    public void initFilterString( String string ) 
    {
        // Null is not allowed; an empty pattern is stored but makes every match fail.
        assert( string != null );
        this.fPattern = string.toCharArray();
    }

    @Override
    public boolean matches(String test)
    {
        boolean wildFound = false;
        if (fPattern == null || fPattern.length == 0) 
        {
            return false;
        }      
        // The test string must be non-empty, since its first character is read without a length
        // check.
        char[] testArray = test.toCharArray();
        int patternIndex = 0;
        int testIndex = 0;
        int patternLen = fPattern.length;
        int testLen = testArray.length;
        //get an analyzer from CM
        IASIdentifierAnalyzer analyzer = CMFactory.getASIdentifierAnalyzer();   
        char ch;
        //we need to match at least the first characters
        if (fPattern[0] != testArray[0])
        {
            return false;
        }
        while (true) 
        {            
            ++patternIndex;
            ++testIndex;
            wildFound = false;
            // Running out of pattern first means every pattern character was found, so the test
            // string may have extra trailing text.
            if (patternIndex == patternLen)
            {
                return true;
            }
            
            if (testIndex == testLen)
            {
                return false;
            }
            
            //match the next character. If we don't match we're either in a hump
            // or this is not a match
            ch = testArray[testIndex];
            
            if (fPattern[patternIndex] != ch)
            {
                if (wildFound)
                {
                    return false;
                }
                // A mismatch on a character that cannot be part of an identifier ends the match at
                // once.
                if (!analyzer.isValidIdentifierPart(ch))
                {
                    return false;
                }
                // we will skip the lowercase letters until we
                // find another hump to match
                do 
                {
                    if (testIndex == testLen) 
                    {
                        return false;
                    }
                    ch = testArray[testIndex];
                    
                    // Digits are skipped unless the pattern wants that same digit here, so "a2"
                    // matches "abc2" but "ab" skips past the 2 in "a2b".
                    if(Character.isDigit(ch))
                    //we do NOT want to match the digit
                    //so we're going to start caring only
                    //if we have the same digit in the pattern
                    {
                        if (fPattern[patternIndex] == ch)
                        {
                            break;
                        }
                        
                        ++testIndex;
                        continue;
                    }
                    // A colon in both pattern and test ends the skip, so a namespace prefix such
                    // as "s:" lines up with the pattern.
                    if (ch == ':' && fPattern[patternIndex] == ':')
                    {                            
                        wildFound = true;
                        break;
                    }
                    // Lower case letters and other non upper case characters are skipped as hump
                    // interior.
                    if(!Character.isUpperCase(ch))
                    {
                        ++testIndex;
                        continue;
                    }
                    
                    // The next hump must start with exactly the wanted pattern character,
                    // otherwise there is no match.
                    if (fPattern[patternIndex] != ch)
                    {
                        return false;
                    }
                    break;
                } 
                while (true);
            }
        }      
    }
	
	public String getId() 
	{
		return ID;
	}	
}
