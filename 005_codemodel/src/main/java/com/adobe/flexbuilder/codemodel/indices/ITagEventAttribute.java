/*
 * A tag attribute backed by an event definition, returned by getEventTag.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IEventDefinition;

public interface ITagEventAttribute extends ITagAttribute {
	IEventDefinition getEventTag();
}
