/*
 * Listener contract with two callbacks, each given a DesignModelEvent about the design model.
 */
package com.adobe.flexbuilder.designmodel;

public interface IDesignModelListener
{

    void modelAboutToBeChanged(DesignModelEvent event);
    void modelChanged(DesignModelEvent event);

}
