package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Class used to describe an instance property.<br>
 * There is the ability to define the value inline with attribute
 * or as property tag.
 * 
 */
public interface IBaseMXMLProperty extends IMXMLProperty
{

    /**
     * Name of the state this property value belongs to.
     */
    public String getState();


	/**
	 * Resets the property to its default value and returns whether anything changed.
	 */
	boolean pushToDefaultValue() throws ModelEditException; 
    
}
