package com.adobe.flexbuilder.monitors.network;

import com.adobe.flexbuilder.monitors.network.util.ImageFactory;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class NetworkMonitorPlugin extends AbstractUIPlugin {

    private static NetworkMonitorPlugin plugin;
    private boolean isFlexBuilderProOrTrial;
    
    public NetworkMonitorPlugin() {
    	plugin = this;
    }

        
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The Pro/trial check runs once at start and is cached, so later queries don't call the
        // bridge again.
        isFlexBuilderProOrTrial = ASNUIBridge.areFlexBuilderProFeaturesEnabled(false);
    }

    public void stop(BundleContext context) throws Exception {
        //Ensure that servers are stopped when the plug in is stopped
    	NetworkMonitor networkmonitor = NetworkMonitor.getInstance();
        // Monitor servers are stopped before the plug-in shuts down, so no listener stays bound to
        // its port after the bundle stops.
        networkmonitor.stopMonitorServers();
    	super.stop(context);  
        // Cleared last, so getDefault() still returns this instance while the servers are stopped.
        plugin = null;
    }

    /**
     * Returns the shared instance.
     */
    public static NetworkMonitorPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     *
     * @param path the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin("com.adobe.flexbuilder.monitors.network", path);
    }

    /**
     * Built when the plug-in is constructed and handed this plug-in, so the factory exists before
     * start() runs.
     */
    private ImageFactory imageFactory = new ImageFactory(this);

    public ImageFactory getImageFactory() {
        return imageFactory;
    }

    public boolean isFlexBuilderProOrTrial() {
        return isFlexBuilderProOrTrial;
    }

}
