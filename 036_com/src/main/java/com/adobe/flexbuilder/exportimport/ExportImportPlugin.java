/*
 * Acts as the plug-in activator and the shared registry of export release managers, held in static
 * state. start creates the default manager and default UI manager, then reads the
 * exportReleaseManager extension point into two maps keyed by each extension's projectType
 * attribute. The static getters read a project's persistent "type" property, look it up in the
 * matching map and fall back to the default when nothing matches. Before start runs, both maps and
 * both defaults are null, so the getters return null and getDefault is null until start finishes.
 */
package com.adobe.flexbuilder.exportimport;

import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionUIManager;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ExportImportPlugin extends AbstractUIPlugin implements IStartup
{
    // The plug-in ID
    public static final String PLUGIN_ID = "com.adobe.flexbuilder.exportimport"; //$NON-NLS-1$

	// The shared instance
	private static ExportImportPlugin plugin;
    
    // the registered manager extensions, keyed by project type
    private static Map<String, IExportReleaseVersionManager> fExportReleaseManagers;  
    /**
     * Holds UI managers only; an extension may register a manager, a UI manager or both for one
     * project type.
     */
    private static Map<String, IExportReleaseVersionUIManager> fExportReleaseUIManagers;  
    private static IExportReleaseVersionManager defaultExportReleaseManager;
    private static IExportReleaseVersionUIManager defaultExportReleaseUIManager;
	
	/**
     * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception
	{
		// set the defaults for the release version manager. 
        defaultExportReleaseManager = new ExportReleaseVersionManager();
        // The defaults are created before the extensions are read, so the getters always have a
        // fallback once start has run.
        defaultExportReleaseUIManager = new ExportReleaseVersionUIManager();
        // Registration runs before super.start and before the shared instance is assigned, so it
        // must not depend on getDefault.
        registerExportReleaseManagers();
        super.start(context);
		// The shared instance is set last, so getDefault, and with it createErrorStatus, stays
		// null until start completes.
		plugin = this;
	}
    
    /**
     * Register {@code IExportReleaseVersionManager} and
     * {@code IExportReleaseVersionUIManager} extensions.
     */
    private void registerExportReleaseManagers()
    {
        // The maps are rebuilt on each start, dropping any entries from an earlier start.
        fExportReleaseManagers = new HashMap<String, IExportReleaseVersionManager>();
        fExportReleaseUIManagers = new HashMap<String, IExportReleaseVersionUIManager>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configurationElements = 
            registry.getConfigurationElementsFor("com.adobe.flexbuilder.exportimport.exportReleaseManager"); //$NON-NLS-1$
        
        for (int i = 0; i < configurationElements.length; i++)
        {
            // Elements with any other name are ignored.
            if (configurationElements[i].getName().equals
                ("exportRelease")) //$NON-NLS-1$
            {
                try 
                {
                    // projectType may be null; HashMap accepts a null key, and a later element
                    // with the same type replaces an earlier one.
                    String projectType = configurationElements[i].getAttribute
                        ("projectType"); //$NON-NLS-1$

                    // create the executable extension. 
                    if (configurationElements[i].getAttribute("manager") != null) //$NON-NLS-1$
                    {
                        // createExecutableExtension instantiates the class named in the manager
                        // attribute.
                        Object manager = configurationElements[i].createExecutableExtension(
                            "manager"); //$NON-NLS-1$

                        // An object that does not implement the expected interface is skipped
                        // without logging.
                        if (manager != null && manager instanceof IExportReleaseVersionManager)
                        {
                            IExportReleaseVersionManager exportReleaseMgr = (IExportReleaseVersionManager)manager;
                            fExportReleaseManagers.put(projectType, exportReleaseMgr);
                        }
                    }
                    
                    // Because both creations share one try block, a failure creating the manager
                    // also skips the UI manager of the same element.
                    if (configurationElements[i].getAttribute("uimanager") != null) //$NON-NLS-1$
                    {
                        Object uimanager = configurationElements[i].createExecutableExtension
                            ("uimanager"); //$NON-NLS-1$
                    
                        if (uimanager != null && uimanager instanceof IExportReleaseVersionUIManager)
                        {
                            IExportReleaseVersionUIManager exportReleaseUIMgr = (IExportReleaseVersionUIManager)uimanager;
                            fExportReleaseUIManagers.put(projectType, exportReleaseUIMgr);
                        }
                    }
                } 
                catch (CoreException e)
                {
                    // After logging, the loop continues with the next element, so one bad
                    // extension does not stop the others.
                    GlobalLog.log("Failure when loading export release handlers.", e); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * This will return an IExportReleaseVersionManager for the given
     * project type.
     * @param actionScriptProject
     */
    public static IExportReleaseVersionManager 
        getExportReleaseBuildManager(IActionScriptProject actionScriptProject)
    {
        if (fExportReleaseManagers != null)
        {
            try 
            {
                // The project type lives in the persistent property "type" under the qualifier
                // "com.adobe.flexbuilder.project".
                QualifiedName key = new QualifiedName("com.adobe.flexbuilder.project", "type"); //$NON-NLS-1$ //$NON-NLS-2$

                IExportReleaseVersionManager mgr;
                // An unset property gives null, which matches only an extension registered without
                // a projectType.
                String projectType = actionScriptProject.getProject().getPersistentProperty(key);
                mgr = fExportReleaseManagers.get(projectType);
                if (mgr != null)
                    return mgr;
            } 
            catch (CoreException e) 
            {
                // A failure reading the property is printed and then falls through to the default
                // manager.
                e.printStackTrace();
            }
        }
        
        // Reached when no extension matches or the property could not be read; null if start has
        // not run.
        return defaultExportReleaseManager;
    }
    
    /**
     * This will return an IExportReleaseVersionUIManager for the given
     * project type.
     * @param actionScriptProject
     */
    public static IExportReleaseVersionUIManager 
        getExportReleaseBuildUIManager(IActionScriptProject actionScriptProject)
    {
        if (fExportReleaseUIManagers != null)
        {
            try 
            {
                QualifiedName key = new QualifiedName("com.adobe.flexbuilder.project", "type"); //$NON-NLS-1$ //$NON-NLS-2$

                IExportReleaseVersionUIManager uimgr;
                String projectType = actionScriptProject.getProject().getPersistentProperty(key);
                // Same lookup and fallback rules as getExportReleaseBuildManager, but against the
                // UI manager map.
                uimgr = fExportReleaseUIManagers.get(projectType);
                if (uimgr != null)
                    return uimgr;
            } 
            catch (CoreException e) 
            {
                e.printStackTrace();
            }
        }
        
        return defaultExportReleaseUIManager;
    }

	/**
     * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Only the shared instance is cleared; the manager maps and defaults remain in the static
		// fields.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static ExportImportPlugin getDefault()
	{
		return plugin;
	}

	/**
     * Allows us to create image descriptors.
     * @return Image descriptors.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		// Resolves path inside this plug-in's bundle; imageDescriptorFromPlugin returns null if
		// the image cannot be found.
		return imageDescriptorFromPlugin(ExportImportPlugin.PLUGIN_ID, path);
	}
	
    /**
     * Creates an error status for the specified exception.
     * 
     * @param message  the error message
     * @param exception exception
     * @return the status
     */
    public static Status createErrorStatus(String message, Exception exception) 
    {
        // The status carries severity ERROR, code 1 and this bundle's symbolic name, so getDefault
        // must be non-null, which holds only between start and stop.
        return new Status(IStatus.ERROR, getDefault().getBundle().getSymbolicName(), 
            1, message, exception);
    }
    
    /**
     * Creates a Core Exception for the specified exception.
     * 
     * @param message  the error message
     * @param exception exception
     * @return the status
     */
    public static CoreException createCoreException(String message, Exception exception) 
    {
        // Wraps the same error status, letting callers throw it where a CoreException is expected.
        return new CoreException(createErrorStatus(message, exception));
    }

    /** (non-Javadoc)
     * @see IStartup#earlyStartup()
     */
    public void earlyStartup()
    {
    }
}
