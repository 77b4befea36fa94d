package com.adobe.flexbuilder.codemodel.definitions.metadata;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IType;

/**
 * A metadata tag that names a type, as the "type" of [Event] or [Style].
 */
public interface ITypedTag extends IMetaTag
{
	/**
	 * @return the type name as written in the tag
	 */
	public String getTypeName();

	/**
	 * @return the type, or null if it cannot be resolved
	 */
	public IType resolveType(ASDefinitionCache cache);
}
