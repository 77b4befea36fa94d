/*
 * Adapts IVirtualDevice objects to IWorkbenchAdapter, handing every such request the single
 * DeviceWorkbenchAdapter created with the factory.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class DeviceAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTER_LIST= new Class[] { IWorkbenchAdapter.class };

    private DeviceWorkbenchAdapter fDeviceWorkbenchAdapter;
    
    public DeviceAdapterFactory() {
        super();
        fDeviceWorkbenchAdapter= new DeviceWorkbenchAdapter();
    }
    
	/**
	 * An object that is already of the requested type is returned as it is. Otherwise only a
	 * device asked for IWorkbenchAdapter gets the shared adapter, and every other pair yields
	 * null.
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
        
        // If the adaptableObject is already of the requested adapter type, we're done
        if(adapterType.isInstance(adaptableObject))
        {
            return adaptableObject;
        }
        
	    if (adaptableObject instanceof IVirtualDevice && adapterType == IWorkbenchAdapter.class)
			return fDeviceWorkbenchAdapter;
	    
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTER_LIST;
	}

}
