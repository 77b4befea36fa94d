package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Maintains property item connector tags. Parents design items and provides
 * property values and provides access to properties. It may provide indexed and
 * simple access to property listings.
 * 
 * 
 */
public interface IPropertyHolder extends IInstance {
    /**
     * Returns true iff this has a property with the name, proeprtyName.
     * 
     * @param propName
     *            a <code>java.lang.String&gt;</code> containing the proeprty
     *            name. Cannot include a namespace or prerfix. Case insensitive.
     * 
     */
    public boolean hasProperty(String propName);

    /**
     * Returns the property info, if it can be resolved. If it cannot be
     * resolved, it will return null. This could happen if the information is
     * not contained in some code library, or if incorrect information has
     * prevented us from searching, such as when namespace information was
     * specified wrong.
     * 
     */
    public ITagAttribute getPropertyInfo(String propName);

    /**
     * Get the default property value name from its associated tag descriptor
     */
    public String getDefaultPropertyName();

    /**
     * @return whatever value the property has in the value holder. If it has no
     *         value, null. If it has a simple value, the object holding it. If
     *         it has objects, then this will return an Array containing the
     *         values. Elements may be Strings, Numbers, INode.
     * 
     */
    public Object getPropertyValue(String prop);

    /**
     * Return whatever value the property has in the value holder.
     * 
     * The difference between this and getPropertyValue() is that getPropertyValue()
     * returns null if a property is defined as a sub-component instance (<><Component></></>), 
     * whereas getFilteredPropertyValue() will return the instance.
     * 
     * @return If it has no value, null. If it has a simple value, the object
     *         holding it. If it has objects, then this will return an Array
     *         containing the values. Elements may be Strings, Numbers,
     *         IInstances.  If it has a complex component instance (<><Component></></>), 
     *         this will return the dfferred object.
     * 
     */
    public Object getFilteredPropertyValue(String prop);

    /**
     * A convenience method that will return the string representation of the
     * property value.
     * 
     * @param prop the property name
     * @return null if there is no strinng value represented by the property. An
     *         empty string iff the string value is explcitly emtpy. Some
     *         non-empty value otherwise. Strings returned or quoted.
     * 
     */
    public String getPropertyStringValue(String prop);

    /**
     * A convenience method that will return the string representation of the
     * property value. This only returns primitive values -- for complex values,
     * will return null.
     * 
     * @param prop the property name
     * @return null if there is no string value represented by the property. An
     *         empty string iff the string value is explcitly emtpy. Some
     *         non-empty value otherwise. Strings returned or quoted.
     * 
     */
    public String getFilteredPropertyStringValue(String prop);

    /**
     * Returns an array of properties that are in the property holder. If there
     * aret hose properties. If not, a null.
     * 
     */
    public List<? extends IMXMLProperty> getProperties();

    /**
     * Get property by local name.
     */
    public IMXMLProperty getProperty(String propName);
    
    /**
     * Return an adapter that represents the Property as an array.  May be an adapter for a 
     * virtual prop or actual tag.
     */
    public IArray getArrayAccessor(String propName);
    
    /**
     * Sets the property value for <code>propName</code> to
     * <code>newValue</code>. This may be an Array object, a String, a
     * number or an INode item, as deemed appropriate by the
     * implementation. If one exists already, it will be updated.
     * Conceptually, properties exists in sets. Only one property may
     * exist for each named set.
     * @exception ModelEditException (1) when the value can not be set
     * for the prop. (2) when releevant updates to the underlying model
     * change the underlying meaning of the item or introduce errors.
     */
    public void setProperty(String propName, String newValue)
        throws ModelEditException;
    
    /**
     * Numeric form of setProperty; its contract is the same as the String overload.
     */
    public void setProperty(String propName, Number newValue)
        throws ModelEditException;
    
    /**
     * Like setProperty, but sets the value in every state rather than in the current one.
     */
    public void setPropertyInAllStates(String propName, String newValue)
        throws ModelEditException;
    
    /**
     * Numeric form of setPropertyInAllStates.
     */
    public void setPropertyInAllStates(String propName, Number newValue)
        throws ModelEditException;
    
    
    /**
     * Add a value for the <code>propname</code>
     * property. If the property exists already and
     * has a single value, it will be replaced, else
     * this value will be added to any existing values. Note: at 
     * present only tag values may be added to properties.
     * 
     * @param prop the property name
     * @return null if no property object was possible to create.
     * 
     * @param position Position to core new value if it exists
     * already. Use -1 if no position should be observed.
     */
    public IMXMLItem newPropertyValue(String prop, XMLName tag, int position)
        throws ModelEditException;

    /**
     * Returns a mixed property value tag for the contiguous selection
     * in the model.
     * 
     * @param prop the property name
     * @return null if no property object was possible to create or the property object
     */
    public IMixedContentHost newMixedContentPropertyValue(String prop)
        throws ModelEditException;
}
