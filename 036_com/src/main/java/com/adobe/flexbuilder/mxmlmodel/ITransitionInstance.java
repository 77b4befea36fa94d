package com.adobe.flexbuilder.mxmlmodel;

/**
 * Transitions generate ITransitionInstance items. In addition, the methods
 * are delegated to it. ITransition is delegated to its associated component
 * instance.
 */
public interface ITransitionInstance extends IComponentInstance, ITransition
{

}
