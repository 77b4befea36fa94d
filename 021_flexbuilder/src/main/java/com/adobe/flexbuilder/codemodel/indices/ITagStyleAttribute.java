/*
 * Tag attribute type extended with a getter for an IMetaAttribute.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public interface ITagStyleAttribute extends ITagAttribute
{
	public abstract IMetaAttribute getMetaAttribute();
}
