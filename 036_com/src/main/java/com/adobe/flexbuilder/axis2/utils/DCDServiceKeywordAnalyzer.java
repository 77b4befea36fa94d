/*
 * Answers the identifier questions used when turning XML names into ActionScript names. Keyword
 * lookup goes to a shared constant set. The per-character rules accept underscore, dollar and
 * Latin-1 letters, and after the first character also Latin-1 digits. isValidIdentifierName
 * combines these rules: the name must be non-null, non-empty, not a keyword, start with a valid
 * character and contain only valid characters after that.
 */
package com.adobe.flexbuilder.axis2.utils;

/**
 * A default AS identifier analyzer. Checks whether characters are
 * Character.isLetterOrDigit and within Latin-1 to check valid identifier names
 * <br>
 *
 */
public class DCDServiceKeywordAnalyzer implements IDCDServiceKeywordAnalyzer
{

    public synchronized boolean isKeyword(String keyword)
    {
        return IDCDServiceKeywordConstants.KEYWORD_SET.contains(keyword);
    }

    public synchronized String[] getAllKeywords()
    {
        return IDCDServiceKeywordConstants.KEYWORDS;
    }

    public boolean isValidIdentifierPart(char c)
    {
        switch (c)
        {
        case '_':
        case '$': return true;
        default:
        {
            // The c <= 255 bound rejects letters beyond Latin-1; for example, 'é' (233) passes but
            // Greek 'α' (945) fails.
            if(Character.isLetterOrDigit(c) && c <= 255)
            {
                return true;
            }
            else return false;
        }

        }
    }

    public boolean isValidIdentiferStart(char c)
    {
        switch(c)
        {
        case '_':
        case '$': return true;
        default:
        {
            if(Character.isLetter(c) && c <= 255)
                return true;
            else
                return false;
        }
        }
    }



    public boolean isValidIdentifierName(String name)
    {
        if (name == null) return false;
        else if (name.length() == 0) return false;

        // a keyword is never a valid identifier
        if (isKeyword(name)) return false;

        //make the first character check
        if (!isValidIdentiferStart(name.charAt(0)))
            return false;
        else
        {
            // The loop starts at index 1 because index 0 already passed the stricter start rule;
            // for example, "a1" passes but "1a" fails.
            for(int i = 1;i < name.length();i++)
            {
                if (!isValidIdentifierPart(name.charAt(i)))
                    return false;
            }
            return true;
        }
    }
}
