/*
 * Abstract ANTLR token that keeps its own text and a Location, and exposes start, end and text
 * through the IAdaptableNode accessors. Subclasses supply only getAdaptableName.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

/**
 * TokenBase (really an abstract class) is the base class for the other Token's
 * in the system.  It extends ANTLR's Token class, thus is compatible with ANTLR.
 * 
 *
 */
public abstract class TokenBase extends Token
	implements IAdaptableNode
{
	/**
	 * Text is held here rather than in ANTLR's Token, and getText and setText read and write this
	 * field.
	 */
	protected String fText;
	protected Location fLocation;
	
    public TokenBase(int tokenType, Location loc, String text)
    {
    	super();
    	setType(tokenType);
    	setText(text);
    	fLocation = loc;
    }
	
	/**
	 * Copies the type and text and makes a new Location from the other token's location, so offset
	 * changes on the copy do not affect the original's Location object.
	 */
	public TokenBase(TokenBase other)
	{
		super();
    	setType(other.getTokenType());
    	fText = other.fText;
    	fLocation = new Location(other.fLocation);
	}
	
	public int getTokenType()
	{
		return getType();
	}
	
	public String getText()
	{
		return fText;
	}
	public void setText(String text)
	{
		fText = text;
	}
	
	public void compressText()
	{
		// Interning lets equal token texts share one String instance.
		fText = fText != null ? fText.intern() : null;
	}
	
	public Location getLocation() { return fLocation; }
	
	public boolean isBogus()
	{
		// A zero-length span, where start equals end, marks the token as bogus.
		if (fLocation.getStart() == fLocation.getEnd())
		{
			return true;
		}
		
		return false;
	}
	
	public String toString()
	{
		return getText();
	}
	
	public boolean isOfType(int type)
	{
		if (getTokenType() == type)
		{
			return true;
		}
		
		return false;
	}
	
    /**
     * Removes c1 characters from the front and c2 from the back of both text and location; for
     * example "\"abc\"" with (1, 1) becomes abc. Nothing changes when c1 + c2 exceeds the text
     * length.
     */
    public void truncate(int c1, int c2) 
    {
    	String s = getText();
    	if (c1 + c2 <= s.length())
    	{
    		s = s.substring(c1, s.length() - c2);
    		setText(s);
    		fLocation.truncate(c1, c2);
    	}
    }
	
    public void adjustOffsets(int adjustAmount)
    {
        fLocation.adjustOffsets(adjustAmount);
    }
    
    
    /////////
    // IAdaptableNode
    /////////
    
    public abstract String getAdaptableName();

    public IAdaptableNode[] getAdaptableChildren()
    {
        // Tokens are leaves, so there are no children.
        return null;
    }

    public String[] getAdaptableAttributes()
    {
        String[] ret = {"start", "end", "string"};
        return ret;
    }

    public String getAdaptableAttribute(String name)
    {
        if ("start".equals(name))
        {
            return String.valueOf(fLocation.getStart());
        }
        else if ("end".equals(name))
        {
            return String.valueOf(fLocation.getEnd());
        }
        else if ("string".equals(name))
        {
        	return getText();
        }
        // Any name other than start, end or string gives an empty string.
        return "";
    }
    
}
