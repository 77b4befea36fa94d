package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher;

/**
 * MXMLCamelCaseMatcher - A CamelCase matching class customised
 * for MXML tags (especially the specifics of namespace parsing)
 * 
 */
public class MXMLCamelCaseMatcher extends AbstractFlexNameMatcher
{
    public static final String ID = "CamelCaseMatcher"; //$NON-NLS-1$
    
    private char[] fPattern;
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher#initFilterString(java.lang.String)
     */
    public void initFilterString(String filter)
    {
        // The assert only runs with assertions enabled; a null filter otherwise throws at
        // toCharArray.
        assert filter != null;
        fPattern = filter.toCharArray();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher#matches(java.lang.String)
     */    
    @Override
    public boolean matches(String input)
    {
        // A null or empty pattern matches nothing.
        if (fPattern == null || fPattern.length == 0)
            return false;

        //Skip over matching characters, until we find a capital letter, intended namespace separator
        //If we find a capital letter, see if they match up.
        char[] test = input.toCharArray();
        
        int iPattern = 0;
        int iTest = 0;
        int patternEnd = fPattern.length;
        int testEnd = test.length;
        
        // In case we entered a '::'
        boolean lastColon = false;
        
        IASIdentifierAnalyzer identifierAnalyzer = CMFactory.getASIdentifierAnalyzer();
        //First letters must match
        char testChar;
        char patternChar = fPattern[0];
        // The first character must match exactly, case included.
        if (patternChar != test[iTest])
            return false;
        
        //Look at rest
        while(true)
        {
            iPattern++;
            iTest++;
            // Running out of pattern means a match; running out of input first means no match.
            if (iPattern == patternEnd) //stop if end of pattern
                return true;
            if (iTest == testEnd) //look for end of test
                return false;
            
            testChar = test[iTest];
            patternChar = fPattern[iPattern];
            lastColon = false;
            
            if (patternChar == testChar)
            {
                lastColon = patternChar == ':';
                continue;
            }
            if (lastColon)
                return false;
            
            // If the patternChar is not the same as the current test character,
            // but NOT preceeded by a colon (namespace separator), then this is a possible
            // candidate lookfor camelcase (capital letter) matching to be used 
            if (!identifierAnalyzer.isValidIdentifierPart(testChar))
                return false;
            testChar = test[iTest];
            // Skips input characters until one equals the pattern character as an uppercase
            // letter, an equal digit, or a ':' paired with ':'. Any other uppercase letter fails.
            // So "mx:BB" matches "mx:ButtonBar", but "mx:Bb" does not, since a lowercase pattern
            // character never matches after skipping.
            while(!(Character.isDigit(testChar) && 
                    (patternChar == testChar)))
            {
                if (testChar == ':' && patternChar == ':')
                {
                    lastColon = true;
                    break;
                }
                else 
                if (Character.isUpperCase(testChar))
                {
                    if (patternChar != testChar)
                        return false;
                    else
                        break;
                }
                else
                {
                    // Running off the end of the input while skipping means no match.
                    iTest++;
                    if (iTest == testEnd)
                        return false;
                    testChar = test[iTest];
                }
            } 
        }
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.matching.AbstractFlexNameMatcher#getId()
     */
    @Override
    public String getId()
    {
        return ID;
    }
}
