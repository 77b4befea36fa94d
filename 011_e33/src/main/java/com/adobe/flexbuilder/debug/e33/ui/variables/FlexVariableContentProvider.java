/*
 * Supplies variable children to the debug view by overriding two hooks of the platform's variable
 * content provider and passing each call to a cross-version helper. Each provider object owns its
 * own helper, and the presentation context and update arguments are not used.
 */
package com.adobe.flexbuilder.debug.e33.ui.variables;

import com.adobe.flexbuilder.debug.ui.variables.FlexVariableContentProviderForAllEclipseVersions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.internal.ui.model.elements.VariableContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class FlexVariableContentProvider extends VariableContentProvider
{
	public FlexVariableContentProviderForAllEclipseVersions contentProvider = new FlexVariableContentProviderForAllEclipseVersions();
	
	protected Object[] getAllChildren(Object parent,
			IPresentationContext context) throws CoreException
	{
		return contentProvider.getAllChildren(parent);
	}

	@Override
	protected boolean hasChildren(Object element, IPresentationContext context, IViewerUpdate monitor) throws CoreException
	{
		// Only the element is passed on, so the answer cannot vary with the view or update in
		// progress.
		return contentProvider.hasChildren(element);
	}
}
