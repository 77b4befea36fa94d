/*
 * Filled in through addAttribute and addChildTag after construction, then read through the
 * ITagInformation getters.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

import java.util.ArrayList;
import java.util.HashSet;

// information about a tag without a class: its name, attributes and child tags
public class ExtraTagInformation implements ITagInformation
{
	protected XMLName fTagName;
	protected ArrayList fAttributes;
	protected HashSet fExtraChildTags;
	
	public ExtraTagInformation(XMLName tagName)
	{
		fTagName = tagName;
		fAttributes = new ArrayList();
		fExtraChildTags = new HashSet();
	}

	public void addAttribute(ITagAttribute tagAttribute)
	{
		fAttributes.add(tagAttribute);
	}
	
    public IClass getClassForTag()
    {
        // there is no associated class
        return null;
    }
    
	public XMLName getName()
	{
		return fTagName;
	}
	
	/**
	 * Scans the attributes linearly and returns the first one with that name, so the earlier of
	 * two same-named attributes wins; returns null if none matches.
	 */
	public ITagAttribute getTagAttribute(String name)
	{
    	for (int i = 0; i < fAttributes.size(); i++)
		{
			if (((ITagAttribute)(fAttributes.get(i))).getName().equals(name))
			{
				return (ITagAttribute)fAttributes.get(i);
			}
		}
    	return null;
	}

	public ITagAttribute[] getTagAttributes()
	{
    	return (ITagAttribute[])fAttributes.toArray(new ITagAttribute[0]);    
    }

	/**
	 * Children are kept in a HashSet, so an equal child added twice is stored once, and the order
	 * from getChildTags is unspecified.
	 */
	public void addChildTag(ITagInformation child)
	{
		fExtraChildTags.add(child);
	}    
	
	public ITagAdapter[] getChildTags()
	{
		return (ITagAdapter[])fExtraChildTags.toArray(new ITagAdapter[0]);
	}
	
	/**
	 * Keeps only the text before the first colon of a non-empty prefix: prefix "mx:Button" with
	 * tag name "Label" gives "mx:Label", and an empty prefix gives the bare name.
	 */
	public String getTagName(String prefix)
	{
	    if (prefix.length() > 0)
	    {
	        int pos = prefix.indexOf(':');
	        if (pos != -1) prefix = prefix.substring(0,pos);
    		return prefix + ":" + fTagName.getName();
	    }
	    else
	    {
	        return fTagName.getName();
	    }
	}
}
