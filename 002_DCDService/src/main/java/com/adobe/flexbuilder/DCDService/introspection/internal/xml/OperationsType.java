package com.adobe.flexbuilder.DCDService.introspection.internal.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wraps the list of operations in a service description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OperationsType", propOrder = {
    "operation"
})
public class OperationsType
{

    // required marks the element as mandatory in the schema. An empty XML list still reads back as
    // an empty list through the getter.
    @XmlElement(required = true)
    protected List<OperationType> operation;

    /**
     * Gets the value of the operation property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the operation property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getOperation().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OperationType }
     * 
     * 
     */
    public List<OperationType> getOperation()
    {
        // Created on first use, so callers always get a live, non-null list.
        if (operation == null)
        {
            operation = new ArrayList<OperationType>();
        }
        return this.operation;
    }

}
