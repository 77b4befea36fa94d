/*
 * Tag attribute type that adds a getter for an IMetaAttribute.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public interface ITagEventAttribute extends ITagAttribute
{
	public abstract IMetaAttribute getMetaAttribute();
}
