package com.adobe.flexbuilder.editors.css;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

public class CSSEditorPlugin extends AbstractUIPlugin {

    // singleton
    private static CSSEditorPlugin plugin;

    // resource bundle
    private ResourceBundle resourceBundle;

    // document provider
    private IDocumentProvider fProvider;

    // constructor
    public CSSEditorPlugin() {

        super();
        plugin = this;
    }

    public void start(BundleContext context) throws Exception {

        super.start(context);
    }

    public void stop(BundleContext context) throws Exception {

        try {
            // CSS document provider has a shutdown method
            if (fProvider instanceof CSSDocumentProvider) {
                ((CSSDocumentProvider) fProvider).shutdown();
            }

            // don't keep a reference around
            fProvider = null;
        }
        finally {
            super.stop(context);
            plugin = null;
            resourceBundle = null;
        }
    }

    // getters
    public static CSSEditorPlugin getDefault() {

        return plugin;
    }

    // get the document provider for this plugin
    public IDocumentProvider getDocumentProvider() {

        if (fProvider == null) {

            // grab it from the registry
            fProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("css");

            // another check
            if (fProvider == null) {

                // can't grab from the registry, fall back to our own provider
                fProvider = new CSSDocumentProvider();
            }
        }

        return fProvider;
    }

    // resource bundle getters
    public static String getResourceString(String key) {

        ResourceBundle bundle = CSSEditorPlugin.getDefault().getResourceBundle();
        try {

            // might throw missing resource exception
            return (bundle != null ? bundle.getString(key) : key);
        }
        catch (MissingResourceException e) {

            // fall back to the key itself
            return key;
        }
    }

    public ResourceBundle getResourceBundle() {

        try {

            // A missing bundle is not cached, so every call tries to load it again.
            if (resourceBundle == null) {

                resourceBundle = ResourceBundle.getBundle("com.adobe.flexbuilder.editors.css.CSSEditorPluginResources");
            }
        }
        catch (MissingResourceException e) {

            resourceBundle = null;
        }
        return resourceBundle;
    }

    public static ImageDescriptor getImageDescriptor(String path) {

        return imageDescriptorFromPlugin("com.adobe.flexbuilder.editors.css", path);
    }
}
