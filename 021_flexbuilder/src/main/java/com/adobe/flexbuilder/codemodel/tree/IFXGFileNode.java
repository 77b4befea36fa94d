package com.adobe.flexbuilder.codemodel.tree;

/**
 * The node of an FXG graphics file, which defines one class.
 */
public interface IFXGFileNode extends IFileNode
{
}
