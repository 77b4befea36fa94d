package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.jface.viewers.Viewer;

/**
 * Filter that hides const variables unless the show-constants preference is on.
 */
public class ShowConstantsAction extends ViewFilterAction
{
	@Override
	protected String getPreferenceKey()
	{
		return IVariableDisplayConstants.SHOW_CONSTANTS_PREFERENCE_KEY;
	}
	
	/**
	 *  Selection is based on whether or not the "show constants" preference is enabled.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		// Constants are shown, so nothing is filtered out
		if ( getValue() )
		{
			return true;
		}

		return select(element);
	}
	
	/**
	 * Anything that is not an IFlexVariable always passes.
	 */
	public static boolean select(Object element)
	{
		
		if (element instanceof IFlexVariable)
		{
			IFlexVariable variable = (IFlexVariable)element;	
			
			if (variable.isConst() )
			{
				return false;
			}
		}
		
		return true;
	}
}
