/*
 * Keeps a debug flag and a debug host for a packager, and each getter returns exactly what its
 * setter last stored; the packaging work itself comes from the inherited base class.
 */
package com.adobe.flexide.project.multiplatform.packaging;

import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;

public abstract class AbstractMultiPlatformPackager extends AbstractFilePackager implements IMultiPlatformPackager
{
    private boolean isDebug;
    /**
     * Stays null until setDebugHost is called, and isDebug starts false.
     */
    private String debugHost;

    public AbstractMultiPlatformPackager()
    {
        super();
    }

    public void setDebug(boolean debug)
    {
        isDebug = debug;
    }
    
    public boolean isDebug()
    {
        return isDebug;
    }

    public String getDebugHost()
    {
        return debugHost;
    }

    public void setDebugHost(String debugHost)
    {
        this.debugHost = debugHost;
    }

}
