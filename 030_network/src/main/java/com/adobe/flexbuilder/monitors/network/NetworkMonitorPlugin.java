package com.adobe.flexbuilder.monitors.network;

import com.adobe.flexbuilder.monitors.network.util.ImageFactory;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin class
 * 
 * 
 */
public class NetworkMonitorPlugin extends AbstractUIPlugin
{
	// The shared instance.
	private static NetworkMonitorPlugin plugin;

	/**
	 * The plugin id.
	 */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.monitors.network";

	/**
	 * The constructor.
	 */
	public NetworkMonitorPlugin()
	{
		super();
		// The shared instance is set here and cleared in stop, so getDefault returns null before
		// construction and after the bundle stops.
		plugin = this;
	}

	public void start( BundleContext context )
	throws Exception
	{
		// The superclass must start first so the bundle context is ready before the feature check
		// runs.
		super.start( context );
		
		// Check if Flex Builder Pro/trial is enabled. 
		isFlexBuilderProOrTrial = ASNUIBridge.areFlexBuilderProFeaturesEnabled(false);
	}

	public void stop( BundleContext context )
	throws Exception 
	{
		// Stop only the network monitor servers on plugin stop and not all servers. 
		NetworkMonitor.getInstance().stopMonitorServers();
		
		// Monitor servers are stopped before the superclass stop, while the plugin is still
		// active; the shared instance is cleared last.
		super.stop( context );
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static NetworkMonitorPlugin getDefault()
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor( String path )
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
	}

	private ImageFactory imageFactory;
	private boolean isFlexBuilderProOrTrial;

	{
		// Runs during construction, before start, so the factory is never null once the plugin
		// exists.
		imageFactory = new ImageFactory( this );
	}

	public ImageFactory getImageFactory()
	{
		return imageFactory;
	}

	public boolean isFlexBuilderProOrTrial()
	{
		return isFlexBuilderProOrTrial;
	}
}
