/*
 * Extends the tag attribute contract with access to an IMetaAttribute.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

public interface ITagEffectAttribute extends ITagAttribute
{
	public abstract IMetaAttribute getMetaAttribute();
}
