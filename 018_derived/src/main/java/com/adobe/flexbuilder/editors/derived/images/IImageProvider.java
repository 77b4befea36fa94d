package com.adobe.flexbuilder.editors.derived.images;

/**
 * Supplies image locations to the image database, by key. Contributed through the image
 * provider extension points or added to the database directly.
 */
public interface IImageProvider
{
	/**
	 * @return where the image of the given key is, or null if this provider has no such image
	 */
	ImageLocator getLocator(String key);
}
