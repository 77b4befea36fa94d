/*
 * Builds the text of a debugger watch expression for a variable, using a Flex variable's own
 * expression text and any other variable's plain name.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter;

public class FlexWatchExpressionFactoryAdapter32 implements IWatchExpressionFactoryAdapter
{

	public String createWatchExpression(IVariable var) throws CoreException
	{
		if (var instanceof IFlexVariable)
			return ((IFlexVariable)var).getExpressionText();
		// Non-Flex variables fall back to their name alone.
		return var.getName();
	}

}
