/*
 * Collects quick fix providers once into a lazily created singleton. The constructor scans the
 * ActionScript quickFixProvider extension point for "provider" elements and instantiates each
 * element's "class" attribute. It keeps the instances that implement IQuickFixProvider, then
 * appends every provider from the ActionScript registry. getProviders copies the list into a new
 * array on each call.
 */
package com.adobe.flexbuilder.editors.mxml.code.quickfix;

import com.adobe.flexbuilder.editors.actionscript.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.quickfix.IQuickFixProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Registry for all MXML quickfix providers. This queries the platform and reads all providers
 * registered at the given extension point.
 */
public class MXMLQuickFixRegistry
{
    private static MXMLQuickFixRegistry fInstance = null;

    private ArrayList fProviders = new ArrayList();

    private MXMLQuickFixRegistry()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        // If the extension point is missing, the scan is skipped and only the ActionScript
        // registry's providers are added.
        IExtensionPoint point = registry
                .getExtensionPoint("com.adobe.flexbuilder.editors.actionscript.quickFixProvider");
        if (point != null)
        {
            IExtension[] extensions = point.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    if (elements[j].getName().equals("provider"))
                    {
                        try
                        {
                            // A failing instantiation is logged and only that element is skipped;
                            // the remaining elements are still processed.
                            Object provider = elements[j].createExecutableExtension("class");
                            // Instances that do not implement IQuickFixProvider are dropped
                            // without logging.
                            if (provider != null && provider instanceof IQuickFixProvider)
                            {
                                fProviders.add(provider);
                            }
                        }
                        catch (CoreException e)
                        {
                            CommonPlugin.log("Couldn't register IQuickFixProvider", e);
                        }
                    }
                }
            }
        }
        // Add all action script quick fix providers
        fProviders.addAll(Arrays.asList(ActionScriptQuickFixRegistry.getInstance().getProviders()));

    }

    /**
     * The instance is built on the first call and reused afterwards, so providers added to the
     * platform later are not picked up.
     */
    public static MXMLQuickFixRegistry getInstance()
    {
        if (fInstance == null)
            fInstance = new MXMLQuickFixRegistry();

        return fInstance;
    }

    public IQuickFixProvider[] getProviders()
    {
        // Each call returns a new array, so changing it does not affect the registry's list.
        return (IQuickFixProvider[])fProviders.toArray(new IQuickFixProvider[0]);
    }
}
