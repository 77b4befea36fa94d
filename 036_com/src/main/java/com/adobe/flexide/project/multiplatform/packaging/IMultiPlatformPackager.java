/*
 * Adds a debug mode and a debug host, each with a setter and a getter, to the packager contract.
 */
package com.adobe.flexide.project.multiplatform.packaging;

import com.adobe.flexbuilder.project.air.export.IPackager;

public interface IMultiPlatformPackager extends IPackager
{
    public void setDebug( boolean isDebug );
    public boolean isDebug();
    
    public void setDebugHost(String host);
    public String getDebugHost();
}
