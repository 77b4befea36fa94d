/*
 * Adapts Flex debug variables to the debug view's asynchronous content and label provider
 * interfaces, handing out one shared instance of each. getAdapter first returns the object itself
 * when it already implements the requested type. Otherwise it resolves the two provider interface
 * classes by name and returns the matching provider, but only for IFlexVariable objects. The
 * resolved classes are cached in static fields shared with getAdapterList. Every other request
 * yields null.
 */
package com.adobe.flexbuilder.debug.e33.ui;

import com.adobe.flexbuilder.debug.e33.ui.variables.FlexVariableContentProvider;
import com.adobe.flexbuilder.debug.e33.ui.variables.FlexVariableLabelProvider;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;

public class FlexDebugElementAdapterFactory implements IAdapterFactory
{
	/**
	 * One instance of each provider serves every IFlexVariable across all calls and all factory
	 * instances.
	 */
	private static IElementContentProvider m_asyncVariableContent = new FlexVariableContentProvider();
	private static IElementLabelProvider m_asyncVariableLabels = new FlexVariableLabelProvider();

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		// Checked first, so an object that already implements the requested type comes back
		// unchanged, even when it is not a Flex variable.
		if(adapterType.isInstance(adaptableObject))
			return adaptableObject;

		if(contentProviderClass == null)
		{
			try
			{
				// Resolved only on first use and then reused; a missing class is rethrown as
				// NoClassDefFoundError carrying the same message.
				contentProviderClass = Class.forName("org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		// Both tests must pass; a content-provider request for a non-Flex object falls through to
		// the label check and then to null.
		if(adapterType.equals(contentProviderClass) && (adaptableObject instanceof IFlexVariable))
		{
			return m_asyncVariableContent;
		}

		if(labelProviderClass == null)
		{
			try
			{
				labelProviderClass = Class.forName("org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		if(adapterType.equals(labelProviderClass) && (adaptableObject instanceof IFlexVariable))
		{
			return m_asyncVariableLabels;
		}

		return null;
	}

	/**
	 * Filled by whichever of getAdapter or getAdapterList runs first, and reused afterwards by
	 * both.
	 */
	static Class contentProviderClass;
	static Class labelProviderClass;

	/**
	 * Returns a two-element array: index 0 holds the content provider interface and index 1 the
	 * label provider interface, the same two types getAdapter serves.
	 */
	public Class[] getAdapterList()
	{
		Class[] result = new Class[2];

		if(contentProviderClass == null)
		{
			try
			{
				contentProviderClass = Class.forName("org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		result[0] = contentProviderClass;

		if(labelProviderClass == null)
		{
			try
			{
				labelProviderClass = Class.forName("org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider");
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		result[1] = labelProviderClass;

		return result;
	}
}
