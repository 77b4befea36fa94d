/*
 * Holds a list of colors as one string. assemble joins entries with ", " and wraps them in
 * brackets unless CSS syntax is requested, and parse splits such a string back into entries.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

public class ColorArrayAttribute extends StringAttribute
{
    
    public ColorArrayAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable)
    {
        super(inTagName, inCategory, inFormat, inValue, inIsBindable);
        if((inValue == null) || 
        	 AttributeItem.valueIsADataBinding(inValue.trim()))
	        if (inValue != null)
	            myValue = inValue.trim();
    }
    
    public static String assemble(String strings[], boolean isCss)
    {
        if (strings.length == 0 || strings[0] == null || strings[0].equals("")) //$NON-NLS-1$
            return "";  //$NON-NLS-1$
        // Example: {"#FF0000", "0x00FF00"} joins to "#FF0000, 0x00FF00", then becomes "[#FF0000,
        // 0x00FF00]" when isCss is false; an empty array or empty first entry yields "".
        StringBuffer sb = new StringBuffer(strings[0]);
        
        for (int i = 1; i < strings.length; i++)
        {
            sb.append(", "); //$NON-NLS-1$
            sb.append(strings[i]);
        }
        
        if (isCss)
            return sb.toString();
            
        StringBuilder str = new StringBuilder();
        str.append("["); //$NON-NLS-1$
        str.append(sb);
        str.append("]"); //$NON-NLS-1$
        return str.toString();
    }
    
    public static String[] parse(String value, boolean isCss)
    {
        if(value == null || value.trim().length() <= 0)
        	return new String[0];
        if (!isCss)
        {
	    	// Brackets become spaces that the trim below removes, so "[#FF0000, #00FF00]" parses
	    	// to {"#FF0000", "#00FF00"}.
	    	value = value.replace(']', ' ');
	    	value = value.replace('[', ' ');
        }
        String strings[] = value.split(","); //$NON-NLS-1$
		for (int i=0; i < strings.length; i++)
		    strings[i] = strings[i].trim();
		// split drops trailing empty strings, so a value of only commas such as "," gives an empty
		// array; the value itself is then returned as the single entry.
		if (strings.length == 0)
		    strings = new String[] { value };
        return strings;
    }

}
