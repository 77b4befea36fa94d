package com.adobe.flexbuilder.editorcore.ui.pi;

import org.eclipse.core.resources.IFile;

/**
 * Interface for components participating in a project-wide property value change.
 */
public interface IValueCommitParticipant
{
    /**
     * Determine if this participant should be considered for a project-wide 
     * value change operation for the specified property value.
     * 
     * @param propertyName   The name of the property value to be changed.
     * @return <code>true</code> if participant should be considered for 
     * this property. 
     */
    public boolean doesParticipate(String propertyName);
    
    /**
     * Apply a project-wide change of property values to the specified mxml file.
     * 
     * @param file           The mxml file to be transformed.
     * @param propertyName   The name of the property value to be changed.
     * @param oldValue       The old value of the property to be changed.
     * @param newValue       The new value of the property to be applied.
     */
    public boolean participate(IFile file, String propertyName, String oldValue, String newValue);
}
