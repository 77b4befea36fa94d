/*
 * A tag attribute backed by a style definition, with a typed-style flag.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IStyleDefinition;

public interface ITagStyleAttribute extends ITagAttribute {
	IStyleDefinition getStyleTag();
	boolean isTypedStyle();
}
