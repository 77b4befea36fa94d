/*
 * Records which event names classes declare through Event metadata. Each name value maps to the
 * list of Event attributes that declare it, so an event declared by several classes has one entry
 * per declaration. The queries report which names exist and whether a given name does.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

public class EventAttributeIndex extends BaseDefinitionIndex implements IEventAttributeIndex
{
	protected HashMap fNameToAttributesMap;
	
	public String getIndexID()
	{
		return "eventAttributes";
	}
	
	// we should not be creating index instances from outside the project (via defaultConstructor)
	protected EventAttributeIndex()
	{
		reset();
	}
	
	protected void reset()
	{
		fNameToAttributesMap = new HashMap();
	}
	
	/**
	 * Skips attributes that have no name value; a class without metadata adds nothing.
	 */
	public void addClass(IClass classObj)
	{
		IMetaAttributes metaAttributes = classObj.getMetaAttributes();
		if (metaAttributes != null)
		{
			IMetaAttribute[] eventAttributes = metaAttributes.getMetaAttributesByName("Event");
			for (int i = 0; i < eventAttributes.length; i++)
			{
				String eventName = eventAttributes[i].getDefaultValue("name", null);
				if (eventName != null)
				{
					LinkedList styleList = (LinkedList)fNameToAttributesMap.get(eventName);
					if (styleList == null) styleList = new LinkedList();
					styleList.add(eventAttributes[i]);
					fNameToAttributesMap.put(eventName, styleList);
				}
			}			
		}
	}

	/**
	 * Undoes addClass by removing the same attribute objects from each name's list and dropping
	 * the name once no declarations remain. This depends on getMetaAttributesByName returning
	 * attributes equal to those stored when the class was added.
	 */
	public void deleteClass(IClass classObj)
	{
		IMetaAttributes metaAttributes = classObj.getMetaAttributes();
		if (metaAttributes != null)
		{
			IMetaAttribute[] eventAttributes = metaAttributes.getMetaAttributesByName("Event");
			for (int i = 0; i < eventAttributes.length; i++)
			{
				String eventName = eventAttributes[i].getDefaultValue("name", null);
				if (eventName != null)
				{
					LinkedList styleList = (LinkedList)fNameToAttributesMap.get(eventName);
					if (styleList != null)
					{
						styleList.remove(eventAttributes[i]);
						// Nulling the emptied list sends it to the removal branch below, so
						// hasEventName turns false once the last declaration is gone.
						if (styleList.isEmpty()) styleList = null;
					}
					if (styleList == null)
					{
						fNameToAttributesMap.remove(eventName);
					}
					else
					{
						fNameToAttributesMap.put(eventName, styleList);
					}
				}
			}			
		}	
	}

	public void beforeReset()
	{
		reset();
	}

    /**
     * Lists each name once, whatever the number of declarations, in the map's own order.
     */
    public String[] getEventNames()
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
		Set nameSet = fNameToAttributesMap.keySet();
		return (String[])nameSet.toArray(new String[0]);    	
    }
    
    public boolean hasEventName(String name)
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
    	return fNameToAttributesMap.containsKey(name);
    }
 
}
