/*
 * Adapts any FlexDebugElement to IWatchExpressionFactoryAdapter, making a new
 * FlexWatchExpressionFactoryAdapter on each request; every other object or adapter type gets null.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;

public class FlexVariableAdapterFactory implements IAdapterFactory
{
	/**
	 * The only adapter type this factory declares.
	 */
	private static final Class<?>[] s_adapterList = { IWatchExpressionFactoryAdapter.class };
	
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		return doGetAdapter(adaptableObject, adapterType);
	}
	
	private Object doGetAdapter(Object adaptableObject, Class<?> adapterType)
	{
		if(adaptableObject instanceof FlexDebugElement)
		{
			if(adapterType.equals(IWatchExpressionFactoryAdapter.class))
			{
				return new FlexWatchExpressionFactoryAdapter();
			}
		}
		return null;
	}
	
	public Class<?>[] getAdapterList()
	{
		return s_adapterList;
	}
}
