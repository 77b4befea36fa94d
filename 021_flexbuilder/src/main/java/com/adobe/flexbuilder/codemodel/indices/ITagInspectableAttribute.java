/*
 * Tag attribute that pairs an IVariable with an IMetaAttribute, each returned by its own getter.
 */
package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;

public interface ITagInspectableAttribute extends ITagAttribute
{
	public abstract IVariable getInspectable();
	public abstract IMetaAttribute getMetaAttribute();
}
