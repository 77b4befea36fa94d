package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Defines methods used for handling tag values with associated links 
 */
public interface ILinkTagValue extends ITagValue
{
	/**
	 * Reports whether a link is attached to this value.
	 */
	boolean hasLink();
	
	String getLink();
}
