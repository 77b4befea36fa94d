/*
 * Wraps a metadata attribute as a tag attribute named by the metadata's name value. It has no
 * default values and is flagged as ActionScript, and the metadata stays reachable through
 * getMetaAttribute.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public class TagEventAttribute extends TagAttribute
{
	/**
	 * Constructor
	 * 
	 * @param eventAttribute attribute of event meta-data
	 */
	public TagEventAttribute(IMetaAttribute eventAttribute)
	{
		// The true flag marks the attribute as ActionScript. A missing name value gives an empty
		// name.
		super(eventAttribute.getDefaultValue("name",""), new String[0], true);
		fMetaAttribute = eventAttribute;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute#getMetaAttribute()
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
