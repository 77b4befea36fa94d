/*
 * Keeps one process-wide registry that maps server-type or extension-type strings to IServiceProxy
 * objects, using a separate map for each of six extension roles. Each setter stores a proxy under
 * its key. Each getter fetches the proxy for a key, asks it for its delegate and casts the
 * delegate to that role's interface. A getter returns null when no proxy is registered, or when
 * getting or casting the delegate throws; the exception is then logged through the plugin.
 * getAllServerTypes reads only the wizard map, so a server type registered only for introspectors
 * or properties is not listed.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IServiceProperties;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.proxies.IServiceProxy;

import java.util.HashMap;
import java.util.Map;

public class ExtensionManager
{
    /**
     * Created on the first call to getInstance and reused by every later call.
     */
    private static ExtensionManager myInstance = null;
    
    /**
     * Keyed by server type; these keys are also the only ones getAllServerTypes reports.
     */
    private Map<String, IServiceProxy> serviceWizards = new HashMap<String, IServiceProxy>();
    private Map<String, IServiceProxy> serviceIntrospectors = new HashMap<String, IServiceProxy>();
    private Map<String, IServiceProxy> serviceProperties = new HashMap<String, IServiceProxy>();
    
    /**
     * Keyed by extension type rather than server type; only the ExtensionType setters and getters
     * use these three maps.
     */
    private Map<String, IServiceProxy> flexServices = new HashMap<String, IServiceProxy>();
    private Map<String, IServiceProxy> flexServiceConfigs = new HashMap<String, IServiceProxy>();
    private Map<String, IServiceProxy> flexServiceOperations = new HashMap<String, IServiceProxy>();
    
    public static ExtensionManager getInstance()
    {
        if (myInstance == null)
            myInstance = new ExtensionManager();
        return myInstance;
    }
    
    /**
     * Private so that getInstance is the only way to obtain the registry.
     */
    private ExtensionManager() {}

    public void setServerTypeForServiceWizard(String serverType, IServiceProxy wizardFactory)
    {
        // HashMap.put replaces any earlier proxy for the same server type, so the last
        // registration wins.
        serviceWizards.put(serverType, wizardFactory);
    }
    
    public void setServerTypeForServiceIntrospector(String serverType, IServiceProxy introspectorFactory)
    {
        serviceIntrospectors.put(serverType, introspectorFactory);
    }
    
    public void setServerTypeForServiceProperties(String serverType, IServiceProxy serviceProperties)
    {
        this.serviceProperties.put(serverType, serviceProperties);
    }
    
    public void setExtensionTypeForFlexService(String extensionType, IServiceProxy flexService)
    {
    	flexServices.put(extensionType, flexService);
    }
    
    public void setExtensionTypeForFlexServiceConfig(String extensionType, IServiceProxy flexServiceConfig)
    {
    	flexServiceConfigs.put(extensionType, flexServiceConfig);
    }
    
    public void setExtensionTypeForFlexServiceOperation(String extensionType, IServiceProxy flexServiceOperation)
    {
    	this.flexServiceOperations.put(extensionType, flexServiceOperation);
    }
    
    /**
     * Returns the delegate of the proxy registered under serverType, cast to IServiceWizard; an
     * unregistered type such as one never passed to the setter yields null.
     */
    public IServiceWizard getWizardForServerType(String serverType)
    {
    	IServiceWizard serviceWiz = null;
    	try
    	{
	        IServiceProxy factory = serviceWizards.get(serverType);
	        if (factory != null)
	            serviceWiz = (IServiceWizard) factory.getDelegate();
    	}
    	catch (Exception e)
    	{
    		// Catching Exception also covers a ClassCastException from a delegate of the wrong
    		// interface, so the caller sees null rather than an error; e.getMessage() may itself
    		// be null.
    		DCDServicePlugin.log(e.getMessage(), e);
    	}
    	return serviceWiz;
    }
    
    public IServiceIntrospector getIntrospectorForServerType(String serverType)
    {
        IServiceIntrospector serviceIntro = null;
        try
        {
	        IServiceProxy factory = serviceIntrospectors.get(serverType);
	        if (factory != null)
	        	serviceIntro = (IServiceIntrospector) factory.getDelegate();
	        
        }
        catch (Exception e)
    	{
    		DCDServicePlugin.log(e.getMessage(), e);
    	}
        return serviceIntro;
    }
    
    public IServiceProperties getServicePropertiesForServerType(String serverType)
    {
    	IServiceProperties serviceProps = null;
    	try
    	{
    		IServiceProxy factory = serviceProperties.get(serverType);
    		if (factory != null)
    			serviceProps = (IServiceProperties) factory.getDelegate();
    	}
	    catch (Exception e)
		{
			DCDServicePlugin.log(e.getMessage(), e);
		}
	    return serviceProps;
    }
    
    public IFlexService getServiceForExtensionType(String extensionType)
    {
    	IFlexService flexService = null;
    	try
    	{
    		IServiceProxy factory = flexServices.get(extensionType);
    		if (factory != null)
    			flexService = (IFlexService) factory.getDelegate();
    	}
	    catch (Exception e)
		{
			DCDServicePlugin.log(e.getMessage(), e);
		}
    	return flexService;
    }
    
    public IFlexServiceConfig getServiceConfigForExtensionType(String extensionType)
    {
    	IFlexServiceConfig flexServiceConfig = null;
    	try
    	{
    		IServiceProxy factory = flexServiceConfigs.get(extensionType);
    		if (factory != null)
    			flexServiceConfig = (IFlexServiceConfig) factory.getDelegate();
    	}
	    catch (Exception e)
		{
			DCDServicePlugin.log(e.getMessage(), e);
		}
    	return flexServiceConfig;
    }
    
    public IFlexServiceOperation getServiceOperationForExtensionType(String extensionType)
    {
    	IFlexServiceOperation flexServiceOp = null;
    	try
    	{
    		IServiceProxy factory = flexServiceOperations.get(extensionType);
    		if (factory != null)
    			flexServiceOp = (IFlexServiceOperation) factory.getDelegate();
    	}
	    catch (Exception e)
		{
			DCDServicePlugin.log(e.getMessage(), e);
		}
    	return flexServiceOp;
    }
    
    public String[] getAllServerTypes()
    {
        // The array is sized from the map, follows HashMap iteration order (which is unspecified),
        // and is empty when no wizard has been registered.
        return serviceWizards.keySet().toArray(new String[serviceWizards.size()]);
    }
}
