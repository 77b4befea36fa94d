package com.adobe.flexbuilder.codemodel.definitions.metadata;

/**
 * A [DefaultProperty] tag.
 */
public interface IDefaultPropertyTag extends IMetaTag
{
	/**
	 * @return the name of the default property
	 */
	public String getPropertyName();
}
