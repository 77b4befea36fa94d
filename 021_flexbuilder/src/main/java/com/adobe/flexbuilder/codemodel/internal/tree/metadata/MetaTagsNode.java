package com.adobe.flexbuilder.codemodel.internal.tree.metadata;

/**
 * The metadata tags written before a definition ("[Bindable] [Event(...)]"), as read by the
 * parsers of this package: the compiler's tag container, under the name the code model's
 * callers use.
 */
public class MetaTagsNode extends org.apache.flex.compiler.internal.tree.as.metadata.MetaTagsNode
{
	/**
	 * Adds no state or behaviour over the compiler's container; only the type name differs.
	 */
	public MetaTagsNode()
	{
		super();
	}
}
