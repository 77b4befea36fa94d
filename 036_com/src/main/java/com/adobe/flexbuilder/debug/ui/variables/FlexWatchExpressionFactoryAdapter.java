/*
 * Lets the debug UI make watch expressions from variables: every IFlexVariable qualifies, and its
 * getExpressionText becomes the expression.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapterExtension;

public class FlexWatchExpressionFactoryAdapter implements
		IWatchExpressionFactoryAdapter, IWatchExpressionFactoryAdapterExtension
{
	public boolean canCreateWatchExpression(IVariable variable)
	{
		if(variable instanceof IFlexVariable)
		{
			return true;
		}
		return false;
	}
	
	public String createWatchExpression(IVariable variable) throws CoreException
	{
		// The cast assumes canCreateWatchExpression returned true for this variable.
		return ((IFlexVariable) variable).getExpressionText();
	}
	
}
