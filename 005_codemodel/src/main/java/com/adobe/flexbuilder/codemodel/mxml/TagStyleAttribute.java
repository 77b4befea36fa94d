/*
 * Wraps a style definition as a tag attribute named by the style's base name. getDefaultValues
 * takes the style's enumeration, and supplies "true" and "false" when a Boolean style lists none.
 * isTypedStyle reports whether the style's type is Class, Object or a dotted qualified name.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;

/**
 * {@link ITagStyleAttribute} implementation.
 */

public class TagStyleAttribute extends TagAttribute implements ITagStyleAttribute
{
	// ---------------------------------------------------------------------
	//
	// Constructor(s)
	//
	// ---------------------------------------------------------------------

	/**
	 * Constructor.
	 */
	
	public TagStyleAttribute(IStyleDefinition styleAttribute)
	{
		// getDefaultValues is overridden below, so the null passed here is not what callers of
		// that method receive.
		super(styleAttribute.getBaseName(), null);
		
		fStyleTag = styleAttribute;
	}
	
	// ---------------------------------------------------------------------
	//
	// Methods (public)
	//
	// ---------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagAttribute#getDefaultValues()
	 */
	
	public String[] getDefaultValues()
	{
		String[] allowedValues = fStyleTag.getEnumeration();
		
		// For example, a Boolean style with an empty enumeration gets {"true", "false"}, while a
		// String style with an empty enumeration returns the empty array unchanged.
		if (allowedValues.length == 0 && ("Boolean".equals(fStyleTag.getTypeAsDisplayString())))
		{
			allowedValues = new String[] { "true", "false" };
		}
		
		return allowedValues;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute#getStyleTag()
	 */
	
	public IStyleDefinition getStyleTag()
	{
		return fStyleTag;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute#isTypedStyle()
	 */
	
	public boolean isTypedStyle()
	{
		// A missing definition counts as an untyped style.
		if(fStyleTag == null)
		{
			return false;
		}
	
		String typeName = fStyleTag.getTypeAsDisplayString();
	
		// The test needs a dot after the first character, so "a.b.Foo" is typed, "Number" is not,
		// and ".Foo" is not.
		if((typeName != null) && ((typeName.compareTo("Class") == 0) || (typeName.compareTo("Object") == 0) || (typeName.indexOf('.') > 0)))
		{
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------------
	//
	// Variables
	//
	// ---------------------------------------------------------------------
	
	/** The <code>IStyleDefinition</code> for the style attribute. Never <code>null.</code> */
	private IStyleDefinition fStyleTag;
}
