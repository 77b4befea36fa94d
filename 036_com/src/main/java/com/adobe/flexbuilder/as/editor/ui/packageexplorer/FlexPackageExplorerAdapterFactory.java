package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts package explorer elements to their underlying workspace resource so generic resource
 * actions work on them.
 */
public class FlexPackageExplorerAdapterFactory implements IAdapterFactory
{
    private static final Class<?>[] fAdapterList = new Class<?>[] { IResource.class };

    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(final Object adaptableObject, final Class adapterType)
    {
        // Whenever there is a request for the IResource for an object, we want
        // to return the IResource behind the package explorer element
        if (adapterType.equals(IResource.class) && (adaptableObject instanceof IFlexPackageExplorerResource))
        {
            return ((IFlexPackageExplorerResource)adaptableObject).getResource();
        }
        // Any other adapter type or adaptable yields null, which tells the platform this factory
        // cannot adapt it.
        return null;
    }

    @Override
    public Class[] getAdapterList()
    {
        return fAdapterList;
    }

}
