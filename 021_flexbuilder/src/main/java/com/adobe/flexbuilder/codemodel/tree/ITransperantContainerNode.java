package com.adobe.flexbuilder.codemodel.tree;

/**
 * A container whose children belong to the scope around it, as the contents of an included file.
 */
public interface ITransperantContainerNode extends IContainerNode
{
}
