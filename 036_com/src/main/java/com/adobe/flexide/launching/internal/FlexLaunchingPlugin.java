/*
 * Runs the launching plug-in's lifecycle and its workspace listener. On start it records itself as
 * the shared instance, reads three boolean options from the bundle's properties, and registers ANE
 * platform handlers contributed through the extension registry. It then subscribes to post-change
 * workspace events so that removing or moving a project schedules a cleanup job. On stop the
 * listener is removed, and the shared instance is cleared even if that removal throws. The static
 * helpers wrap a message and an exception into an error status for reporting failures.
 */
package com.adobe.flexide.launching.internal;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.LaunchCleanupJob;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

/**
 * Plugin class for Flex Launching.
 */
public class FlexLaunchingPlugin extends Plugin implements IResourceChangeListener
{
	/** Plugin ID. */
	public static final String PLUGIN_ID = "com.adobe.flexide.launching";
	
	/** Global debug flag. */
	public static boolean DEBUG = false;
	
	/** The single instance of this plugin. */
    private static FlexLaunchingPlugin plugin;

    /** The long_timeouts flag. */
    private boolean m_longTimeouts;
    
    /** The show messages flag. */
    private boolean m_showMessages;

    /** 
     * Constructor.
     */
    public FlexLaunchingPlugin()
	{
		super();
	}

	/* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception 
    {
    	super.start(context);
    	
    	// Assigned before the options are read and the listener is registered, so code reached
    	// from those steps gets this instance from getDefault rather than null.
    	plugin = this;
    	
    	initializeOptions();
    	
    	// Runs once per start and adds each handler to the shared ANEPackageHandler.
    	registerPlatformsANEHandlers();
    	
    	// create the projectListener
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
    	try
    	{
    		// remove the projectListener
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    	}
    	finally
    	{
    		// Inside finally so the shared instance is cleared and the superclass is stopped even
    		// when removing the listener fails.
    		plugin = null;
    		
    		super.stop(context);
    	}
    }
    
    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static FlexLaunchingPlugin getDefault()
    {
        // Null before start has run and after stop.
        return plugin;
    }
	
    /**
     * Loads plug-in options.
     */
    private void initializeOptions()
    {
    	PluginProperties props = new PluginProperties(getBundle());
    	String pluginIdentifier = getBundle().getSymbolicName();
	
    	// Each option defaults to false when the bundle properties do not set it. DEBUG is static,
    	// so every start overwrites it for the whole class.
    	DEBUG = props.getBooleanOption(pluginIdentifier + "/debug",false);
    	m_longTimeouts = props.getBooleanOption(pluginIdentifier + "/long_timeouts",false);
    	m_showMessages = props.getBooleanOption(pluginIdentifier + "/show_messages",false);
    }
    
    /**
     * Returns the global long_timeouts option value.
     * @return The current value of the option.
     */
    public boolean getLongTimeouts()
    {
    	return m_longTimeouts;
    }
    
    /**
     * Returns the global show_messages option value.
     * @return The current value of the option.
     */
    public boolean getShowMessages()
    {
    	return m_showMessages;
    }
    
    /**
     * Creates a new IStatus error.
     */
    public static IStatus createStatusError(String message, Throwable e)
    {
    	// Message fallback order is the given message, then the exception's localized message,
    	// then an empty string. When message is null, e must be non-null.
    	if (message==null)
    	{
    		message = e.getLocalizedMessage();
    		if (message==null)
    			message = "";
    	}
							
    	// ERROR is used both as the severity and as the status code.
    	return new Status(Status.ERROR,PLUGIN_ID,Status.ERROR,message,e);
    }

    /**
     * Throws a new core exception.
     */
    public static void throwCoreException(String message, Throwable e) throws CoreException
    {
    	throw new CoreException(createStatusError(message,e));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event) 
    {
    	assert(event.getType() == IResourceChangeEvent.POST_CHANGE);
    	
    	IResourceDelta delta = event.getDelta();
    	
    	int kind = delta.getKind();
    	// Only CHANGED or REMOVED root deltas are walked. Any other kind of delta is ignored
    	// without visiting.
    	if ((kind == IResourceDelta.CHANGED) || (kind == IResourceDelta.REMOVED))
    	{
    		try
    		{
        		delta.accept(new IResourceDeltaVisitor() 
        		{
    				public boolean visit(IResourceDelta delta) 
    				{
    					IResource resource = delta.getResource();
    					int type = resource.getType();
    					switch (type)
    					{
        					// Returning true at the workspace root lets the visitor descend to the
        					// project deltas.
        					case IResource.ROOT:
        						return true;
        					case IResource.PROJECT:
        						int kind = delta.getKind();
        						if (kind == IResourceDelta.REMOVED)
        				    	{
        							String oldProjectName,newProjectName = null;
        							
        				    		oldProjectName = resource.getName();
        				    		// A renamed or moved project arrives as REMOVED with the
        				    		// MOVED_TO flag. For example, renaming project A to B gives
        				    		// old name A and new name B, while a plain deletion leaves the
        				    		// new name null.
        				    		if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
        				    			newProjectName = delta.getMovedToPath().lastSegment();
        				    		// An empty or missing old name schedules no job.
        				    		if ((oldProjectName != null) && (oldProjectName.length() > 0))
        				    		{
        				    			Job job = new LaunchCleanupJob(oldProjectName,newProjectName);
        				    			job.schedule();
        				    		}
        						}
        				    	// Returning false keeps the visitor from descending below
        				    	// projects, so folders and files are never visited.
        				    	return false;
        					default:
        						return false; 
        				}
    				}
    			});
    			
    		}
    		catch (CoreException e)
    		{
    			// A failure while walking the delta is logged and not rethrown, so the listener
    			// always returns normally.
    			GlobalLog.log(null,e);
    		}
    	}
    }
    
    /**
     * Register ANE Platform Handlers.
     */
    private synchronized void registerPlatformsANEHandlers()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();       
        IConfigurationElement[] extensionArray = registry.getConfigurationElementsFor("com.adobe.flexide.launching.aneplatformhandler"); //$NON-NLS-1$            
        for (int i = 0; i < extensionArray.length; i++) 
        {
            // Only elements named aneplatformhandler are used; other elements of the extension
            // point are ignored.
            if (extensionArray[i].getName().equals("aneplatformhandler")) //$NON-NLS-1$
            {               
                try
                {
                	Object provider = extensionArray[i].createExecutableExtension("class"); //$NON-NLS-1$                	
                	// Contributed classes that do not implement IANEPackageHandler are skipped
                	// without logging.
                	if (provider != null && provider instanceof IANEPackageHandler) 
                	{
                		String platformID = extensionArray[i].getAttribute("platformID"); //$NON-NLS-1$                		
                		ANEPackageHandler.getHandler().addPlatformANEHandler(platformID,((IANEPackageHandler)provider));
                	}
                }
                catch (CoreException e)
                {
                	// A failure in one contribution is logged, and the loop goes on registering
                	// the remaining ones.
                	GlobalLog.log("Couldn't register packaging Extensions",e); //$NON-NLS-1$
                }
            }
        }
    }
}
