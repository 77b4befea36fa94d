package com.adobe.flexbuilder.codemodel.tree;

/**
 * A switch statement; its body holds the case branches.
 */
public interface ISwitchNode extends IConditionalNode
{
}
