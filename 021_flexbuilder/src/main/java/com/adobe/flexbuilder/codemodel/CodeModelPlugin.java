/*
 * Acts as the Eclipse plugin object for the code model. The constructor records the shared
 * instance and loads an optional resource bundle. start() checks expiry: if not expired, it wipes
 * the plugin's state folder on an initial launch, initializes the resource handlers and index
 * factories, and copies a bundled ActionScript file. In either case it then installs a lock
 * asserter and creates the project manager. stop() closes projects while holding the code-model
 * lock, which is the manager object itself, and then shuts down the SWC, namespace-manifest and
 * project-unit-cache managers.
 */
package com.adobe.flexbuilder.codemodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.indices.ClassInheritanceIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.ClassNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.EventAttributeIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.FunctionNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.IndexLogger;
import com.adobe.flexbuilder.codemodel.internal.indices.InstanceOfIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.InterfaceNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.PackageNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.StyleAttributeIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.TagAttributeIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.TagInformationIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.VariableNameIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.indices.VisibleComponentIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ASFileHandler;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.DirectoryContainerHandler;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.MXMLFileHandler;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.SWCFileHandler;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner.ILockAsserter;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class CodeModelPlugin extends Plugin
{
	/**
	 * Shared instance, set by the constructor and read by getDefault, getResourceString and log;
	 * it stays null until the platform constructs the plugin.
	 */
	private static CodeModelPlugin plugin;
	/**
	 * Null when the bundle cannot be found; getResourceString then hands back the key unchanged.
	 */
	private ResourceBundle resourceBundle;

	public CodeModelPlugin()
	{
		super();
		// Assigned before the bundle load, so getDefault already answers if the lookup below
		// throws.
		plugin = this;
		
		try
		{
			this.resourceBundle = ResourceBundle.getBundle("com.adobe.flexbuilder.codemodel.CodeModelPluginResources");
		}
		catch (MissingResourceException x)
		{
			this.resourceBundle = null;
		}
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start( BundleContext i_Context ) throws Exception
	{
		super.start(i_Context);

		// When expired, all handler and index setup and the resource copy are skipped, but the
		// lock asserter and the manager are still created below.
		if (!ASNBridge.getDefault().isFlexBuilderExpired())
		{
		    if (FlexProjectCore.getDefault().isInitialLaunch())
		    {
		        // The state location is this plugin's own workspace folder; on an initial launch
		        // it is removed recursively, along with everything stored in it.
		        File projectDir = CodeModelPlugin.getDefault().getStateLocation().toFile();
		        
		        if (projectDir.exists())
				    deleteDir(projectDir);
		    }
		    
			// Each resource handler and index factory has a static initialize, called once per
			// start and only when not expired.
			ASFileHandler.initialize();
			MXMLFileHandler.initialize();
			DirectoryContainerHandler.initialize();
			SWCFileHandler.initialize();
			ClassNameIndexFactory.initialize();
			TagInformationIndexFactory.initialize();
			ClassInheritanceIndexFactory.initialize();
			PackageNameIndexFactory.initialize();
			InterfaceNameIndexFactory.initialize();
			StyleAttributeIndexFactory.initialize();
			EventAttributeIndexFactory.initialize();
			VariableNameIndexFactory.initialize();
			FunctionNameIndexFactory.initialize();
			IndexLogger.initialize();
			VisibleComponentIndexFactory.initialize();
			InstanceOfIndexFactory.initialize();
			TagAttributeIndexFactory.initialize();
			
			// Make the global AS resource available on the extra class path.
		    ResourceLocalizer l = new ResourceLocalizer();
		    // Copies the bundled Global.as from this plugin into the extraClassPath location.
		    l.copyResource(this, "resources/Global.as", "extraClassPath", false, false);
		}
		
	    // The runner asks isSafe before it proceeds; the answer is false while the current thread
	    // holds the code-model lock.
	    FlexWorkspaceRunner.setLockAsserter(new ILockAsserter() {
	        
	        public boolean isSafe() {
	            return !CMFactory.hasLockObject();
	        }
	    });
		
		// Runs last; CMFactory.getLockObject returns the manager, so locking and hasLockObject
		// work only once this has run.
		CMFactoryInternal.createManager();
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop( BundleContext i_Context ) throws Exception
	{
		super.stop(i_Context);
		
		// Tell the manager to shutdown
		// Exclusive access must be held!
        synchronized (CMFactory.getLockObject())
		{
	        // projectsClosed runs under the manager's monitor, so no other thread that locks the
	        // code model can use it meanwhile.
	        CMFactoryInternal.getManager().projectsClosed();
		}
		
		// The remaining managers are shut down after the lock is released, in this order.
		CMFactoryInternal.getSwcManager().shutdown();
		CMFactoryInternal.getXMLNamespaceManifestManager().shutdown();
		CMFactoryInternal.getProjectUnitCacheManager().shutdown();
	}

	/**
	 * Returns the shared instance.
	 */
	public static CodeModelPlugin getDefault()
	{
		return plugin;
	}
	
	/**
	 * Falls back to the key itself: with no bundle, or with a key the bundle lacks (e.g. "foo"),
	 * the result is "foo".
	 */
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = CodeModelPlugin.getDefault().getResourceBundle();
		try
		{
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException x)
		{
			return key;
		}
	}
	
	/**
	 * Returns the plugin's resource bundle.
	 */	
	public ResourceBundle getResourceBundle()
	{
		return this.resourceBundle;
	}	   
	
    /**
     * Logs an error to the Eclipse Error Log.
     * 
     * @param msg A message describing the exception.
     * @param ex An exception associated with the error.
     */
    public static void log(String msg, Exception ex)
    {
    	CodeModelPlugin plugin = getDefault();
        // Logs at ERROR severity with code 1 and the bundle's symbolic name as plugin id.
        plugin.getLog().log(new Status(Status.ERROR, plugin.getBundle().getSymbolicName(), 1, msg, ex));
    }
    
	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory; only the final
	 * delete of the given directory decides the result, and the results for each child are
	 * ignored.
	 */
	private static boolean deleteDir(File directory)
	{
		if (directory.exists())
		{
			File[] children = directory.listFiles();
	    	
			for (int i = 0 ; i < children.length ; ++i)
			{
				if (children[i].isDirectory())
					deleteDir(children[i]);
				else
					children[i].delete();
			}
		}
		
		return directory.delete();
	}
}
