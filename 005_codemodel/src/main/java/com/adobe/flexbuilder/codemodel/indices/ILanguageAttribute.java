package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;

/**
 * An attribute the MXML language itself defines (id, includeIn, excludeFrom, ...) rather than
 * the component's class.
 */
public interface ILanguageAttribute extends ITagAttribute
{
	/**
	 * @return the MXML version that defines the attribute
	 */
	public MXMLVersion getVersion();
}
