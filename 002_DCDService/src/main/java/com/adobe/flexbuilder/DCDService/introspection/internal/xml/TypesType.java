package com.adobe.flexbuilder.DCDService.introspection.internal.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Holds the list of type declarations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TypesType", propOrder = {
    "type"
})
public class TypesType
{

    @XmlElement(required = true)
    protected List<TypeType> type;

    /**
     * Gets the value of the type property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the type property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TypeType }
     * 
     * 
     */
    public List<TypeType> getType()
    {
        // Initialised on first use, so the list is never null when read.
        if (type == null)
        {
            type = new ArrayList<TypeType>();
        }
        return this.type;
    }
    
    // Returns the first type whose name matches, or null. It reads the field directly, so it
    // throws when no types have been read or added. A type with a null name also throws.
    public TypeType getTypeByName(String name)
    {
    	for (TypeType t : type)
    	{
    		if (t.getName().equals(name))
    			return t;
    	}
    	
    	return null;
    }
}
