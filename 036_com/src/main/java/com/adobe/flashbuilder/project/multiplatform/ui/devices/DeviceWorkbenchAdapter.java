/*
 * Supplies workbench display data for devices as flat items with no children and no parent,
 * labelled with the device name and marked with a lock icon when read-only.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Allow for Devices to be displayed in a Tree.  Because we don't want trees of devices, this is pretty basic.
 */
public class DeviceWorkbenchAdapter implements IWorkbenchAdapter
{
    /**
     * One shared empty array serves every getChildren call, so no device ever shows children.
     */
    private static final Object[] EMPTY = new Object[0];

    public Object[] getChildren(Object o)
    {
        return EMPTY;
    }

    public ImageDescriptor getImageDescriptor(Object object)
    {
        // Writable devices and non-device objects get no image, so only read-only devices carry
        // the lock icon.
        if (object instanceof IVirtualDevice)
        {
            if (((IVirtualDevice)object).isReadOnly())
            {
                return FlexImageDatabase.getDescriptor("/icons/lock.png"); //$NON-NLS-1$
            }
            else
            {
                return null;
            }
         }
        return null;
    }

    public String getLabel(Object o)
    {
        if (o instanceof IVirtualDevice)
        {
            return ((IVirtualDevice)o).getName();
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    public Object getParent(Object o)
    {
        return null;
    }
}
