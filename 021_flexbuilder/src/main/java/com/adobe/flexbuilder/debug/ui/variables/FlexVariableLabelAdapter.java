/*
 * Supplies the name and value text of Flex variables in the asynchronous variables viewer, using
 * the debug model presentation with id "com.adobe.flexbuilder.debug". Each call wraps the variable
 * in a FlexVariableLabel that asks for the name only or the value only, then gets its text from
 * the presentation. The superclass label is used instead when the part is not a debug view, or the
 * variable is not an IFlexVariable. The same fallback applies when the presentation returns null
 * or "<dummy>".
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.elements.adapters.VariableLabelAdapter;
import org.eclipse.debug.internal.ui.viewers.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.ui.IWorkbenchPart;

public class FlexVariableLabelAdapter extends VariableLabelAdapter
{
	protected IDebugModelPresentation getDebugModelPresentation (IPresentationContext context)
	{
		// Only a debug view can supply a model presentation; for any other part this returns null,
		// and both callers treat null as "use the default label".
		IWorkbenchPart part = context.getPart();
		if ( part instanceof IDebugView )
		{
			IDebugView view = (IDebugView)part;
			return view.getPresentation("com.adobe.flexbuilder.debug");
		}
		return null;
	}

	protected String getVariableName(IVariable variable, IPresentationContext context) throws CoreException 
	{
		if ( variable instanceof IFlexVariable )
		{		
			IDebugModelPresentation presentation = getDebugModelPresentation(context);
			if (presentation != null) 
			{
				// The flags (true, false) ask for the name alone; getValueText passes (false,
				// true) to ask for the value alone.
				FlexVariableLabel label = new FlexVariableLabel( (IFlexVariable)variable, true, false );
				String varName = presentation.getText(label);
				// A "<dummy>" result counts as no answer, the same as null, so the default name is
				// shown.
				if (varName != null && !varName.equals("<dummy>"))
					return varName;
			}
		}
		return super.getVariableName(variable, context);
	}

	
	protected String getValueText(IVariable variable, IValue value,	IPresentationContext context) throws CoreException 
	{
		if ( variable instanceof IFlexVariable )
		{		
			IDebugModelPresentation presentation = getDebugModelPresentation(context);
			if (presentation != null) 
			{
				FlexVariableLabel label = new FlexVariableLabel( (IFlexVariable)variable, false, true );
				String varValue = presentation.getText(label);
				if (varValue != null && !varValue.equals("<dummy>"))
					return varValue;
			}
		}
		// Every variable that is not a Flex variable reaches this default value text.
		return super.getValueText(variable, value, context);
	}

}
