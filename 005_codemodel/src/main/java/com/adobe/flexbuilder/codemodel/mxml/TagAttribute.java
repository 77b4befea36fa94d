package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;

/**
 * {@link ITagAttribute} implementation.
 */
public class TagAttribute implements ITagAttribute
{
	/**
	 * Constructor.
	 *
	 * @param name The name of the attribute.
	 * @param defaultValues The default values. May be null.
	 */
	public TagAttribute(String name, String[] defaultValues)
	{
		// The name is interned so that equal attribute names share one String. A null name is left
		// null, and getName(), compareTo() and toString() then return or use null.
		if (name != null)
		{
			fName = name.intern();
		}
		
		fDefaultValues = defaultValues;
		
		// A plain attribute is always treated as valid on the root tag.
		fIsValid = true;
	}
	
	// -------------------------------------------------------------------------
	// Interface ITagAttribute
	// -------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagAttribute#getName()
	 */
	public String getName()
	{
		return fName;
	}
	
	/**
	 * Returns the default values.
	 *
	 * @return the default values.  May be null.
	 */
	public String[] getDefaultValues()
	{
		return fDefaultValues;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(ITagAttribute obj)
	{
		// Sorts by name, comparing case-sensitively.
		return getName().compareTo(obj.getName());
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagAttribute#getTagName(String)
	 */
	public String getTagName(String prefix)
	{
		// Only the part before the first ':' is used, so "mx:Button" gives "mx:name". A null or
		// empty prefix gives the bare name.
		String myPrefix = prefix;
		if (myPrefix != null && myPrefix.length() > 0)
		{
			int pos = myPrefix.indexOf(':');
			if (pos != -1)
			{
				myPrefix = myPrefix.substring(0, pos);
			}
			return myPrefix + ":" + getName();
		}
		return getName();
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagAttribute#isValidOnRootTag()
	 */
	public boolean isValidOnRootTag()
	{
		return fIsValid;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getName();
	}

	/** The default values of the attribute */
	protected String fDefaultValues[];

	/** Name of the attribute */
	protected String fName;
	
	/** Whether the attribute is valid on the root tag */
	protected boolean fIsValid;
}
