package com.adobe.flexbuilder.mxmlmodel;

/**
 * Interface for getting key-value pairs found in
 * [name params] metadata commands 
 * 
 */
public interface IMetadataDescriptor
{
	/**
	 * 
	 * @return the value stored in this metatag corresponding to the key or null
	 */
	public abstract String getValue(String key);
	
	/**
	 * 
	 * @return the value stored in this metatag if there is only one value in the metatag
	 */
	public abstract String getSingleValue();
	
	/**
	 * Returns the meta tag name, e.g. SkinPart if this is metadata for "[SkinPart...]"
	 */
	public abstract String getMetaTagName();

	/**
	 * 
	 * @return the xml representation of this metadata
	 */
	public abstract String toXML();
}
