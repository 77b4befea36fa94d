package com.adobe.flexbuilder.exportimport.releaseversion;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * This is a passive interface for things which are used by IAIRExportContext objects
 * 
 */
public interface IAIRExportContext
{
    IFile getApplication() throws CoreException;

    String getApplicationName(IFile app);

    /**
     * May return null; AIRExportSettings checks for null before deriving SWF and META-INF handles.
     */
    IContainer getBuildOutputContainer();
}
