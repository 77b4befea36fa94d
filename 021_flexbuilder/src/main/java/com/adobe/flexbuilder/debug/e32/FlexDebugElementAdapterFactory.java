/*
 * Hands the asynchronous content and label adapters to Flex debug variables shown in the debug
 * viewers. Both methods look up the two adapter interface classes by name on first use and store
 * them in static fields shared by every instance, so later calls skip the lookup. One static
 * adapter of each kind serves every IFlexVariable. For any other request the factory returns the
 * object itself if it already implements the requested type, and null otherwise.
 */
package com.adobe.flexbuilder.debug.e32;

import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.variables.FlexVariableContentAdapter;
import com.adobe.flexbuilder.debug.ui.variables.FlexVariableLabelAdapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousContentAdapter;
import org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousLabelAdapter;

public class FlexDebugElementAdapterFactory implements IAdapterFactory
{
	private static IAsynchronousContentAdapter	m_asyncVariableContent	= new FlexVariableContentAdapter();
	private static IAsynchronousLabelAdapter	m_asyncVariableLabels	= new FlexVariableLabelAdapter();
	/**
	 * Each of these is null until getAdapter or getAdapterList first resolves it; after that, both
	 * methods reuse the cached class.
	 */
	static Class cachedContentAdapterClass;
	static Class cachedLabelAdapterClass;
	
	
	
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// An object that already implements the requested type is its own adapter, and this check
		// runs before any class lookup.
		if (adapterType.isInstance(adaptableObject)) {
			return adaptableObject;
		}
		
		Class clazz;
		clazz = cachedContentAdapterClass;
		if (clazz == null)
		{
			try {
				clazz = Class.forName("org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousContentAdapter");
			} catch (ClassNotFoundException e) {
				// The checked lookup failure is rethrown as an unchecked error, so it propagates
				// out of the adapter call instead of returning null.
				throw new NoClassDefFoundError(e.getMessage());
			}			
			cachedContentAdapterClass = clazz;
		}
		// The content adapter is returned only when both conditions hold. A matching type on a
		// non-Flex object falls through to the label check and then to null.
		if ( adapterType.equals( clazz ) )
			if ( adaptableObject instanceof IFlexVariable )
				return m_asyncVariableContent;

		clazz = cachedLabelAdapterClass;
		if (clazz == null)
		{
			try {
				clazz = Class.forName("org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousLabelAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}			
			cachedLabelAdapterClass = clazz;
		}
		if ( adapterType.equals( clazz ) )
			if ( adaptableObject instanceof IFlexVariable )
				return m_asyncVariableLabels;
		
		return null;
	}

	public Class[] getAdapterList() 
	{		
		// Slot 0 holds the content adapter type and slot 1 the label adapter type, the same two
		// types getAdapter can answer.
		Class[] retval = new Class[2];

		Class clazz; 
		clazz = cachedContentAdapterClass;
		if (clazz == null)
		{
			try {
				clazz = Class.forName("org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousContentAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}			
			cachedContentAdapterClass = clazz;
		}
		retval[0] = clazz;

		clazz = cachedLabelAdapterClass;
		if (clazz == null)
		{
			try {
				clazz = Class.forName("org.eclipse.debug.internal.ui.viewers.provisional.IAsynchronousLabelAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}			
			cachedLabelAdapterClass = clazz;
		}
		retval[1] = clazz;
		
		return retval;
	}

}
