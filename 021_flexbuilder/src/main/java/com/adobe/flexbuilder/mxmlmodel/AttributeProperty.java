package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class models a property which is an attribute 
 * of the owning tag.
 */
class AttributeProperty extends SimpleMXMLItem implements IProperty, IPropertyPrivate
{
	/**
	 * This is set only in setParent. updateText and removeText dereference it, so they require a
	 * parent to have been set first.
	 */
	private Tag.AttributeEditor editor;

	private String value;
		
	/**
	 * Holds the value as a string after filtering it with PropertyValueFilter.
	 */
	private String filteredValue;	
	
	/**
	 * Constructor
	 */
	AttributeProperty()
	{

	}

	/**
	 * Clone constructor
	 */
	AttributeProperty(AttributeProperty old)
	{

		// The editor is not copied. The clone gets its own editor once setParent is called on it.
		doSetName(old.getName());
		value = old.value;
	}
	
	public String getStringValue()
	{
		return value;
	}
	
	/**
	 * Return attribute string with databinding loads filtered out.
	 * 
	 * @return string value with binding filtered out
	 */
	public String getFilteredStringValue()
	{
		// The filtered value is computed lazily, the first time it is asked for after each change
		// to the value.
		if(filteredValue == null)
			filteredValue = MXMLItem.PropertyValueFilter.filter(value, this); 
		return filteredValue;
	}	
	
	public void setValue(String value) throws ModelEditException
	{		
		beginEdit();
		try
		{
			changing(3);
			doSetValue(value);
			updateText();
			doSanityCheck();
			changed(3);
		}
		finally
		{
			endEdit();
		}
	}

	/**
	 * Implementation of setValue which doesn't call sanityCheck.
	 */
	void doSetValue(String aValue)
	{
		
		value = aValue;
		filteredValue = null;
		
		MXMLModel model = getMXMLModel();
		Tag parent = (Tag)getParent();
		// The parent is notified only when this item is attached to both a model and a parent tag.
		if( model != null && parent != null)
		{
			parent.updated(getContext()); 
		}
	}

	public String toShortString()
	{
		return new StringBuffer("Property ").append(getName().getName()).append(" of ").append(getParent().toShortString()).toString();	
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.IProperty#getValue()
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * @see IMXMLItem#remove()
	 */
	public void remove() throws ModelEditException
	{
		beginEdit();
		try
		{		
			changing(2);
			doRemove();
			removeText();
			doSanityCheck();
			changed(2);
		}
		finally
		{
			endEdit();
		}
	}

	void doRemove()
	{
		((Tag)getParent()).doRemoveAttribute(this);		
	}

	void disconnect()
	{
		((Tag)getParent()).disconnectAttribute(this);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.MXMLItem#insertText(java.lang.String, int)
	 */
	void insertText(String text, int insertPosition)
	{
		// Whatever text is passed in is ignored and the text is always rebuilt from the value. If
		// the text is non-null, the old attribute text is removed first.
		if(text != null)
			removeText();
		updateText();
	}
	
	/**
	 * Create the XML text for this attribute.
	 * <p>
	 * NB Does not update the editor, so will work prior to being added to the parent.
	 * @return xml instance defining this attribute
	 */
	public String toXML()
	{
		return new StringBuffer(String.valueOf(getName().getName())).append("=\"").append(MXMLModelPlugin.xmlEscape(getStringValue())).append("\"").toString(); 
	}
	
	/*
	 * @see MXMLItem#getTextLines(String)
	 */
	String getTextLines(String documentText)
	{		
		// The leading whitespace pattern makes the returned text include the whitespace that
		// separates this attribute from what comes before it.
		String prefix = "\\s*";
		return getText(prefix, documentText);
	}
	
	/**
	 * Get a RegEx pattern matching this property's text in the parent tag.
	 */
	private Pattern getPattern(String prefix)	{
		 
		return Tag.AttributeEditor.getPattern(prefix, getName().getName());
	}
	
	/**
	 * Return the text for this item.
	 * 
	 * @param prefix Pattern matched at the start of the returned text, so may be used to capture 
	 * preceding WS required for correct formatting.
	 * @param documentText String which the parent item's text is taken from.
	 * 
	 * @return String text of this property, or <code>null</code> if the property can't be found in the parent's text.
	 */
	private String getText(String prefix, String documentText)
	{
		String parentText = ((MXMLItem)getParent()).getTextLines(documentText);
		Matcher matcher = getPattern(prefix).matcher(parentText);
		if(matcher.find())
			return matcher.group();
		return null;
	}
	
	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.MXMLItem#updateText()
	 */
	void updateText()
	{
		editor.updateText(getStringValue());
	}

	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.MXMLItem#removeText()
	 */	 
	void removeText()
	{
		editor.removeText();
	}
	
	/**
	 * @return offset
	 */
	int doGetOffset()
	{
		String parentText = ((MXMLItem)getParent()).getText();
		Matcher matcher = getPattern(IMXMLConstants.emptyString).matcher(parentText);
		if(matcher.find())
			return matcher.start() + ((MXMLItem)getParent()).doGetOffset();
		else
			// failed.
			assert false;
		return -1;
	}
	
	int doGetLength()
	{
		return getText(IMXMLConstants.emptyString, getModel().getTextProvider().getText()).length();
	}
	
	void setParent(IMXMLItem parent)
	{
		super.setParent(parent);
		editor = new Tag.AttributeEditor((Tag)parent, getName().getName());
	}

	public boolean hasChild(IMXMLItem item)
	{
		return false;
	}
	
	public IMXMLItem findDescendent(String id)
	{
		return null;
	}

	
	/**
	 * @return boolean, true
	 */
	public boolean isAttribute()
	{
		return true;
	}
	
	/**
	 * Creates correct XMLName for this FX attribute with same namespace as parent item.
	 * @return XMLName, the XML name of an FX attribute with same namespace as parent item
	 * with namespace matching the parent. 
	 */
	XMLName getCorrectlyQualifiedName()
	{
		if(getParent() == null)
			return getName();
		
		return new XMLName(getParent().getName().getXmlNamespace(), getName().getName());	
	}

	/**
	 * @see ICloneableMXMLItem#cloneAsProperty(IComponentInstance, String)
	 */
	public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName) throws ModelEditException
	{
		throw new UnsupportedOperationException("Can't clone an attribute property as a child of another property");
	}

	/**
	 * @see ICloneableMXMLItem#cloneAsChild(IMXMLItem)
	 */
	public IMXMLItem cloneAsChild(IMXMLItem target) throws ModelEditException
	{
		if (!(target instanceof Tag))
			throw new UnsupportedOperationException("Can't clone an attribute property as a child of a non-tag item");
		((Tag)target).setAttribute(getName().getName(), getStringValue());
		return ((Tag)target).getAttribute(getName().getName());
	}
}
