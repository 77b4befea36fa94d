/*
 * Acts as the plug-in's activator and a set of static helpers. On start it records itself as the
 * shared instance. It then walks the "com.adobe.flexbuilder.DCDService.serviceImplementation"
 * extension point, wraps each recognised element in a ServiceProxy and files it under its server
 * type in the ExtensionManager singleton. The log, shell and window helpers are static and reach
 * the instance through getDefault, so log only works between start and stop. localizeGoURL
 * rewrites a link for the current locale.
 */
package com.adobe.flexbuilder.DCDService;

import com.adobe.flexbuilder.DCDService.core.internal.ExtensionManager;
import com.adobe.flexbuilder.DCDService.proxies.IServiceProxy;
import com.adobe.flexbuilder.DCDService.proxies.ServiceProxy;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class DCDServicePlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.adobe.flexbuilder.DCDService"; //$NON-NLS-1$

    //The shared instance.
    private static DCDServicePlugin plugin;

    public static boolean shouldShowDataServiceDestinationInLCDSServiceWizard = true;
   
    /**
     * The constructor.
     */
    public DCDServicePlugin() {
        super();
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The instance must be set before registration, because any failure there is reported
        // through log, which dereferences getDefault().
        plugin = this;
        registerServerTypeInfoForServiceExtensions();
    }

    private static void registerServerTypeInfoForServiceExtensions() {
        ExtensionManager serverTypeInfo = ExtensionManager.getInstance();
        IExtensionRegistry registry = Platform.getExtensionRegistry(); 
        // Returns every element contributed to this extension point; the element name below
        // chooses which ExtensionManager table gets the proxy, and elements with any other name
        // are skipped.
        IConfigurationElement[] config = registry.getConfigurationElementsFor("com.adobe.flexbuilder.DCDService.serviceImplementation");
        for (int j = 0; j < config.length; j++) { 
            if(config[j].getName().equals("servicewizard")) { 
                // Each element has its own try, so one bad contribution is logged and the loop
                // goes on with the next element.
                try { 
                    IConfigurationElement e = config[j]; 
                    IServiceProxy wizardClass = new ServiceProxy(e); 
                    // The wizard, introspector and properties elements read the attribute as
                    // lowercase "servertype", while the three flex elements below read
                    // "serverType"; contributors must use the exact spelling each branch expects.
                    String serverType = e.getAttribute("servertype");  
                    serverTypeInfo.setServerTypeForServiceWizard(serverType, wizardClass); 
                    } catch (Exception ex) { 
                        log(ex.getLocalizedMessage(), ex);
                    } 
                } 
            else if(config[j].getName().equals("serviceintrospector")) { 
                    try { 
                        IConfigurationElement e = config[j]; 
                        IServiceProxy introspectorClass = new ServiceProxy(e); 
                        String serverType = e.getAttribute("servertype");  
                        serverTypeInfo.setServerTypeForServiceIntrospector(serverType, introspectorClass); 
                        } catch (Exception ex) {
                            log(ex.getLocalizedMessage(), ex);
                        } 
                    }
            else if(config[j].getName().equals("serviceproperties")) { 
                        try {
                            IConfigurationElement e = config[j]; 
                            IServiceProxy propertiesClass = new ServiceProxy(e); 
                            String serverType = e.getAttribute("servertype");  
                            serverTypeInfo.setServerTypeForServiceProperties(serverType, propertiesClass); 
                            } catch (Exception ex) { 
                                log(ex.getLocalizedMessage(), ex);
                            } 
            }
            else if(config[j].getName().equals("flexservice")) { 
                try { 
                    IConfigurationElement e = config[j]; 
                    IServiceProxy serviceClass = new ServiceProxy(e); 
                    String serverType = e.getAttribute("serverType");  
                    serverTypeInfo.setExtensionTypeForFlexService(serverType, serviceClass); 
                    } catch (Exception ex) {
                        log(ex.getLocalizedMessage(), ex);
                    } 
            }
            else if(config[j].getName().equals("flexserviceconfig")) {
                try { 
                    IConfigurationElement e = config[j]; 
                    IServiceProxy configClass = new ServiceProxy(e); 
                    String serverType = e.getAttribute("serverType");  
                    serverTypeInfo.setExtensionTypeForFlexServiceConfig(serverType, configClass); 
                    } catch (Exception ex) {
                        log(ex.getLocalizedMessage(), ex);
                    } 
            }
            else if(config[j].getName().equals("flexserviceoperation")) {
                try { 
                    IConfigurationElement e = config[j]; 
                    IServiceProxy operationClass = new ServiceProxy(e); 
                    String serverType = e.getAttribute("serverType");  
                    serverTypeInfo.setExtensionTypeForFlexServiceOperation(serverType, operationClass); 
                    } catch (Exception ex) {
                        log(ex.getLocalizedMessage(), ex);
                    } 
            }                                                
    } 
 }

	
    
	/**
	 * Writes an ERROR status with code 1 under the bundle's symbolic name to the plug-in log; it
	 * calls getDefault() twice, so it needs start to have run and stop not yet.
	 */
	public static void log(String msg, Throwable t) {
		// Status gets an empty message instead of null, for example for exceptions whose
		// getLocalizedMessage() returns null.
		if (msg == null)
			msg = "";
		getDefault().getLog().log(
				new Status(IStatus.ERROR, getDefault().getBundle()
						.getSymbolicName(), 1, msg, t));
	}

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // After this point getDefault() returns null, so neither log nor the icon and message
        // helpers that call it may be used.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static DCDServicePlugin getDefault() {
        return plugin;
    }

    /**
     * Returns null when no workbench window is active, so callers that open dialogs with this
     * shell must handle null.
     */
    public static Shell getShell() {
        IWorkbenchWindow iv = getActiveWorkbenchWindow();
        if (iv != null)
            return iv.getShell();

        return null;
    }

    /**
     * The workbench returns null for the active window when none is active or when the call comes
     * from a non-UI thread.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        IWorkbenchWindow iv = null;
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb != null)
            iv = wb.getActiveWorkbenchWindow();
        return iv;
    }

    public static String localizeGoURL(String url) {
        String nl = Platform.getNL();
        if (nl == null || nl.startsWith("en")) {
            return url;
        }
        if (nl.startsWith("zh")) { // zh is the language for both
                                    // Simplified and
                                    // Traditional chinese.
            String chinaHost = Messages.getString("go.url.China.host");
            String normalHost = Messages.getString("go.url.US.host");
            // Replaces every occurrence of the US host with the China host, both read from the
            // resource bundle; Messages returns the key itself if either entry is missing.
            url = url.replace(normalHost, chinaHost);
        }
        url = url.trim();
        // Only one trailing slash is removed, so the locale suffix joins the last path segment
        // directly.
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        url = url + "_" + nl; // appending locale to the url.
        return url;
    }

    
}
