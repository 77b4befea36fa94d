package com.adobe.flexide.editorcore.ui;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Creates the real image provider from the extension's class attribute only when a locator is
 * first requested.
 */
public class ImageProviderProxy implements IImageProvider
{

    /**
     * Creates a proxy for an actual implementation of an image provider.
     * @param element
     */
    public ImageProviderProxy(IConfigurationElement element)
    {
        this.element = element;
        String required = element.getAttribute(
            "loadBundle"); //$NON-NLS-1$
        // Only the presence of the loadBundle attribute matters; its value is never read.
        loadBundle = (required != null);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.derived.images.IImageProvider#getLocator(java.lang.String)
     */
    public ImageLocator getLocator(String locatorId)
    {
        // Returns null whenever the delegate cannot be created.
        if (loadDelegate())
            return delegate.getLocator(locatorId);
        return null;
    }

    /**
     * Return true if the bundle that contains the defined plug-in should be loaded
     * @return true|false
     */
    protected boolean canLoadBundle()
    {
        return loadBundle;
    }

    /**
     * Returns true if the delegate has been loaded
     * @return true|false
     */
    private final boolean loadDelegate()
    {
        if (delegate != null)
        {
            return true;
        }
        else
        {
            // On failure the error is logged and delegate stays null, so the next call tries to
            // create it again.
            try
            {
                Object callback = element.createExecutableExtension("class"); //$NON-NLS-1$
                // A class that does not implement IImageProvider throws ClassCastException here,
                // which is caught below.
                delegate = (IImageProvider)callback;
            }
            catch (CoreException core_exception)
            {
                EditorCore.log(core_exception.getMessage(), core_exception);
            }
            catch (ClassCastException class_exception)
            {
                EditorCore.log(class_exception.getMessage(), class_exception);
            }
            if (delegate != null)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The image provider loaded lazily from the extension.
     */
    private IImageProvider delegate = null;

    /**
     * The "element" represents the plug-in that provides images for this component
     */
    private IConfigurationElement element;

    boolean loadBundle;
}
