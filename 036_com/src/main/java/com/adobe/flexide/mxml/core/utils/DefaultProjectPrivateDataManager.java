/*
 * Holds one shared manager instance, created when the class loads and returned by getInstance; the
 * protected constructor still allows subclasses.
 */
package com.adobe.flexide.mxml.core.utils;

public class DefaultProjectPrivateDataManager extends ProjectPrivateDataManager
{
    private static DefaultProjectPrivateDataManager _instance;
    
    static
    {
        _instance = new DefaultProjectPrivateDataManager();
    }
    
    public static DefaultProjectPrivateDataManager getInstance()
    {
        return _instance; 
    }
    
    protected DefaultProjectPrivateDataManager()
    {
    }
}
