/*
 * Describes one tag: its XML name, its attributes, the class it maps to, its child tags, and
 * whether it is a builtin.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;

public interface ITagInformation extends ITagAdapter {
	XMLName getName();
	ITagAttribute[] getTagAttributes();
	ITagAttribute[] getTagAttributes(boolean includeStyles);
	ITagAttribute getTagAttribute(String attribute);
	/**
	 * The two flags select whether style and event attributes are included in the lookup.
	 */
	ITagAttribute getTagAttribute(String attribute, boolean includeStyles, boolean includeEvents);
	IClassDefinition getClassForTag();
	ITagAdapter[] getChildTags();
	boolean isActionScriptBuiltin();
	boolean isFlexBuiltin();
}
