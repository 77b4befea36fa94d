/*
 * Eclipse adapter factory that builds a new toggle-breakpoints target for editor parts
 * FlexBreakpointUtil.getEditor accepts, and null otherwise; getAdapterList advertises that one
 * adapter type.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.ui.IEditorPart;

public class FlexToggleBreakpointAdapterFactory implements IAdapterFactory
{
	private final static Class[] fAdapterList = 
	{
		IToggleBreakpointsTarget.class,
	};

	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adaptableObject instanceof IEditorPart)
		{
			IEditorPart editor = (IEditorPart)adaptableObject;
			if (FlexBreakpointUtil.getEditor(editor) != null)
			{
				// A fresh target is created per call, and adapterType is not checked.
				return new FlexToggleBreakpointsTarget();
			}
		}
		
		return null;
	}

	public Class[] getAdapterList()
	{
		return fAdapterList;
	}
}
