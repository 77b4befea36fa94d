/*
 * A shared do-nothing component instance, reached through get(). Each query declared here answers
 * null or false, and each edit returns without effect. The private constructor keeps it a single
 * object, and item-level behaviour comes from NullMXMLItem.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

import java.util.List;

public class NullComponentInstance extends NullMXMLItem implements IComponentInstance {
	private NullComponentInstance() {}
	/**
	 * Created eagerly when the class loads, so get() returns the same object every time and
	 * identity checks against it hold.
	 */
	private static NullComponentInstance instance = new NullComponentInstance();

	public static NullComponentInstance get() {
		return instance;
	}

	public boolean isVisual() {
		return false;
	}

	public IMXMLModel getComponentDefinition() {
		return null;
	}

	public String getAsClass() {
		return null;
	}

	public IClass getCodeModelClass() {
		return null;
	}

	public ITagInformation getTagInformation() {
		return null;
	}

	public IState getState(String name) {
		return null;
	}

	/**
	 * Returns null rather than an empty list, so code iterating the states has to check for null.
	 */
	public List getStates() {
		return null;
	}

	public IState[] getDerivedStates(String statename) {
		return null;
	}

	/**
	 * The edit methods declare ModelEditException but never throw it; newState and
	 * newPropertyValue return null instead of a new item.
	 */
	public IState newState(String name, String basedOn)
    throws ModelEditException
    {
		return null;
    }

	public void removeState(String name)
    throws ModelEditException
    {}

	public void renameState(String oldname, String newname)
    throws ModelEditException
    {}

	public void setProperty(String name, String value, boolean astext)
    throws ModelEditException
    {
	}

	/**
	 * Property lookups, including the filtered variants and getProperties, return null rather than
	 * empty values.
	 */
	public Object getPropertyValue(String name){
		return null;
	}

	public String getPropertyStringValue(String name) {
		return null;
	}

	public List getProperties() {
		return null;
	}

	public IProperty getProperty(String name) {
		return null;
	}

	public IArray getArrayAccessor(String name) {
		return null;
	}

	public IMXMLItem newPropertyValue(String propName, XMLName childname, int where)
    throws ModelEditException
    {
	    return null;
    }

	public String getNameForUI() {
	    return null;
    }

	public boolean hasAttribute(String name, String attr) {
	    return false;
    }

	public ITagAttribute getPropertyInfo(String name) {
	    return null;
    }

	/**
	 * There is no default property, and isDefaultProperty answers false for any name.
	 */
	public String getDefaultPropertyName() {
		return null;
	}

	/**
	 * Reports false even though getParent yields null, so the instance is neither a root nor
	 * anyone's child.
	 */
	public boolean isRoot() {
		return false;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String name, String valueInMXML)
	throws ModelEditException {
		
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#getDefiningState()
	 */
	public IState getDefiningState() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#isDefaultProperty(java.lang.String)
	 */
	public boolean isDefaultProperty(String name) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#getContainer()
	 */
	public IContainerInstance getContainer() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#getFilteredPropertyValue(java.lang.String)
	 */
	public Object getFilteredPropertyValue(String name) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#getFilteredPropertyStringValue(java.lang.String)
	 */
	public String getFilteredPropertyStringValue(String name) {
		return null;
	}
	
}
