/* Stand-in for an Eclipse 3.2-era debug UI internal (not in current Eclipse releases): the variables view adapters the code subclasses, on top of the current asynchronous adapters. */
package org.eclipse.debug.internal.ui.elements.adapters;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousContentAdapter;
import org.eclipse.debug.internal.ui.viewers.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugUIConstants;

/** Gives the children of a variable: the variables of its value. */
public class VariableContentAdapter extends AsynchronousContentAdapter
{
	@Override
	protected Object[] getChildren(Object parent, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context) throws CoreException
	{
		return getChildren(parent, IPresentationContext.of(context));
	}

	@Override
	protected boolean hasChildren(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context) throws CoreException
	{
		return hasChildren(element, IPresentationContext.of(context));
	}

	protected Object[] getChildren(Object parent, IPresentationContext context) throws CoreException
	{
		return ((IVariable) parent).getValue().getVariables();
	}

	protected boolean hasChildren(Object element, IPresentationContext context) throws CoreException
	{
		return ((IVariable) element).getValue().hasVariables();
	}

	@Override
	protected boolean supportsPartId(String id)
	{
		return IDebugUIConstants.ID_VARIABLE_VIEW.equals(id) || IDebugUIConstants.ID_EXPRESSION_VIEW.equals(id);
	}
}
