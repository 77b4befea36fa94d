/*
 * A tag attribute backed by an effect definition, returned by getEffectTag.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IEffectDefinition;

public interface ITagEffectAttribute extends ITagAttribute {
	IEffectDefinition getEffectTag();
}
