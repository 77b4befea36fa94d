package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.metadata.IInspectableTagNode;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

/**
 * {@link ITagInspectableAttribute} implementation.
 */
public class TagInspectableAttribute extends TagAttribute implements ITagInspectableAttribute
{
	// -------------------------------------------------------------------------
	//
	// Constructor(s)
	//
	// -------------------------------------------------------------------------

	/**
	 * Constructor.
	 */
	public TagInspectableAttribute(IDefinition inspectableDefinition, IInspectableTagNode inspectableNode, IMetaTag inspectableMetaTag)
	{
		// getBaseName() runs before the assert, so a null definition throws NullPointerException
		// first and the assert never fires.
		super(inspectableDefinition.getBaseName(), null);
		
		assert(inspectableDefinition != null): "The 'inspectable' definition can't be null.";
		
		definition = inspectableDefinition;
		inspectableTag = inspectableNode;
		this.inspectableMetaTag = inspectableMetaTag;
	}

	// -------------------------------------------------------------------------
	//
	// Interface ITagInspectableAttribute
	//
	// -------------------------------------------------------------------------

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagAttribute#getDefaultValues()
	 */
	public String[] getDefaultValues()
	{
		String[] allowedValues = new String[] {};
		
		// Priority order: the Inspectable node's allowed values come first, then "true"/"false"
		// for Boolean types, then the metatag's enumeration.
		if (inspectableTag != null)
		{
			allowedValues = inspectableTag.getAllowedValues();
		}
		
		if (allowedValues.length == 0)
		{
			// Boolean attributes get "true" and "false" as their allowed values.
			// getTypeAsDisplayString() gives the capitalised type name "Boolean".

			if (definition.getTypeAsDisplayString().equals("Boolean"))
			{
				allowedValues = new String[]{"true", "false"};
			}
			// Support allowedValues via metatag
			else if (inspectableMetaTag != null)
			{
				String enumeration = inspectableMetaTag.getAttributeValue("enumeration");
				if (enumeration != null)
				{
					// Split on commas only with no trimming, so "a, b" gives "a" and " b".
					allowedValues = enumeration.split(",");
				}
			}
		}
		
		return allowedValues;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute#getInspectable()
	 */
	public IDefinition getInspectable()
	{
		return definition;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute#getInspectableTag()
	 */
	public IInspectableTagNode getInspectableTag()
	{
		return inspectableTag;
	}
	
	/**
	 * @return the Inspectable metadata tag, or null
	 */
	public IMetaTag getMetaTag()
	{
		return inspectableMetaTag;
	}

	// -------------------------------------------------------------------------
	//
	// Members
	//
	// -------------------------------------------------------------------------

	/** The <code>IDefinition</code> for the attribute. Never <code>null</code>. */
	private final IDefinition definition;

	/**
	 * The "Inspectable" tag. May be <code>null</code>.
	 *
	 * For example,
	 *
	 * <pre>
	 * [Inspectable(enumeration="foo,bar,baz")]
	 * </pre>
	 */
	private final IInspectableTagNode inspectableTag;
	/**
	 * The metaTag for this definition. May be <code>null</code>.
	 * [Inspectable(enumeration="foo,bar,baz")]
	 */
	private final IMetaTag inspectableMetaTag;
}
