package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.util.logging.GlobalLog;

public class MXMLTagHelper 
{
    /**
     * Returns the element name of an opening tag, or null for null input, closing tags or parse
     * failures; "<mx:Button id='b'>" gives "mx:Button".
     */
    static public String parseTagName(String tag)
    {
        try
        {
            //strategy: first, lets find the first space and the first ">". Then, we'll
            // allow the one which is the smallest.
            if (tag == null)
            { 
                return null; 
            }
            
            //get the first space and return the lesser of the two
            int spaceLoc = tag.indexOf(" ");
            
            // Skip one character only when a '<' exists anywhere; the name is assumed to start
            // right after it at index 0.
            int leftMark = tag.indexOf("<") == -1 ? 0 : 1; //take into account if we didn't find one
            
                        //a slash right after the "<" is a closing tag: give up
                        if (tag.indexOf("/") == 1)
                        {
                                return null;
                        }
                        
            if (spaceLoc != -1)
            {
                //first, lets see if there is any slash mark somewhere in front
                //of us...that's a possible which would end this tag as well
                int slashLoc = tag.indexOf("/");
                // A slash past index 1 and before the first space ends the name, as in "<br/ x"
                // giving "br".
                if (slashLoc < spaceLoc && slashLoc > 1)
                {
                    spaceLoc = slashLoc; 
                }
                
                //if space is -1 or lies before the start of the name, then we'll
                //take the length of the string as the stop location
                spaceLoc = ((spaceLoc == -1) || (spaceLoc < leftMark)) ? tag.length() : spaceLoc;
                
                //space loc is the stop loc
                return tag.substring(leftMark, spaceLoc).trim(); 
            }
            else
            {
                //there is no space, so the name ends at the ">" or a slash
                
                int endLoc = tag.indexOf(">");
                int slashLoc = -1;
                
                //if the endLoc is -1 or the locatin of it is ahead of the location of the start...
                endLoc = ((endLoc == -1) || (endLoc < leftMark)) ? tag.length() : endLoc;
                
                //also we need to account for the possibility of a slash (ending tag)
                slashLoc = tag.indexOf("/");
                // With no space the name ends at whichever comes first, '>' or a slash beyond
                // index 1; "<br/>" gives "br".
                endLoc = endLoc > slashLoc && slashLoc > 1 ? slashLoc : endLoc; 

                return tag.substring(leftMark, endLoc).trim();
            }
        }
        catch (Exception e) 
        {
            GlobalLog.log("A Problem occured parsing the tag name", e);
            
            return null; 
        }
    }

    /**
     * Cuts everything through the first '/' and parses the rest, so "</mx:Box>" becomes "mx:Box>"
     * and then "mx:Box".
     */
    static public String parseCloseTagName(String tagName)
    {
        // remove the </ sequence
        int startLoc = tagName.indexOf("/");
        startLoc = ( startLoc == -1) ? 0 : startLoc+1;
        return parseTagName(tagName.substring(startLoc));
    }
    
    /**
     * Returns text between the first space and the '=', cut just after the last ':' between that
     * space and the '='; "<a mx:x=1" gives "mx:". Missing '=' or any failure yields "".
     */
    static public String parseAttributeName(String attrName)
    {
        try 
        {
            //parsing a tag name of an attribute is tricky...
            //MXMLTagHelper won't work specifically...
            
            //strategy: take the text between the first space and the first "=",
            // cutting it right after the last ':' if that lies past the space
            
            //could be negative ( '=' not present (perhaps it is being typed as we speak)
            int stopLoc = attrName.indexOf("=");
            
            //same as above: could be -1
            int startLoc = attrName.indexOf(" ");
            
            //adjust if -1
            startLoc = startLoc == -1 ? 0 : startLoc;
            
            if (stopLoc == -1) //they don't even have an equal sign!
            {
                return ""; 
            }
            
            // next, find the last ":"
            int colonLoc = attrName.lastIndexOf(":", stopLoc);
            
            //if the colon lies past the start loc, stop right after it
            if (colonLoc != -1 && (colonLoc+1) > (startLoc+1))
            {
                stopLoc = colonLoc+1;
            }
            
            return attrName.substring(startLoc+1, stopLoc).trim();
        }
        catch (Exception e) 
        {
            return ""; 
        }
    }
    
    /**
     * Null input counts as complete. Otherwise a '<' is needed, and either a non-empty name before
     * '>' or a letter or digit just before the first space.
     */
    static public boolean isCompleteTag(String rawTag)
    {
        if (rawTag != null)
        {
            //first thing's first: if someone didn't type < we should probably 
            // stop worrying about this...
            int lBrace = rawTag.indexOf("<");
            if (lBrace == -1)
            { 
                return false;
            }
            int firstSpace = rawTag.indexOf(" "); 
            
            // IF there is no space, make sure if there is a greater than after, there is a 
            // char before it
            if (firstSpace == -1)
            {
                int rBrace = rawTag.indexOf(">");
                if (rBrace == -1)
                { 
                    return false;
                }
                if ((rBrace - 1) == lBrace)
                { 
                    return false;
                }
            }
            else
            {
                // GOTTA make sure it's not the tag name at least
                // otherwise this tag is incomplete
                if ((firstSpace-1) <= 0)
                {
                    return false;
                }
                // next make sure that the char before the 
                // space is a letter or a number
                char prevChar = rawTag.charAt(firstSpace-1);
                if (!Character.isLetterOrDigit(prevChar))
                { 
                    return false;
                }
            }
        }
        return true;
    }
}
