/*
 * Caches, per tag name, the map of attribute names to tag attributes that a TagInformation
 * computes, and builds each map only on the first query for that tag. Both lookups go through
 * getOrCreateAttributeMap, and reset drops the whole cache so that later queries compute it again.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TagAttributeIndex extends TransientIndex implements ITagAttributeIndex 
{
	/**
	 * Initializes or resets the state of the index.
	 */
	protected void reset()
	{
        fIndex = new HashMap();
	}
	
	/**
	 * Interface to identify index
	 * 
	 * @return the ID of this index
	 */
	public String getIndexID() 
	{
		return "tagAttribute";
	}
	
	private Map getOrCreateAttributeMap(TagInformation tagInfo)
	{
		// The key is the tag name's string form, so two TagInformation objects with equal names
		// share one cached map.
		Map attributeMap = (Map)fIndex.get(tagInfo.getName().toString());
		if (attributeMap == null)
		{
			attributeMap = tagInfo.computeTagAttributes();
			fIndex.put(tagInfo.getName().toString(), attributeMap);
		}
		return attributeMap;
	}
	
	/**
	 * Return all TagAttributes
	 * 
	 */
	public ITagAttribute[] getTagAttributes(TagInformation tagInfo)
	{
		Map attributeMap = getOrCreateAttributeMap(tagInfo);
		if (attributeMap != null)
		{
            // String array, sort, then return index items
            String[] attributeNames = (String[])attributeMap.keySet().toArray(new String[0]);
	        // Sorting the keys returns the attributes in name order: names width, height and id
	        // come back as height, id, width.
	        Arrays.sort(attributeNames);
	        
	        ITagAttribute[] attributes = new ITagAttribute[attributeNames.length];
	        for (int i = 0; i < attributeNames.length; i++)
	        {
	        	attributes[i] = (ITagAttribute)attributeMap.get(attributeNames[i]);
	        }
	
	        return attributes;			
		}
		
		return new ITagAttribute[0];
	}
	
	/**
	 * Return the TagAttribute for the attribute name 
	 * 
	 */
    public ITagAttribute getTagAttribute(TagInformation tagInfo, String attributeName)
	{
		Map attributeMap = getOrCreateAttributeMap(tagInfo);
		if (attributeMap != null)
		{
			// Null when the tag has no attribute of that name.
			ITagAttribute attribute = (ITagAttribute)attributeMap.get(attributeName);
			return attribute;
		}
			
		return null;
	}
	
    //----------------------------------
    //  private properties
    //----------------------------------   
	
	private Map fIndex;
}
