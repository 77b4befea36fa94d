package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;

public class TagAttribute implements ITagAttribute 
{
	/**
	 * Constructor
	 * 
	 * @param name tag attribute name
	 * @param defaultValues default values of the attribute
	 * @param isActionscript whether the attribute is ActionScript
	 */
	protected TagAttribute(String name, String[] defaultValues, boolean isActionscript)
	{
		fName = name;
		fDefaultValues = defaultValues;
		fIsActionScript = isActionscript;
	}
	
	/**
	 * Name of the attribute.
	 * 
	 * @return the attribute name
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * The default values for  attribute.
	 * 
	 * @return the default values
	 */
    public String[] getDefaultValues()
	{
        return fDefaultValues;
	}
	
	/**
	 * Attribute type.
	 * 
	 * @return isActionScript
	 */
	public boolean isActionScript()
	{
		return fIsActionScript;
	}
	
	/**
	 * Comparison, implemented for Comparable interface...important for post-sorting
	 * index results.
	 */
	public int compareTo(ITagAttribute o) 
	{
		if (o instanceof ITagAttribute)
		{
			return this.getName().compareTo(o.getName());
		}
		
		// Any other object is compared by its toString(), which lets a tag attribute be compared
		// with a plain name string.
		return this.getName().compareTo(o.toString());
	}	
	
	public String getTagName(String prefix)
	{
		if (prefix.length() > 0)
		{
			// Only the part of the prefix before the first colon is kept, so "mx:Button" with the
			// name "width" gives "mx:width".
			int pos = prefix.indexOf(':');
			if (pos != -1)
			{
				prefix = prefix.substring(0, pos);
			}
	        return new StringBuffer(String.valueOf(prefix)).append(":").append(fName).toString();
		}
		
		// An empty prefix gives the bare attribute name.
		return fName;
	}
	
	protected boolean    fIsActionScript;
	protected String     fName;
    protected String[]   fDefaultValues;

	/**
	 * The attributes this tree reads from a class can all be written on the root tag of a
	 * document as well.
	 */
	public boolean isValidOnRootTag()
	{
		return true;
	}
}
