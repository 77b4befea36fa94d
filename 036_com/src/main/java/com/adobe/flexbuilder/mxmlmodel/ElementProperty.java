package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IPropertyPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.IXMLConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A class that models a property defined by a nested element.
<pre>
 * For example,
 * 
 * <Model id="source">
 * &nbsp;&nbsp;<property name="one">a</property>
 * &nbsp;&nbsp;<property name="two">b</property>
 * </Model>
 * </pre>
 * There are two instances of this class - one represents the property named <i>one</i>,
 * and the other represents the property named <i>two</i>.
 */
class ElementProperty extends Tag implements IBaseMXMLProperty, IPropertyPrivate
{	
	/**
	 * When a VirtualArray is inserted before another VirtualArray, its items are merged into the
	 * existing array instead of being nested. The item is then given the same parent as before.
	 */
	@Override
	void doAddItem(MXMLItem item, MXMLItem before)
	{
		if(item instanceof VirtualArray && before instanceof VirtualArray)
		{
			IArray aItem = (IArray)item;
			IArray aBefore = (IArray)before;
			for(IMXMLItem it : aItem) 
				((VirtualArray)aBefore).doAddItem((MXMLItem)it);
			
			item.setParent(before.getParent());
			return;
		}
		super.doAddItem(item, before);
	}
	
	/**
	 * We do everything the super class does, plus notify the model of our
	 * existence
	 */
	@Override
	public void setParent(IDesignItem parent)
	{
		// The model is notified only after the parent is set, because the model is reached through
		// the parent chain.
		super.setParent(parent);
		MXMLModel aModel = getMXMLModel();
		if (aModel != null)
			aModel.newElementPropertyCreated(this);
	}
	
	public void setValue(String value) throws ModelEditException
	{
		// The sequence changing, set, text update, sanity check, changed all runs inside one edit,
		// so listeners see a single MODIFY. endEdit runs even if a step throws.
		beginEdit();
		try
		{
			changing(DesignModelEvent.Type.MODIFY);
			doSetValue(value);
			updateText();
			doSanityCheck();
			changed(DesignModelEvent.Type.MODIFY);
		}
		finally
		{
			endEdit();
		}
	}
	
	public String getStringValue()
	{
		Object value = getValue();
		// Anything that is neither a String nor an item, including null, is returned as the empty
		// string.
		if (value instanceof String)
			return (String) value;
		else if (value instanceof IMXMLItem)
			return ((IMXMLItem) value).toDisplayString();
		else
			return IXMLConstants.emptyString;
	}
	
	public String getFilteredStringValue()
	{	
		// Returns null for a self-closing element, and the filtered character data otherwise.
		if (hasOpenAndClose())
			return PropertyValueFilter.filter(getCharacterData(), this);
		else
			return null;
	}
	
	/**
	 * An Element Property can have a single child, which should be used
     * as the property value.
     * 
     * Or, the property can have simple character data, or no value at all.
	 */
	public Object getValue()
	{
		List<IMXMLItem> children = getTagChildren();
		// A child element takes precedence over character data. An empty open/close pair gives the
		// character data, and a self-closing element with no data gives null.
		if (children.size() > 0)
			return children.get(0);
		else
		{
			String characterData = getCharacterData();
			if (hasOpenAndClose()
				|| (characterData != null && characterData.length() > 0))
				return characterData;
			else
				return null;
		}
	}
	
	@Override
	protected void removeAllChildren()
	{
		// If the property we are replacing contains data, we
		// need to remove the data and the MXMLItem that represents it
		List<IMXMLItem> items = new ArrayList<IMXMLItem>();
		// The children are copied before removal so the loop does not iterate a list that it is
		// changing.
		items.addAll(getTagChildren());

		for (IMXMLItem item : items)
		{
			doRemoveChild((MXMLItem) item);
			((MXMLItem) item).removeText();
		}
	}
	
	@Override
	void doSetValue(String value)
	{
		// Old child elements are cleared first, so the property ends up holding only character
		// data.
		removeAllChildren();
		doSetCharacterData(value);
	}
	
	@Override
	protected void removeWithNoEditCheck()
	{
		Tag parent = (Tag) getParent();
		parent.removeElement(this);
	}
	
	/**
	 * Returns a string representation suitable for console messages.
	 */
	@Override
	public String toShortString()
	{
		return new StringBuilder("Property ").append(getName().getName()).append(" of ").append(
				getParent().toShortString()).toString();
	}

	/**
	 * Replace one set of children of this property value with a VirtualArray
     */
	@Override
	void doReplaceValue(VirtualArray newValue)
	{
		replaceSingleChildElementWithVirtualArray(newValue);
	}
	
	@Override
	protected boolean appendCharacterData_okToWriteCDATAHack()
	{
		// Array and Vector typed properties never get the CDATA form.
		IComponentInstance parentComponent = getComponent();
		if (parentComponent != null)
		{
			String propertyType =
					ClassManager.getShortPropertyType(parentComponent.getName(),
                                                      getPropertyName(),
                                                      getContext());
			if (ITypeConstants.Array.equals(propertyType) || ITypeConstants.Vector.equals(propertyType))
				return false;
		}

		return super.appendCharacterData_okToWriteCDATAHack();
	}
    
	private void changeName(XMLName newName) throws ModelEditException
	{
		beginEdit();
		try
		{
			// A rename is reported as a DELETE followed by an ADD. The parent's cached child list
			// is cleared so the new name is picked up.
			changing(DesignModelEvent.Type.DELETE);
			doChangeName(newName);
			IBaseMXMLItem parent = getParent();
			if (parent instanceof Tag)
			{
				((Tag) parent).cachedChildrenList = null;
			}
			changed(DesignModelEvent.Type.DELETE);
			changed(DesignModelEvent.Type.ADD);
		}
		finally
		{
			endEdit();
		}
	}
    
    public Set<String> getIncludedStates(Set<String> allPossibleStates)
    {
        return (InlineStatesEncoder.getIncludedStates(this, allPossibleStates));
    }
    
    public void setIncludedStates(Set<String> stateNames, Set<String> parentExtantStates, boolean removeIfNoStatesLeft) throws ModelEditException
    {
        InlineStatesEncoder.setIncludedStates(this, stateNames, parentExtantStates, removeIfNoStatesLeft);
    }
	
	/**
	 * Returns the complete property name, without state information.
	 * 
	 * @return  A String containing the property name without the state
	 */
	public String getPropertyName()
	{
		return InlineStatesEncoder.getPropertyName(this.getName());
	}
	
	/**
	 * Gets the state this state-specific property is defined for. If this is
	 * not a state-specific property, returns null.
	 * 
	 * @return The state this state-specific property is defined for, or null.
	 */
	public String getState()
	{
		return InlineStatesEncoder.getStateSpecificPart(this.getName());
	}
	
	public IBaseMXMLItem getOverriddenItem(String stateName)
	{
		return InlineStatesEncoder.getOverriddenProperty(this, stateName);
	}
	
	public void postProcessStateNameChange(String oldStateName, String newStateName) throws ModelEditException
	{
		XMLName newName = InlineStatesEncoder.getNewPropertyName(this, oldStateName, newStateName);
		if (!newName.equals(this.getName()))
		{
			changeName(newName);
		}
	}
	
	/**
	 * Turns this state-specific property into the default value, removing any
	 * existing non-state-specific property of the same name.
	 * 
	 * @return false if this property is not state-specific
	 */
	public boolean pushToDefaultValue() throws ModelEditException 
	{
		// Only a state-specific property can be pushed. For those, any existing default property
		// of the same name is removed before this one takes the plain name.
		String state = this.getState();
		if (state == null) 
			return false;
		
		beginEdit();
		try
		{
			IMXMLProperty nonStateSpecificProp = getComponent().getProperty( getPropertyName() );
			if( nonStateSpecificProp != null )
				nonStateSpecificProp.remove();
			
			XMLName newName = new XMLName(this.getName().getXmlNamespace(), this.getPropertyName());
			changeName(newName);
		}
		finally
		{
			endEdit();
		}
		
		return true;
	}
    
    /**
     * We override this to indicate to MXMLComposer that this item does not
     * support include-in or exclude-from
     */
	@Override
    public boolean supportsIncludeExcludeAttributes()
    {
        return false;
    }

	@Override
	boolean canHaveCharacterData()
	{
		return true;
	}
}
