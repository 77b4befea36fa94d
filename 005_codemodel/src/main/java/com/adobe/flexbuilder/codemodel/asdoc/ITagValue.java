package com.adobe.flexbuilder.codemodel.asdoc;

/**
 * Defines methods used for handling arbitrary tag values (e.g. <code>@testTag testValue</code>).
 */
public interface ITagValue
{
	/**
	 * Reports whether this tag has any value text.
	 */
	boolean hasValue();
	
	String getValue();
}
