package com.adobe.flexbuilder.designmodel.cssmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.cssutils.css.Descriptor;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStylePropertyPrivate;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.ParameterPair;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.designmodel.StyleProperty;
import com.adobe.flexbuilder.designmodel.StyleRule;

import java.util.List;

/**
 * <p>Class that provides access to a "property" item in the CSS
 * <tt>MXMLDocument</tt> model.
 *
 */
public class CSSStyleProperty extends CSSItem implements IStylePropertyPrivate {

	//---------------------------------
	// Instance fields
	//---------------------------------
	
	private StyleProperty styleProperty;
	
    /**
     * Checks to make sure various model parts are consistent with one another
     * and throws an AssertionError if not
     */
	public boolean sanityCheck()
	{
        // The superclass is checked before the parent cast is asserted.
        if ( !super.sanityCheck() )
            return false;
		// A property must always be a child of a rule, never of the root.
		assert parent instanceof CSSStyleRule;
		assert styleProperty.sanityCheck(this);
		return true;
	}
	
	//---------------------------------
	// Public methods
	//---------------------------------
	public boolean overlaps( Range range )
	{
		return styleProperty.overlaps( range );
	}
	
	public void setup(Descriptor descriptor, IDesignItem parentDesignItem, StyleRule parentStyleRule)
	{
		// A fresh StyleProperty is built for each parse; reSetup keeps the existing one and only
		// changes the parent.
		styleProperty = new StyleProperty(descriptor,this,parentStyleRule);

		setParent(parentDesignItem);
	}
	
	public void reSetup(IDesignItem parentDesignItem) {
		setParent(parentDesignItem);
	}
	
	public StyleProperty getStyleProperty() {
		
		return styleProperty;
	}
	
	public void setStyleProperty(StyleProperty property) {
		
		styleProperty = property;
	}	

	//---------------------------------
	// IStylePropertyPrivate methods
	//---------------------------------
	
	public String getRawValue()
	{
		return styleProperty.getRawValue();
	}

	public String getRawName()
	{
		return styleProperty.getRawName();
	}

	public String getValueType()
	{
		return styleProperty.getValueType();
	}
	
	public boolean isFunctionCall()
	{
		return styleProperty.isFunctionCall();
	}
	
	public List<String> getFunctionParameters()
	{
		return styleProperty.getFunctionParameters();
	}
	
	public List<ParameterPair> getFunctionParameterPairs()
	{
		return styleProperty.getFunctionParameterPairs();
	}
	
	public String getFunctionName()
	{
		return styleProperty.getFunctionName();
	}
	
	public String getStringValue()
	{
		return styleProperty.getStringValue();
	}

	public Object getValue()
	{
		return styleProperty.getValue();
	}

	public String getFilteredStringValue()
	{
		return styleProperty.getFilteredStringValue();
	}

	public String getOutlinerStringValue()
	{
		return styleProperty.getOutlinerStringValue();
	}
	
	//---------------------------------
	// IStyleProperty
	//---------------------------------

	public XMLName getName()
	{
		return styleProperty.getName();
	}
	
	public String toShortString()
	{
		return styleProperty.toShortString();
	}

	public String toString()
	{
		// The outline shows the same short form used for debugging.
		return styleProperty.toShortString();
	}

	//---------------------------------
	// IDesignItem
	//---------------------------------
	
	public boolean hasChildren() {
		
		return styleProperty.hasChildren();
	}
	
	public void remove() throws ModelEditException {
		
		beginEdit();
		
		try
		{
			styleProperty.remove();
		}
		finally
		{
			endEdit();
		}
		
		// Unlike CSSRoot, the check here runs only when remove succeeds, since an exception skips
		// it.
		assert getCSSModel().sanityCheck();
	}
	
	//---------------------------------
	// Offset and length
	//---------------------------------

	/**
	 * @return The offset of this object in the parent files text.
	 */
	public int doGetOffset() {
		
		return styleProperty.getOffset();
	}
	
	/**
	 * Returns the number of chars that this item takes up in the 
	 * underlying text.
	 * 
	 * @return the number of chars that this item takes up in the 
	 * underlying text
	 */
	public int getLength() {
		
		return styleProperty.getLength();
	}
}
