/* Stand-in for an Eclipse 3.2-era debug UI internal (not in current Eclipse releases): the variables view adapters the code subclasses, on top of the current asynchronous adapters. */
package org.eclipse.debug.internal.ui.elements.adapters;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.viewers.provisional.AsynchronousLabelAdapter;
import org.eclipse.debug.internal.ui.viewers.provisional.IPresentationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

/** Labels a variable as "name = value". */
public class VariableLabelAdapter extends AsynchronousLabelAdapter
{
	@Override
	protected String[] getLabels(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context) throws CoreException
	{
		IPresentationContext old = IPresentationContext.of(context);
		IVariable variable = (IVariable) element;
		return new String[] { getVariableName(variable, old) + " = " + getValueText(variable, variable.getValue(), old) }; //$NON-NLS-1$
	}

	protected String getVariableName(IVariable variable, IPresentationContext context) throws CoreException
	{
		return variable.getName();
	}

	protected String getValueText(IVariable variable, IValue value, IPresentationContext context) throws CoreException
	{
		return value.getValueString();
	}

	@Override
	protected ImageDescriptor[] getImageDescriptors(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context)
	{
		return new ImageDescriptor[1];
	}

	@Override
	protected FontData[] getFontDatas(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context)
	{
		return new FontData[1];
	}

	@Override
	protected RGB[] getForegrounds(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context)
	{
		return new RGB[1];
	}

	@Override
	protected RGB[] getBackgrounds(Object element, org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext context)
	{
		return new RGB[1];
	}
}
