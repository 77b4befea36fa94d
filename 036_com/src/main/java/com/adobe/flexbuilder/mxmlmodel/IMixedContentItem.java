package com.adobe.flexbuilder.mxmlmodel;

/**
 * The selection interface is pretty much responsible for deciding what each item really is. A "strang"
 * is either some String after/before/between tags and indicates the text data of the tag
 * it is created in, or some white space
 * 
 */
public interface IMixedContentItem extends IMXMLItem
{
	/**
	 * A short human-readable description of this text or tag item.
	 */
	public String shortDescription();
}
