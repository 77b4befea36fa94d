/*
 * Produces the name and value text for variables in the debug view. For Flex variables it asks the
 * debug model presentation to render a FlexVariableLabel; otherwise it falls back to the
 * platform's default labels. Both overrides take the same path: get the model presentation from
 * the context, render the label, then accept the text unless it is null or "<dummy>".
 */
package com.adobe.flexbuilder.debug.e33.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.variables.FlexVariableLabel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.model.elements.VariableLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.views.DebugModelPresentationContext;
import org.eclipse.debug.ui.IDebugModelPresentation;

public class FlexVariableLabelProvider extends VariableLabelProvider
{
	protected IDebugModelPresentation getDebugModelPresentation(IPresentationContext context)
	{
		// Only this context type carries a model presentation; any other context gives null, which
		// sends callers to the superclass.
		if ( context instanceof DebugModelPresentationContext)
		{
			return ( (DebugModelPresentationContext) context ).getModelPresentation();
		}

		return null;
	}

	@Override
	protected String getVariableName(IVariable variable, IPresentationContext context) throws CoreException
	{
		if(variable instanceof IFlexVariable)
		{
			IDebugModelPresentation presentation = getDebugModelPresentation(context);
			if (presentation != null)
			{
				// Passes true,false here and false,true in getValueText, the only difference
				// between the two paths.
				String retval = presentation.getText(new FlexVariableLabel((IFlexVariable)variable, true, false));
				// A null or "<dummy>" result is rejected, so the superclass name is used instead.
				if(retval != null && !retval.equals("<dummy>")) {
					return retval;
				}
			}
		}

		return super.getVariableName(variable, context);
	}

	@Override
	protected String getValueText(IVariable variable, IValue value, IPresentationContext context) throws CoreException
	{
		if(variable instanceof IFlexVariable)
		{
			IDebugModelPresentation presentation = getDebugModelPresentation(context);
			if (presentation != null)
			{
				String retval = presentation.getText(new FlexVariableLabel((IFlexVariable)variable, false, true));
				if(retval != null && !retval.equals("<dummy>")) {
					return retval;
				}
			}
		}

		// Reached for non-Flex variables, for contexts without a model presentation, and for
		// rejected text.
		return super.getValueText(variable, value, context);
	}
}
