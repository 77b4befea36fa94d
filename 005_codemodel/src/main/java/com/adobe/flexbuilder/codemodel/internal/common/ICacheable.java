package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.utils.ISerializable;

import java.io.File;

/**
 * Interface which inidicates that a class should be 
 * cacheable.
 */
public interface ICacheable extends ISerializable
{
    /**
     * Returns the filename of the associated cache.
     * 
     * @return cacheFile the file reference
     */
    public File getCacheFile();
    
    /**
     * Returns truth value indicating whether this object is
     * dirty and needs to be externalized.
     *    
     * @return Returns truth value indicating if this object is dirty
     */
    public boolean getIsDirty();
    
    /**
     * Indicates whether this object is dirty.
     * 
     * @param dirty Boolean value indicating if this object is dirty.
     */
    public void setIsDirty(boolean dirty);
    
    /**
     * This interface fixes no unit for the timestamp; it is whatever the implementation stores
     * through setTimestamp.
     */
    public long getTimestamp();
    
    public void setTimestamp(long timestamp);
    
    /**
     * The version is held as a double and named for an adapter version.
     */
    public void setVersion(double anAdapterVersion);
    
    public double getVersion();
    
    public void resetCache();
    
}
