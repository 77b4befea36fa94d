/*
 * Hands out the code model's managers and helpers through static methods. Most getters simply
 * forward to CMFactoryInternal. The design, metadata and component category managers are instead
 * looked up in the OSGi service registry through the CMCoreActivator bundle context, and each is
 * kept in a static field once found. getLockObject and hasLockObject expose the shared monitor
 * from CMFactoryInternal, and getResourceFromAbsolutePath maps a file-system path to a workspace
 * resource using the project manager and the workspace root. The registry lookups go through the
 * bundle context, so they need the bundle to be started.
 */
package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.CMCoreActivator;
import com.adobe.flexbuilder.codemodel.components.IComponentCategoryManager;
import com.adobe.flexbuilder.codemodel.components.IDesignManager;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexbuilder.codemodel.internal.common.IImportTargetFactory;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataManager;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageManager;
import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;
import com.adobe.flexbuilder.codemodel.project.IEclipseProjectManager;
import com.adobe.flexbuilder.codemodel.project.IEclipseRegistrar;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.ServiceReference;

/**
 * This is the public access point to the code model managers.
 */
public class CMFactory
{

    // ------------------------------------------------------------------------
    //
    // Private members
    //
    // ------------------------------------------------------------------------

    private static IDesignManager fDesignManager = null;
    /**
     * These caches start null and are filled only when a registry lookup finds a service. While
     * nothing is registered, each call looks again; once set, a manager is returned for the rest
     * of the session without further lookups.
     */
    private static IMetadataManager fMetadataManager = null;
    private static IComponentCategoryManager fComponentManager = null;

    // ------------------------------------------------------------------------
    //
    // Public static methods
    //
    // ------------------------------------------------------------------------

    /**
     * Gets the project manager in this session.
     * 
     * @return project manager
     */
    public static synchronized IEclipseProjectManager getManager()
    {
        // Narrows the internal manager to the Eclipse-specific interface; if the internal manager
        // did not implement it, this cast would throw ClassCastException.
        return (IEclipseProjectManager) CMFactoryInternal.getManager();
    }

    public static Object getLockObject()
    {
        // The returned object serves as a monitor, as hasLockObject shows; it is a different lock
        // from the CMFactory class lock taken by the synchronized getters.
        return CMFactoryInternal.getLockObject();
    }

    public static final boolean hasLockObject()
    {
        // True only when the current thread is inside a block synchronized on that object, so code
        // that needs the lock can assert it; holding the CMFactory class monitor does not count.
        return Thread.holdsLock(CMFactoryInternal.getLockObject());
    }

    /**
     * @return the ASIdentifierAnalyzer
     */
    public static IASIdentifierAnalyzer getASIdentifierAnalyzer()
    {
        return CMFactoryInternal.getASIdentifierAnalyzer();
    }

    /**
     * @return the ImportFactory
     */
    public static IImportTargetFactory getImportTargetFactory()
    {
        return CMFactoryInternal.getImportTargetFactory();
    }

    /**
     * @return the CodeChangeProxy
     */
    public static ICodeChangeProxy getCodeChangeProxy()
    {
        return CMFactoryInternal.getCodeChangeProxy();
    }

    /**
     * @return the SwcManager for the session
     */
    public static synchronized ISwcManager getSwcManager()
    {
        return CMFactoryInternal.getSwcManager();
    }

    /**
     * @return the ComponentManager for the session
     */
    public static synchronized IComponentCategoryManager getComponentCategoryManager()
    {
        // Runs under the class monitor, so concurrent first calls do the lookup one at a time, and
        // the later caller sees the cached value.
        if (fComponentManager == null)
        {
            // check if there is a component category manager
            ServiceReference ref = CMCoreActivator.getBundle().getBundleContext().getServiceReference(
                    IComponentCategoryManager.class.getName());
            if (ref != null)
            {
                // getService can still return null, for example if the service was unregistered
                // between the two calls, and the field then stays null.
                fComponentManager = (IComponentCategoryManager) CMCoreActivator.getBundle().getBundleContext()
                        .getService(ref);
            }
        }
        return fComponentManager;
    }

    /**
     * @return the MetadataManager for the session
     */
    public static synchronized IMetadataManager getMetadataManager()
    {
        // Same lazy lookup as the component category manager, keyed by the IMetadataManager
        // interface name.
        if (fMetadataManager == null)
        {
            // check if there is a metadata manager
            ServiceReference ref = CMCoreActivator.getBundle().getBundleContext().getServiceReference(
                    IMetadataManager.class.getName());
            if (ref != null)
            {
                fMetadataManager = (IMetadataManager) CMCoreActivator.getBundle().getBundleContext()
                        .getService(ref);
            }
        }
        return fMetadataManager;
    }

    /**
     * @return the DesignManager for the session
     */
    public static synchronized IDesignManager getDesignManager()
    {
        if (fDesignManager == null)
        {
            // check if there is a design manager
            ServiceReference ref = CMCoreActivator.getBundle().getBundleContext().getServiceReference(
                    IDesignManager.class.getName());
            if (ref != null)
            {
                fDesignManager = (IDesignManager) CMCoreActivator.getBundle().getBundleContext()
                        .getService(ref);
            }
        }
        return fDesignManager;
    }

    /**
     * @return the MXMLLanguageManager
     */
    public static IMXMLLanguageManager getMXMLLanguageManager()
    {
        return CMFactoryInternal.getMXMLLanguageManager();
    }

    /**
     * @return the IEclipseRegistrar for the session
     */
    public static synchronized IEclipseRegistrar getRegistrar()
    {
        return (IEclipseRegistrar) CMFactoryInternal.getRegistrar();
    }

    /**
     * @param absolutePath
     * @return the IResource matching the absolute path
     */
    public static IResource getResourceFromAbsolutePath(String absolutePath)
    {
        if (absolutePath == null)
        {
            return null;
        }
        // Find out what project the file belongs to:
        IPath src = new Path(absolutePath);
        // Paths outside any code model project yield null here even when the workspace could
        // resolve them.
        IProject prj = getManager().getProjectForFile(src);
        if (prj != null)
        {
            // One location can map to several workspace files, for instance through linked
            // folders, and an empty array comes back when none do; the loop returns the first
            // whose full path resolves.
            IFile[] filesForSrc = ResourcesPlugin.getWorkspace().getRoot().
                    findFilesForLocation(src);
            for (int i = 0; i < filesForSrc.length; i++)
            {
                IPath fp = filesForSrc[i].getFullPath();
                if (fp != null)
                {
                    // findMember gives null for a path with no existing resource, so such files
                    // are skipped rather than returned.
                    IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(fp);
                    if (member != null)
                    {
                        return member;
                    }
                }
            }
        }
        return null;
    }
}
