/* Stand-in for an Eclipse 3.2-era debug UI internal (not in current Eclipse releases): the variables view adapters the code subclasses, on top of the current asynchronous adapters. */
package org.eclipse.debug.internal.ui.elements.adapters;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/** Fetches the children of a variable (the variables of its value) in the background. */
public class DeferredVariable implements IDeferredWorkbenchAdapter
{
	public Object[] getChildren(Object object)
	{
		try
		{
			return ((IVariable) object).getValue().getVariables();
		}
		catch (DebugException e)
		{
			return new Object[0];
		}
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		collector.add(getChildren(object), monitor);
		collector.done();
	}

	public boolean isContainer()
	{
		return true;
	}

	public ISchedulingRule getRule(Object object)
	{
		return null;
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		return null;
	}

	public String getLabel(Object o)
	{
		try
		{
			return ((IVariable) o).getName();
		}
		catch (DebugException e)
		{
			return ""; //$NON-NLS-1$
		}
	}

	public Object getParent(Object o)
	{
		return null;
	}
}
