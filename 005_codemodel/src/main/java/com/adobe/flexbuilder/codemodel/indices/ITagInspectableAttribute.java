package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.metadata.IInspectableTagNode;

/**
 * Tag attribute that comes from Inspectable metadata.
 */
public interface ITagInspectableAttribute extends ITagAttribute {
	/**
	 * May be absent; see getInspectable for the underlying definition.
	 */
	IInspectableTagNode getInspectableTag();
	IMetaTag getMetaTag();
	
	/**
	 * We may not have an inspectable information, this just gives you the data about teh 
	 * actual inspectable.
	 */
	IDefinition getInspectable();
}
