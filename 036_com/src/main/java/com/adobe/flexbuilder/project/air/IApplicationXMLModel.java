package com.adobe.flexbuilder.project.air;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Read-only view of the fields an application descriptor holds.
 */
public interface IApplicationXMLModel
{
    /** @return the application id from the application descriptor. */
    public String getAppId();

    /** @return the application name from the application descriptor.  This may or may not match the filename. */
    public String getName();

    /** @return the application file name */
    public String getFileName();

    /** @return the application version. */
    public Version getVersionNumber();

    /** @return the publisher id specified in the application xml */
    public String getPublisherId();

    /** @return the paths of the icon files specified in the application descriptor */
    public IPath[] getIconPaths();
}
