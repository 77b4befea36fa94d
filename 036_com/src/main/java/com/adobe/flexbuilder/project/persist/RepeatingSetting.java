/*
 * Persists a list of items under one container element named by name, with each item in a tag
 * named itemName and every item holding the same attribute and tag settings. Subclasses drive the
 * iteration through hooks: write calls beginWrite once and then beforeWriteItem until it returns
 * false, while read calls beginRead with the item count and afterReadItem after each item.
 */
package com.adobe.flexbuilder.project.persist;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Setting that maintains a list of items, each made up of nested
 * attribute and tag settings.
 * 
 * Subclasses are responsible for defining nested sets of simple
 * settings and for iterating over the items while reading and writing.
 */
public abstract class RepeatingSetting extends TagSetting
{
    // Name of item tags
    private String itemName;
    
    /**
     * When true, a missing or duplicated container reads as an empty list instead of raising
     * PersistenceException.
     */
    private boolean isOptional;

    public RepeatingSetting(String name, String itemName, boolean isOptional)
    {
        super(name);
        this.itemName = itemName;
        this.isOptional = isOptional;
    }

    //
    // Subclass API
    //

    protected abstract AttrSetting[] getAttributes();
    
    protected TagSetting[] getTags()
    {
        return new TagSetting[0];
    }
    
    protected abstract void beginWrite();

    /**
     * The subclass returns true after loading the next item's values into the setting objects, or
     * false to stop.
     */
    protected abstract boolean beforeWriteItem();
    
    protected abstract void beginRead(int itemCount);
    
    /**
     * The same setting objects are reused for every item, so the subclass must take their values
     * here before the next item overwrites them.
     */
    protected abstract void afterReadItem();
    
    //
    // Overriden Setting methods
    //

    public void write(Element element)
    {
        // The container is created even with no items, so an empty list writes an empty tag.
        Element child = element.getOwnerDocument().createElement(name);
        element.appendChild(child);

        AttrSetting[] settings = getAttributes();
        TagSetting[] tags = getTags();
        beginWrite();
        
        while (beforeWriteItem())
        {
            element = element.getOwnerDocument().createElement(itemName);
            child.appendChild(element);
            
            for (int i = 0; i < settings.length; ++i)
            {
                settings[i].write(element);
            }

            for (int j = 0; j < tags.length; ++j)
            {
                tags[j].write(element);
            }
        }
    }

    public void read(Element element)
    {
    	Element child = null;
    	if (isOptional) {
    		child = getOptionalSingleElement(element, name);
    	}
    	else {
    		child = getSingleElement(element, name);
    	}

    	// A required container is never null here, because getSingleElement throws unless exactly
    	// one tag matches.
    	assert (child != null || isOptional);     	
    	
    	if (child != null) {
	        // getElementsByTagName searches all descendants, so item tags nested deeper inside the
	        // container are counted too.
	        NodeList list = child.getElementsByTagName(itemName);
	        int count = list.getLength();
	        
	        AttrSetting[] settings = getAttributes();
	        TagSetting[] tagSettings = getTags();
	
	        beginRead(count);
	        
	        for (int i = 0; i < count; ++i)
	        {
	            Element itemElement = (Element) list.item(i);
	            
	            for (int j = 0; j < settings.length; ++j)
	            {
	                settings[j].read(itemElement);
	            }
	            
	            for (int k = 0; k < tagSettings.length; ++k)
	            {
	                tagSettings[k].read(itemElement);
	            }
	
	            afterReadItem();
	        }
    	}
    	else {
    		beginRead(0);
    	}
    }
}
