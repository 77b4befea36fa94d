/*
 * Wraps a metadata attribute as a tag attribute named by the metadata's name value. It has no
 * default values and is not marked as ActionScript, and the metadata stays reachable through
 * getMetaAttribute.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public class TagEffectAttribute extends TagAttribute
{
	/**
	 * @param effectAttribute attribute of effect meta-data
	 */
	public TagEffectAttribute(IMetaAttribute effectAttribute)
	{
		// A metadata attribute without a name value gives an empty attribute name.
		super(effectAttribute.getDefaultValue("name",""), new String[0],false);
		fMetaAttribute = effectAttribute;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute#getMetaAttribute()
	 */
	public IMetaAttribute getMetaAttribute()
	{
		return fMetaAttribute;
	}

   	//----------------------------------
    //  Properties
    //----------------------------------   
	private IMetaAttribute fMetaAttribute;
}
