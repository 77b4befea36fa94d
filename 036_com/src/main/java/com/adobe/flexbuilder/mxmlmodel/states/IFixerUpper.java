package com.adobe.flexbuilder.mxmlmodel.states;

/**
 * Returned by beforeEdit. after() applies the queued fixes; NullFixerUpper does nothing.
 */
public interface IFixerUpper
{
    /**
     * Must be called after the base model change.
     */
    void after();
}
