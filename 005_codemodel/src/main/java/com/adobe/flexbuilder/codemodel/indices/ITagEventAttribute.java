package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flash.compiler.definitions.IEventDefinition;

/**
 * Tag attribute backed by an event definition.
 */
public interface ITagEventAttribute extends ITagAttribute {
	IEventDefinition getEventTag();
}
