/*
 * Works out the children shown under a debugger variable. An XML-typed value gets one
 * FlexXMLVariable wrapper as its only child. Otherwise, when the group-inherited-members
 * preference is on and the parent is a FlexVariable, the children come from a FlexVariablesAtLevel
 * at level 0; if not, they are the value's own variables. Either list is split up by
 * FlexVariablePartitioner.partition.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.debug.variables.FlexXMLVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.preference.IPreferenceStore;

public class FlexVariableContentProviderForAllEclipseVersions
{
	public Object[] getAllChildren(Object parent) throws CoreException
	{
		// A parent that is not an IFlexVariable makes this cast throw ClassCastException.
		IFlexVariable flexVariable = (IFlexVariable) parent;
		// A FlexXMLVariable is not checked again, so its children are not replaced by a second
		// wrapper.
		if(!(parent instanceof FlexXMLVariable))
		{
    		// Special handling for parsing XML
    		IValue value = flexVariable.getValue();
    		if(value instanceof IFlexValue)
    		{
    			if("XML".equals(value.getReferenceTypeName()))
    			{
    				return new Object[] {new FlexXMLVariable(flexVariable)};
    			}
    		}
		}
		
		// Check for grouping inherited members by class
		Object[] children = null;
        IPreferenceStore store = FlexDebugUIPlugin.getDefault().getPreferenceStore();
		boolean group = store.getBoolean(IVariableDisplayConstants.GROUP_INHERITED_MEMBERS);
		if(group && parent instanceof FlexVariable)
		{
			children = new FlexVariablesAtLevel((FlexVariable) flexVariable, 0).getValue().getVariables();  
		}
		
		// Used when grouping is off, or when the level-0 value has no variables.
		if (children == null)
	    {
			children = flexVariable.getValue().getVariables();
    	}
		return FlexVariablePartitioner.partition(children);
	}
	
	public boolean hasChildren(Object element) throws CoreException
	{
		IFlexVariable flexVariable = (IFlexVariable) element;
		return flexVariable.getValue().hasVariables();
	}
}
