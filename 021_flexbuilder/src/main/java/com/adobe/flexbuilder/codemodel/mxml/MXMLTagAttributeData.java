package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.util.HashMap;
import java.util.ListIterator;

/**
 * Represents a tag attribute specified as a name and value pair.
 * Instances of MXMLTagAttribute are sub objects of MXMLTagData. Specifically,
 * they are attributes of a tag. 
 */
public class MXMLTagAttributeData implements IAdaptableNode
{    
    protected MXMLToken fNameToken;
    protected MXMLToken fValueToken;
    protected MXMLToken fRawValueToken;

	/**
	 * MXMLTagAttribute constructor.
	 * @param nameToken The token with the text of the attribute's name
	 * @param tokenIterator list of tokens to walk
	 */    
    public MXMLTagAttributeData(MXMLToken nameToken, 
			                    ListIterator tokenIterator) 
    {
		fNameToken = nameToken;
		fValueToken = null;
		fRawValueToken = null;
		
		MXMLToken token = null;
		
	    // consume equals sign
        if (tokenIterator.hasNext()) {
            token = (MXMLToken) tokenIterator.next();
            if (!token.isOfType(20)) {
                // no equals sign so don't even try for the rest
                tokenIterator.previous();
		        return;
            }
        }
        
        // consume attribute value
        token = null;
        if (tokenIterator.hasNext()) {
            token = (MXMLToken) tokenIterator.next();
            // A token that is not a value is pushed back in the same way, leaving fValueToken
            // null.
            if (!token.isOfType(21)) {
                // no value so don't even try for anything else
                tokenIterator.previous();
                return;
            }
        }

        // With no tokens remaining, token stays null and no value is stored.
        if (token != null) {
		    fValueToken = token;
		    
		    fRawValueToken = new MXMLToken(token);
		    
            String value = token.toString();
            // Matching first and last characters are treated as a closed quoted value and both are
            // stripped; otherwise the value is unterminated and only the opening quote is removed.
            if (value.charAt(0) == value.charAt(value.length() - 1)) {
                // remove start and end quotes
                fRawValueToken.truncate(1, 1);
            } else {
                // remove start quote only, and rest is rest of file
                fRawValueToken.truncate(1, 0);
            }
        }
    }

    /**
     * All three tokens must be shifted by the same amount, or the name, value and raw value
     * positions would no longer agree after an edit.
     */
    public void adjustOffsets(int offsetAdjustment) {
        if (fNameToken != null) {
            fNameToken.adjustOffsets(offsetAdjustment);
        }

        if (fRawValueToken != null) {
            fRawValueToken.adjustOffsets(offsetAdjustment);
        }
        
        if (fValueToken != null) {
            fValueToken.adjustOffsets(offsetAdjustment);
        }
    }

	/**
	 * Get the attribute name.
	 * @return The attribute name
	 */	
	public String getName()
	{
	    String name = "";
	    
	    if (fNameToken != null) {
	        name = fNameToken.toString();
	    } 

		return name;
	}
	
	/**
	 * Get the attribute value.
	 * @return The attribute value
	 */	
	public String getValue() 
	{
        String value = "";
	    
	    if (fValueToken != null) {
	        value = fValueToken.toString();
	    } 
		
	    return value;
	}

	/**
	 * Get the attribute value without its surrounding quotes.
	 * @return The raw attribute value
	 */	
    public String getRawValue() 
    {
        String value = "";
        
        if (fRawValueToken != null) {
			value = fRawValueToken.toString();
        }
        
        return value;
    }

	/**
	 * Get the attribute value as a token.
	 * @return The raw attribute value token
	 */	
	public MXMLToken getRawValueToken()
	{
		 return fRawValueToken;		 
	 }
    
	/**
	 * Get the attribute start offset.
	 * @return starting offset
	 */	
	public int getStart()
	{
	    // Returns -1 when there is no name token.
	    int offset = -1;
	    
	    if (fNameToken != null) {
	        offset = fNameToken.getLocation().getStart();
	    }

	    return offset;
	 }

	/**
	 * Get the attribute end offset.
	 * @return ending offset
	 */	
	public int getEnd()
	{
	    // The end comes from the value token, so an attribute without a value reports -1.
	    int offset = -1;
	    
	    if (fValueToken != null) {
	        offset = fValueToken.getLocation().getEnd();
	    }

	    return offset;
	 }

    protected boolean valueIsWellFormed() 
	{
        boolean wellFormed = false;
        
        if (fValueToken != null) {
            String value = getValue();
            // A value is well formed only when its first and last characters match, for example
            // "abc".
            if (value.charAt(0) == value.charAt(value.length() - 1)) {
                wellFormed = true;
            } 
        }
        
        return wellFormed;
    }

    protected void fillInNamespaces(HashMap map)
    {
		String name = fNameToken.toString();
		String rawValue = (fRawValueToken != null) ? fRawValueToken.toString() : "";
		// Only well-formed, non-empty values are recorded, so a half-typed declaration adds no
		// namespace.
		if (valueIsWellFormed() && !rawValue.equals("")) {
			if (name.startsWith("xmlns:")) {
				// xmlns namespace declaration with explicit prefix
				map.put(name.substring(6), rawValue);
			} else if (name.equals("xmlns")) {
				// xmlns namespace declaration for default namespace
				map.put(new String(""), rawValue);
			}
		}
    }
    
    // -----------------------------------------
	//
	// Methods for dealing with offsets being typed in around this attribute
	//
	// -----------------------------------------
	public boolean isInsideName(int offset) {
	    if (fNameToken != null) {
	        return MXMLData.contains(fNameToken.getLocation().getStart(),
	                                  fNameToken.getLocation().getEnd(),
	                                  offset);
	    }
	    
	    return false;
	}
	
	public boolean isInsideValue(int offset) {
        if (fValueToken != null) {
	        return MXMLData.contains(fValueToken.getLocation().getStart(),
	                                  fValueToken.getLocation().getEnd(),
	                                  offset);
	    }
	    
	    return false;
	}
	
    // -----------------------------------------
    //
    // IAdaptableNode
    //
    // -----------------------------------------
	public String getAdaptableName() {
		return "attribute";
	}

	public IAdaptableNode[] getAdaptableChildren() {
	    return null;
	}

	public String[] getAdaptableAttributes() {
	    String[] attributes = { "name", "value", "start", "end" };
	    return attributes;
	}
	
	public String getAdaptableAttribute(String name) {
	    if ("name".equals(name)) {
	        return getName();
	    } 
	    else if ("value".equals(name)) {
	        // "value" reports the raw value, without the surrounding quotes.
	        return getRawValue();
	    } 
	    else if ("start".equals(name)) {
	        return String.valueOf(getStart());
	    }
	    else if ("end".equals(name)) {
	        return String.valueOf(getEnd());
	    } 
	    
	    return null;
	}	
}
