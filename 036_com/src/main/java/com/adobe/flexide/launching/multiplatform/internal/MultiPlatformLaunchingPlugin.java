package com.adobe.flexide.launching.multiplatform.internal;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorProxy;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class that controls the mobile launching plug-in lifecycle
 */
public class MultiPlatformLaunchingPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexide.launching.multiplatform"; //$NON-NLS-1$

	// The shared instance
	private static MultiPlatformLaunchingPlugin plugin;
	
	private static MultiPlatformDebugLaunchListener fDebugListener;

	public MultiPlatformLaunchingPlugin() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Handlers and contributors are registered before the shared instance is published, so
		// getDefault() stays null while registration runs.
		registerPlatformsLaunchHandlers();
		registerPlatformsPackagingContributors();
		plugin = this;
		
		// Created last; stop() calls dispose() on it without a null check, so it depends on
		// start() having got this far.
		fDebugListener = new MultiPlatformDebugLaunchListener();
	}

	private synchronized void registerPlatformsLaunchHandlers() {
		// Get the extension registry
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg
				.getConfigurationElementsFor("com.adobe.flexide.launching.multiplatform.launchHandler"); //$NON-NLS-1$
		
		// Unique platform IDs, in first-seen order, so the second pass links children once per
		// platform.
		ArrayList<String> platformIDs = new ArrayList<String>();

		// Iterate through each found extension looking for "handler" completion elements
		for (int j = 0; j < elements.length; j++) {
			// Other element names in this extension point are ignored.
			if (elements[j].getName().equals("handler")) { //$NON-NLS-1$
				try {
					// Get the executable extension (aka: the instance of the IMultiPlatformLaunchHandler interface)
					Object provider = elements[j]
							.createExecutableExtension("class"); //$NON-NLS-1$
					// Handlers that are not IMultiPlatformLaunchHandler, or that the manager
					// rejects by ID, are dropped without logging.
					if (provider != null
							&& provider instanceof IMultiPlatformLaunchHandler
							&& MultiPlatformLaunchManager.shouldAddLaunchHandler(((IMultiPlatformLaunchHandler)provider).getId())) {
						
						String parentClass = elements[j]
								.getAttribute("parentClass"); //$NON-NLS-1$
						String platformId = elements[j]
								.getAttribute("platformId"); //$NON-NLS-1$
						
						// A missing platformId attribute adds null here and is also used as the
						// key in the manager.
						if(platformIDs.contains(platformId) == false)
							platformIDs.add(platformId);
							
						// If the provider implements IMultiPlatformLaunchHandler, then add it to the registry
						MultiPlatformLaunchManager.getManager()
								.addPlatformLaunchHandler(platformId, parentClass, 
										(IMultiPlatformLaunchHandler) provider);
						// Set the parent class, if it is a parent launch handler
						if (provider instanceof IMultiPlatformLaunchHandler2) {
							((IMultiPlatformLaunchHandler2) provider)
									.setParentClass(parentClass);
						}
					}
				} catch (CoreException e) {
					// A failure in one handler is logged and the loop continues with the remaining
					// elements.
					GlobalLog.log("Couldn't register launch handler", e);
				}
			}
		}
		
		// Associate each launch handler with its children
		for(int j=0; j < platformIDs.size(); ++j) {
			// Get the launch handlers (aka Parent Launch Handlers if they are also Launch Handlers)
			IMultiPlatformLaunchHandler[] platformLaunchHandlers = 
				MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers( platformIDs.get(j) )
					.toArray(new IMultiPlatformLaunchHandler[0]);
			
			// Find the children launch handlers that extend the handlers & set them
			for (int i = 0; i < platformLaunchHandlers.length; i++) {
				
				// Children are linked only after every handler has been registered, so a child
				// declared before its parent is still found.
				IMultiPlatformLaunchHandler ithLaunchHandler = platformLaunchHandlers[i];
				
				// If the launch handler is also a Parent Launch Handler
				if (ithLaunchHandler instanceof IMultiPlatformLaunchHandler2) {
					
					// Retrieve the children
					IMultiPlatformLaunchHandler[] ithLaunchHandlerChildren = 
						MultiPlatformLaunchManager.getManager().getChildLaunchHandlers( platformIDs.get(j), ithLaunchHandler.getId() );
					
					// If there are children, set them ... 
					if(ithLaunchHandlerChildren != null && ithLaunchHandlerChildren.length != 0) {
						((IMultiPlatformLaunchHandler2) ithLaunchHandler).setChildLaunchHandlers( ithLaunchHandlerChildren );
					}
				}
			}
		}
	}
	

	private synchronized void registerPlatformsPackagingContributors() {
		// Get the extension registry
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg.
			getConfigurationElementsFor("com.adobe.flexide.launching.multiplatform.packagingContributor"); //$NON-NLS-1$

		// Iterate through each found extension looking for "packagingContributor" completion elements
		for (int j = 0; j < elements.length; j++) {
			if (elements[j].getName().equals("packagingContributor")) { //$NON-NLS-1$
				// A proxy per element, so the contributor class is not created during startup.
				IMultiPlatformPackagingContributor proxy = new MultiPlatformPackagingContributorProxy(elements[j]);
				String pluginId = elements[j].getAttribute("plugin"); //$NON-NLS-1$
				MultiPlatformPackagingContributorManager.getManager().addPlatformPackagingExtension(pluginId, proxy);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first so callers see the plugin as gone before the listener is removed.
		plugin = null;
		
		fDebugListener.dispose();
		
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static MultiPlatformLaunchingPlugin getDefault() {
		return plugin;
	}
	
	public static MultiPlatformDebugLaunchListener getDebugLaunchListener() {
		return fDebugListener;
	}
}
