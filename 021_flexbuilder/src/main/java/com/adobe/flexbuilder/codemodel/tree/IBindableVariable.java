package com.adobe.flexbuilder.codemodel.tree;

/**
 * A variable marked [Bindable].
 */
public interface IBindableVariable
{
}
