/*
 * Wraps an effect definition as a tag attribute named by the effect's base name, with an empty
 * array of default values. getEffectTag returns the wrapped definition.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IEffectDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;

/**
 * {@link ITagEffectAttribute} implementation.
 */
public class TagEffectAttribute extends TagAttribute implements ITagEffectAttribute
{
    /**
	 * Constructor.
	 */
	public TagEffectAttribute(IEffectDefinition effectAttribute)
	{
		// An empty array, not null, means callers of getDefaultValues get zero values.
		super(effectAttribute.getBaseName(), new String[0]);
	    fEffectTag = effectAttribute;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute#getEffectTag()
	 */
	public IEffectDefinition getEffectTag()
	{
		return fEffectTag;
	}

	/** The <code>IEffectDefinition</code> for the attribute. Never <code>null</code>. */
	private IEffectDefinition fEffectTag;
}
