package com.adobe.flexbuilder.codemodel.definitions.metadata;

/**
 * The metadata tags attached to one definition.
 */
public interface IMetaTags extends com.adobe.flexbuilder.codemodel.tree.IASNode
{
	/**
	 * @return the first tag with the given name, or null
	 */
	public IMetaTag getTagByName(String name);

	/**
	 * @return every tag with the given name, in source order
	 */
	public IMetaTag[] getTagsByName(String name);

	/**
	 * @return true if a tag with the given name is attached
	 */
	public boolean hasTagByName(String name);

	/**
	 * @return every tag, in source order
	 */
	public IMetaTag[] getAllTags();
}
