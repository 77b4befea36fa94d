package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IPropertyPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Set;

/**
 * AttributeProperty class, subclass of Attribute
 */
class AttributeProperty 
		extends Attribute 
		implements IBaseMXMLProperty, IPropertyPrivate
{

	AttributeProperty()
	{
		super();
	}
	
	AttributeProperty( AttributeProperty old )
	{
		super( old );
	}
	
	/** 
	 * @return the current filtered String attribute value
	 */
	public String getFilteredStringValue()
	{
		// There are assumptions that getFilteredStringValue is non-null
		if ( filteredValue == null )
		{
			// Filtered on the first call and reused while filteredValue stays non-null.
			filteredValue = MXMLItem.PropertyValueFilter.filter( value, this );
		}
		return filteredValue;
	}
	
	/**
	 * Ensure that this attribute is in sync (name & value) with the source text
	 * override for attribute names
	 */
	@Override
	boolean doSanityCheck()
	{
		assert(getName().getName().equals(editor.name));
		return true;
	}
	
	/**
	 * Change an attribute name
	 * @param name PropertyName
	 */
	private void changeName(String name)
		throws ModelEditException
	{ 
		beginEdit();
		try
		{
			// Update Name
			String oldQName = editor.calcQName();
			changing(DesignModelEvent.Type.DELETE);
			((Tag)parent).attributeNameChangeBefore(this);
			// Renamed properties get the empty namespace, so their text name is unprefixed.
			setName(new XMLName(IMXMLConstants.emptyString, name));
			((Tag)parent).attributeNameChangeAfter(this);
			editor.changeQName(oldQName, name);
			
			// Fix the index. Do the above code first because if we throw an exception,
			// the index will be corrupt.
			changed(DesignModelEvent.Type.DELETE);
			// Sending a removal and then an addition re-indexes the renamed property.
			changed(DesignModelEvent.Type.ADD);	
			
			// Sanity Check
			doSanityCheck();
		}
		finally
		{
			// Runs even when an edit throws, so beginEdit and endEdit stay balanced.
			endEdit();
		}
	}
	
	@Override
	public Set<String> getIncludedStates(Set<String> allPossibleStates)
	{
		return InlineStatesEncoder.getIncludedStates(this, allPossibleStates);
	}
	
	@Override
	public void setIncludedStates(Set<String> stateNames, Set<String> parentExtantStates, boolean removeIfNoStatesLeft) throws ModelEditException
	{
		InlineStatesEncoder.setIncludedStates(this, stateNames, parentExtantStates, removeIfNoStatesLeft);
	}
		
	public String getPropertyName()
	{
		return InlineStatesEncoder.getPropertyName(getName());
	}
	
	public String getState()
	{
		return InlineStatesEncoder.getStateSpecificPart(getName());	
	}
	
	@Override
	public IBaseMXMLItem getOverriddenItem( String stateName )
	{
		return InlineStatesEncoder.getOverriddenProperty( this, stateName );
	}
		
	@Override
	public void postProcessStateNameChange( String oldStateName, String newStateName )
		throws ModelEditException
	{
		String newName = InlineStatesEncoder.getNewPropertyName( this, oldStateName, newStateName ).getName();
		// Renames only when the state change alters the name.
		if ( !newName.equals(getName().getName()) )
		{
			changeName( newName );
		}
	}

	public boolean pushToDefaultValue()
		throws ModelEditException
	{
		if ( getState() == null )
			return false; // If we don't have a state name, we can't push anything to anything default.
		
		beginEdit();
		try
		{
			// A non-state property of the same name is removed first, so the rename leaves a
			// single attribute with that name.
			IMXMLProperty nonStateSpecificProp = getComponent().getProperty( getPropertyName() );
			if ( nonStateSpecificProp != null )
				nonStateSpecificProp.remove();
			
			changeName( getPropertyName() );
		}
		finally
		{
			endEdit();
		}
		return true;
	}
	
	@Override
	public boolean sanityCheck()
	{
		assert( getName().getXmlNamespace().length() == 0 );
		return true;
	}
	
	@Override
	void updateText()
	{
		// Write the current value into the tag text
		editor.updateText(this.getStringValue());
	}

}
