package com.adobe.flexbuilder.DCDService.core.persistence;

import org.eclipse.core.resources.IFile;

/**
 * Callbacks that run on the writing thread during each fml save.
 */
public interface IDataServicePersistenceListener
{
    /** 
     * Notifies that a fml file has been created
     * @param file The fml file that was created
     */
    public void notifyFMLCreation(IFile file);

    /**
     * Notifies that we have written to the file
     * @param file
     */
    public void notifyFMLWrite(IFile file);
}
