package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

/**
 * An index of styles by name
 * 
 * @see com.adobe.flexbuilder.codemodel.indices.IStyleAttributeIndex
 */
public class StyleAttributeIndex extends BaseDefinitionIndex implements IStyleAttributeIndex 
{
    //--------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------
    
    /**
     * @return The ID of this index
     */
    public String getIndexID()
    {
        return "styleProperties";
    }
    
    /**
     * Constructor for StyleAttributeIndex.
     */
    protected StyleAttributeIndex()
    {
        this.reset();
    }

	/**
     * Initializes or resets the state of the styleAttribute index.
     */    
    protected void reset() 
    {
        this.fNameToAttributesMap = new HashMap();
    }

    /**
     * Convert a style name to a css style name where capitals
     * are replaced by hyphenated lowercase. 
     * 
     * @param name the Flex style name
     * 
     * @return CSSified style name           
     */
    public String cssifyName(String name) 
    {
    	// Each character produces at most two output characters, a hyphen and a lowercase letter,
    	// so twice the length is always enough room.
    	char[] newCharacters = new char[name.length() * 2];
        int newCharacterIndex = 0;
        
        for (int i = 0; i < name.length(); i++)
        {
            char current = name.charAt(i);
            // The first character is only lowercased, never hyphenated, so "BackgroundColor"
            // becomes "background-color" with no leading hyphen.
            if (i > 0 && Character.isUpperCase(current))
            {
                newCharacters[newCharacterIndex++] = '-';
                newCharacters[newCharacterIndex++] = Character.toLowerCase(current);
            }
            else
            {
                newCharacters[newCharacterIndex++] = Character.toLowerCase(current);
            }
        }
        
        return new String(newCharacters, 0, newCharacterIndex);
    }
   
    /**
     * Adds a class (that contains Style metadata)
     * 
     * @param classObj The class to be added.
     */
    public void addClass(IClass classObj)
    {
       	IMetaAttributes metaAttributes = classObj.getMetaAttributes();

        if (metaAttributes != null)
        {
            // Each Style entry that has a name is filed under the CSS form of that name; several
            // classes may declare the same style.
            IMetaAttribute[] styleAttributes = metaAttributes.getMetaAttributesByName("Style");
            
            if (styleAttributes.length > 0)
            {
                for (int i = 0; i < styleAttributes.length; i++)
                {
                	String styleName = styleAttributes[i].getDefaultValue("name", null);
                	if (styleName != null)
                	{
                		// convert style name to css form
                		styleName = cssifyName(styleName);
                        
                		LinkedList styleList = (LinkedList) this.fNameToAttributesMap.get(styleName);
                        if (styleList == null) 
                        {
                            styleList = new LinkedList();
                        } 
                        styleList.add(styleAttributes[i]);
                        this.fNameToAttributesMap.put(styleName, styleList);
                    }
                }
            }
        }		
    }
    
    /**
     * Deletes a class (which contains Style metadata)
     * 
     * @param classObj The class to be removed.
     */
    public void deleteClass(IClass classObj)
    {
    	IMetaAttributes metaAttributes = classObj.getMetaAttributes();
    	
        if (metaAttributes != null)
        {
            IMetaAttribute[] styleAttributes = metaAttributes.getMetaAttributesByName("Style");
            
            if (styleAttributes.length > 0)
            {
                for (int i = 0; i < styleAttributes.length; i++)
                {
                	String styleName = styleAttributes[i].getDefaultValue("name", null);
                	if (styleName != null)
                	{
                		// convert style name to css form
                		styleName = cssifyName(styleName);

                		LinkedList styleList = (LinkedList) this.fNameToAttributesMap.get(styleName);
                		
                		if (styleList != null)
                		{
	                		// Removal relies on the metadata object's equals matching the one
	                		// added by addClass.
	                		styleList.remove(styleAttributes[i]);
	                		// An emptied list is dropped from the map so that getStyleProperties
	                		// stops listing the style.
	                		if (styleList.isEmpty())
	                		    styleList = null;
                		}
                        if (styleList == null) 
                        	this.fNameToAttributesMap.remove(styleName);
                        else
                        	this.fNameToAttributesMap.put(styleName, styleList);
                    }
                }
            }
        }
    }

    /**
     * Handles the beforeReset for this index.
     */
    public void beforeReset()
    {
        this.reset();
    }

    //----------------------------------
    //  Interface methods
    //----------------------------------
    
    /**
     * Return array of all the existing style names used within the supplied index scope.
     * 
     * @return String array of style names 
     */
	public String[] getStyleProperties() 
	{
        assert CMFactory.hasLockObject();
		Set nameSet = this.fNameToAttributesMap.keySet();
        return (String[]) nameSet.toArray(new String[0]);
	}
    
    /**
     * Return array of all the possible values for a style found in the supplied index scope.
     * 
     * @return String array of possible values for this style 
     */
	public String[] getStyleValues(String property) 
	{
        assert CMFactory.hasLockObject();
		LinkedList list = (LinkedList) this.fNameToAttributesMap.get(property);
		
		if ((list != null) && (!list.isEmpty()))
        {
			// Only the first registered metadata for a style supplies the values, so with
			// duplicates the one added earliest wins.
			IMetaAttribute styleAttribute = (IMetaAttribute)list.getFirst();
			String valueString = styleAttribute.getValue("enumeration", "");
			// An enumeration such as "left,right" gives {left, right}; empty items from a missing
			// enumeration or stray commas are skipped.
			String[] values = valueString.split(",");
		    ArrayList valueList = new ArrayList();
		    
			for (int i = 0; i < values.length; i++)
			{
				if (!values[i].equals(""))
				{
					// convert style name to css form
					valueList.add(cssifyName(values[i]));
				}	
			}
			return (String[])valueList.toArray(new String[0]);
		}
	    return new String[0];
	}

	public IMetaAttribute getStyleMetadata(String property) 
	{
        assert CMFactory.hasLockObject();
		LinkedList list = (LinkedList) this.fNameToAttributesMap.get(property);
		IMetaAttribute styleAttribute = null;
		
		if ((list != null) && (!list.isEmpty()))
        {
			styleAttribute = (IMetaAttribute)list.getFirst();
		}
		return styleAttribute;
	}
	

    ///////////////////////////////////////////////////////
    //
    // end Interface Method Implementations
    //
    ////////////////////////////////////////////////////////

    //--------------------------------------------------------------------
    //
    // Properties
    //
    //--------------------------------------------------------------------
    
    /**
     * A hash map of style metadata lists, organized by CSS style name.
     */
    protected HashMap fNameToAttributesMap;

}
