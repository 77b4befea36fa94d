package com.adobe.flexbuilder.project.persist;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Root of the XML persistence classes.
 * 
 * A setting instance represents a single tag (element) in the
 * XML document.  Subclasses customize the behavior to dictate
 * various combinations of attribute/nested tags and single/set
 * instances.
 * 
 * The reading and writing of values in the documents is driven
 * via the read/write methods.
 */
public abstract class TagSetting implements Cloneable
{
    // Name of the XML element
    protected String name;


    /** Create a named setting */
    public TagSetting(String name)
    {
        this.name = name;
    }

    /** Write this setting out to the DOM */
    public abstract void write(Element element);

    /** Read this setting from the DOM */
    public abstract void read(Element element);
    
    /**
     * Called by clone on the shallow copy so subclasses can copy or deepen their own state.
     */
    public abstract void copyTo(TagSetting other);

    public TagSetting clone()
    {
    	TagSetting clonedSetting = null;
    	try 
    		{
    		clonedSetting = (TagSetting)super.clone();
    		copyTo(clonedSetting);
    		}
    	catch (CloneNotSupportedException e)
    		{
    		FlexProjectCore.log("Failed to clone TagSetting", e); //$NON-NLS-1$
    		}

    	// Returns null if the shallow copy is refused; callers must handle that.
    	return clonedSetting;
    }
    
    public static Element getSingleElement(Element parent, String name)
    {
        // Searches all descendants, not only direct children, so a same-named tag deeper in the
        // tree counts toward the total.
        NodeList children = parent.getElementsByTagName(name);
        
        if (children.getLength() != 1)
        {
            // Zero or more than one match both fail; for example two matching tags report "found
            // 2".
            throw new PersistenceException("Expected a single " + name + " tag but found " + children.getLength());
        }

        return (Element) children.item(0);
    }
    
    public static Element getOptionalSingleElement(Element parent, String name)
    {
        NodeList children = parent.getElementsByTagName(name);
        
        if (children.getLength() != 1)
        {
        	// Returns null for both zero and more than one match, so duplicates are
        	// indistinguishable from absence.
        	return null;
        }

        return (Element) children.item(0);
    }

    
    public String toString()
    {
        return name;
    }
}
