/*
 * Supplies the ICMLoadService used by the editor core. The first getLoadService call creates one
 * provider, which starts with a DefaultCMLoadService. For each factory element on the extension
 * point whose class loads, it replaces that service with the factory's own, and later calls return
 * the same service.
 */
package com.adobe.flexide.editorcore.loadservice;

import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Factory class used to set up the CMLoadService
 */
public class CMLoadServiceProvider
{   
    /**
     * Created lazily by getProvider and never reset, so the extension point is read only once.
     */
    private static CMLoadServiceProvider fInstance = null;
    
    private ICMLoadService fDefaultLoader;
    
    private static CMLoadServiceProvider getProvider()
    {
        if (fInstance == null)
            fInstance = new CMLoadServiceProvider();
            
        return fInstance;
    }
    
    /**
     * New instances can only be created by reading the service factory extension point.
     */
    private CMLoadServiceProvider()
    {
        fDefaultLoader = new DefaultCMLoadService();
        
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] configs = registry.getConfigurationElementsFor("com.adobe.flexide.editorcore.cmloadserviceprovider"); //$NON-NLS-1$
        
        // Factories are visited in registry order and each success overwrites the previous one, so
        // with two working factories the second one's service is used.
        for (int j = 0; j < configs.length; j++) {
            if (configs[j].getName().equals("factory")) { //$NON-NLS-1$
                try {
                    Object provider = configs[j].createExecutableExtension("class"); //$NON-NLS-1$
                    if (provider != null) {
                        fDefaultLoader = ((ICMLoadServiceFactory)provider).createLoadService();
                    }
                }
                catch (CoreException e) {
                    // A factory whose class can't be created is logged and skipped, and the
                    // service chosen so far is kept.
                    EditorCore.log(Messages.getString("CMLoadServiceProvider.CouldntRegister"), e); //$NON-NLS-1$
                }
            }
        }
    }
    
    /**
     * Get the current load service.
     */
    public static ICMLoadService getLoadService()
    {
        return getProvider().fDefaultLoader;
    }
}
