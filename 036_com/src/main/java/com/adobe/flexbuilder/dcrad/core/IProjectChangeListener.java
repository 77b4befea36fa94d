package com.adobe.flexbuilder.dcrad.core;

/**
 * This interface is implemented by all those classes that want to listen to
 * changes in the DCRAD project.
 */
public interface IProjectChangeListener
{
    /**
     * Indicates that the DCRAD project has changed.
     */
    void projectChanged();
}
