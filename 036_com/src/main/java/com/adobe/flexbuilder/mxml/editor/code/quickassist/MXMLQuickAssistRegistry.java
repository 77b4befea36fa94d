/*
 * Singleton that gathers quick assist providers for the MXML editor once, on first use. The
 * constructor reads the quickAssistProvider extension point, instantiates the "class" attribute of
 * each "provider" element and keeps those that implement IQuickAssistProvider. It then appends
 * every provider from the ActionScript registry. The list does not change afterwards, and
 * getProviders hands out a new array on each call, so callers may sort it freely.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist;

import com.adobe.flexbuilder.as.editor.quickassist.ActionScriptQuickAssistRegistry;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MXMLQuickAssistRegistry
{
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MXMLQuickAssistRegistry fInstance = null;
    private ArrayList<IQuickAssistProvider> fProviders;

    private MXMLQuickAssistRegistry()
    {
        fProviders = new ArrayList<IQuickAssistProvider>();

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.mxml.editor.quickAssistProvider");
        for (int j = 0; j < elements.length; j++)
        {
            IConfigurationElement e = elements[j];
            // Only elements named "provider" are used; elements with any other name are ignored.
            if (e.getName().equals("provider"))
            {
                try
                {
                    // A contribution that fails to instantiate is logged and skipped, so one bad
                    // extension does not stop the rest from loading.
                    Object provider = elements[j].createExecutableExtension("class");
                    if (provider != null && provider instanceof IQuickAssistProvider)
                    {
                        fProviders.add((IQuickAssistProvider) provider);
                    }
                }
                catch (CoreException ex)
                {
                    MXMLPlugin.log("Couldn't register IQuickAssistProvider", ex);
                }
            }
        }
        // and get the providers from the AS registry
        IQuickAssistProvider[] asProviders = ActionScriptQuickAssistRegistry.getInstance().getProviders();
        // MXML-specific providers come first, then the ActionScript ones; duplicates are not
        // filtered out.
        fProviders.addAll(Arrays.asList(asProviders));
    }

    public static MXMLQuickAssistRegistry getInstance()
    {
        if (fInstance == null)
            fInstance = new MXMLQuickAssistRegistry();

        return fInstance;
    }

    public IQuickAssistProvider[] getProviders()
    {
        return fProviders.toArray(new IQuickAssistProvider[0]);
    }
}
