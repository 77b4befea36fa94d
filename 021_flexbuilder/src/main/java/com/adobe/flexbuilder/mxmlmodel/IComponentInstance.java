package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

import java.util.List;

/**
 * A component tag in the MXML DOM, giving access to its properties and states.
 */
public interface IComponentInstance  extends IMXMLItem{
	/**
	 * Is this component to display in the design view? Normally
	 * other than Model and Metadata, it would.
	 */
	public boolean isVisual();
	
	/**
	 * Model of the component's own definition.
	 */
	public IMXMLModel getComponentDefinition();
	
	public String getAsClass();
	public IClass getCodeModelClass();

	/*
	 * may return null
	 */
	public ITagInformation getTagInformation();


	/**
	 * This IState object is the canonical home for a state.
	 * Clients of this interface must not cache the returned object;
	 * rather they must reasses this method immediately before using the result
	 * of the method. IState objects are created on demand from the 
	 * DOM representation.
	 * 
	 * @param stateName The states are ordered. NULL means base state
	 * @return The object representing the state requested.
	 */
	public IState getState(String stateName);
	

	/**
	 * 
	 * @return a List of IState in order.
	 */
	public List getStates();

	/**
	 * get a list of IState's that are based on the named state,
	 * directly or indirectly. The empty list may be returned.
	 */
	public IState[] getDerivedStates(String stateName);

	/**
	 * Create a new state, and mark it as for this component
	 *
	 * @param stateName
	 * @param basedOn
	 * @throws ModelEditException
	 */
	public IState newState(String stateName,String basedOn) throws ModelEditException;
	
	/**
	 * Remove a state.
	 *
	 * @param stateName any existing state, or NULL to remove the root cause of all
	 * 					component instances to exist.
	 * @throws ModelEditException
	 */
	public void removeState(String stateName) throws ModelEditException;
	
	/**
	 * Renames a state from oldName to newName.
	 */
	public void renameState(String oldName,String newName) throws ModelEditException;

	/**
	 * Set the property value, creating the property member element if required.
	 * @param propertyName
	 * @param value Value to set. NULL will create an empty property element
	 * as would arise from <foo:property/>.
	 * @throws ModelEditException
	 */
	void setProperty(String propertyName, String value) throws ModelEditException;
	
	/**
	 * @param name name of property you want the value of
	 * @return null if not set or the value of the set. 
	 * properties, no includes for instance, or whitespace or entity resolution
	 * is done.
	 */
	public Object getPropertyValue(String name);
	/**
	 * The filtered forms return the property value after filtering, where the plain forms return
	 * it as written.
	 */
	public Object getFilteredPropertyValue(String name);
	public String getPropertyStringValue(String name);
	public String getFilteredPropertyStringValue(String name);


	
	/**
	 * Enumerate all properties' type, name and value. Properties include both
	 * static (e.g. <mx:bar foo="b"/>) and those defined by property members 
	 * (e.g. <mx:foo><mx:bar>b</mx:bar></mx:foo>)
	 * @return List of IProperty's
	 */
	public List getProperties();
	
	/**
	 * get the IProperty object for the named property, if it is set in the DOM.
	 * May return null if not set.
	 * @param property
	 */
	public IProperty getProperty(String property);
	/**
	 * Array view of the named property's values.
	 */
	public IArray getArrayAccessor(String name);

	
	
	/**
	 * Insert a new value into a property. If a new value is inserted, say, before
	 * an existing value, or the new value is a different kind of value, the
	 * property will be converted to a property described 
	 * by <mx:property><value>new value</value>...
	 * @param propertyName
	 * @param newValueName
	 * @param mode
	 * @throws ModelEditException
	 */
	IMXMLItem newPropertyValue(String propertyName, XMLName newValueName, int mode) throws ModelEditException;

	/**
	 * The reminant of the original getName()==getNameForUI()
	 * now for informational purposes
	 */
	public String getNameForUI();
	/**
	 * Whether the named property has the given attribute.
	 */
	public boolean hasAttribute(String propertyName,String attribute);
	
	/**
	 * @param property name of property as understood by caller (not any mangled way)
	 * @return null or the ITagAttribute for this property & component
	 */
	public ITagAttribute getPropertyInfo(String property);
	
	/**
	 * 
	 * @return The property name that identifies the values of this component
	 * 	e.g.  A comboBox may have values defined by <mx:dataProvider>. In this case
	 * 		this method would return "dataProvider"
	 * 		A comboBox may have values defined by <mx:dataProvider> OR the value of a dataProvider attribute
	 * 		In this case, the attribute takes precendence so dataProvider is still returned
	 * 		A comboBox may have values defined by a dataProviderNNN attribute, in which case,
	 * 		one of these would be returned			
	 */
	public String getDefaultPropertyName();

	/**
	 * True when this component is the root of its model.
	 */
	public  boolean isRoot(); 
	
	/**
	 *  returns the State or defining State. If the component 
	 *  is within a State, it will be that State. If the current node
	 *  is a State Component, it will be that State. Otherwise, null.
	 */
	public IState getDefiningState();
	/**
	 * Container that holds this component.
	 */
	public IContainerInstance getContainer();
}
