package com.adobe.flexbuilder.designmodel;

/**
 * If your listener needs to be called immediately when the data model changes, implement this interface
 * as the semantic. Try to be more general instead (e.g. to checkpoint the design model on every model-change, as opposed to every change).
 */
public interface IImmediateListener
{

}
