/*
 * Lets the platform's adapter lookup turn SDK objects into the workbench adapter defined alongside
 * this factory. One stateless adapter instance is created with the factory and shared by every
 * lookup.
 */
package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class FlexSDKWorkbenchAdapterFactory implements IAdapterFactory
{
	private static final Class[] ADAPTER_LIST = new Class[] { IWorkbenchAdapter.class };

	private FlexSDKWorkbenchAdapter m_flexSDKWorkbenchAdapter;
	
	public FlexSDKWorkbenchAdapterFactory()
	{		
		super();
		
		m_flexSDKWorkbenchAdapter = new FlexSDKWorkbenchAdapter();
	}
		
	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
	 *      java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// An object that already implements the requested type is returned as itself.
		if (adapterType.isInstance(adaptableObject))
		{
			return adaptableObject;
		}
		if( adaptableObject instanceof IFlexSDK )
		{
			if( adapterType == IWorkbenchAdapter.class )
			{
				return m_flexSDKWorkbenchAdapter;
			}
		}
		// Any type or object other than the ones handled above gets null, the usual answer for no
		// adapter.
		return null;
	}

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList()
	{
		// Only the workbench adapter type is advertised to the platform.
		return ADAPTER_LIST;
	}

}
