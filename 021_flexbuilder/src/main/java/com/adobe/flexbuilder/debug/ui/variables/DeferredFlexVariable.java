/*
 * Supplies the children of a variable for a variables view that loads its contents in the
 * background. A Flex variable whose value is an IFlexValue with reference type name "XML" gets one
 * FlexXMLVariable wrapper as its only child; every other object gets the inherited children,
 * grouped by FlexVariablePartitioner.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.e31.FlexDebugE31Plugin;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.internal.ui.elements.adapters.DeferredVariable;

public class DeferredFlexVariable extends DeferredVariable
{
    /**
     * An XML-typed Flex variable gets a single FlexXMLVariable child;
     * all other children are partitioned.
     */
    public Object[] getChildren(Object object)
    {
        // FlexXMLVariable is excluded so the wrapper itself takes the inherited path instead of
        // being wrapped again.
        if (object instanceof IFlexVariable && !(object instanceof FlexXMLVariable))
        {
            IFlexVariable var = (IFlexVariable)object;
            IValue value;
            try
            {
                // A variable that no longer exists shows no children.
                value = var.getValue();
            }
            catch (DebugElementNoLongerExistsException e)
            {
                // Ignore
                return new Object[0];
            }
            try
            {
                if (value instanceof IFlexValue
                    && "XML".equals(value.getReferenceTypeName())) {
                    return new Object[] { new FlexXMLVariable(var) };
                }
            }
            catch (DebugException e)
            {
                // Failing to read the type name is logged through the main debug plugin and shows
                // no children.
                FlexDebugPlugin.log(e);
                return new Object[0];
            }
        }
        
        Object[] result = super.getChildren(object);
        try
        {
            result =  FlexVariablePartitioner.partition(result);
        }
        catch (CoreException e)
        {
            // If partitioning fails, the error is logged and the unpartitioned children from the
            // superclass are returned.
            FlexDebugE31Plugin.log(e);
        }
        return result;
    }
}
