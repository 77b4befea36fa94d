/*
 * Builds the child list of a Flex variable for the asynchronous variables viewer. If the variable
 * is not already a FlexXMLVariable and its value is an IFlexValue whose reference type name is
 * "XML", it gets a single FlexXMLVariable child wrapping it. Otherwise the value's variables go
 * through FlexVariablePartitioner.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.elements.adapters.VariableContentAdapter;
import org.eclipse.debug.internal.ui.viewers.provisional.IPresentationContext;

public class FlexVariableContentAdapter extends VariableContentAdapter
{
	protected Object[] getChildren(Object parent, IPresentationContext context) throws CoreException
	{
		// The cast is unchecked, so parent must be an IFlexVariable; the adapter factory returns
		// this adapter only for such objects.
		IFlexVariable parentVariable  = (IFlexVariable)parent;

		// an XML value shows its content through a single XML wrapper child
		if ( !(parent instanceof FlexXMLVariable) )
		{
			IValue value = parentVariable.getValue();
			if ( value instanceof IFlexValue && "XML".equals(value.getReferenceTypeName()) )
			{
				Object[] res = new Object[1];
				res[0] = new FlexXMLVariable(parentVariable);
				return res;
			}
		}

		Object[] res = parentVariable.getValue().getVariables();
		return FlexVariablePartitioner.partition(res);
	}
	
	protected boolean hasChildren(Object element, IPresentationContext context) throws CoreException
	{
		IFlexVariable parentVariable  = (IFlexVariable)element;
		return parentVariable.getValue().hasVariables();
	}	
}
