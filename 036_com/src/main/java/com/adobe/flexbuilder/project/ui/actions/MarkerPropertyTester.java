/*
 * Answers property tests from the expressions framework for a selection holding exactly one marker
 * item. The type, severity and message properties compare that marker value with the expected
 * value. The attribute property checks a named attribute for presence, or for equality when an
 * expected value is given. Any other receiver, property or read failure yields false.
 */
package com.adobe.flexbuilder.project.ui.actions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.views.markers.MarkerItem;

public class MarkerPropertyTester extends PropertyTester 
{
    /**
     * These property names also serve as the marker attribute keys read for severity and message.
     */
    protected static final String TYPE = "type"; //$NON-NLS-1$
    protected static final String SEVERITY = "severity"; //$NON-NLS-1$
    protected static final String MESSAGE = "message"; //$NON-NLS-1$
    protected static final String ATTRIBUTE = "attribute"; //$NON-NLS-1$
    
    public boolean test(Object receiver,
                        String property,
                        Object[] args,
                        Object expectedValue)
    {
        if (receiver instanceof IStructuredSelection)
        {
            IStructuredSelection selection = (IStructuredSelection)receiver;
            // Multi-selections and rows that are not MarkerItems never match.
            if (selection.size() != 1 || !(selection.getFirstElement() instanceof MarkerItem))
                return false;
            
            IMarker marker = ((MarkerItem)selection.getFirstElement()).getMarker();
            
            // getMarker can return null, for example on grouping rows; such items fall through to
            // false.
            if (marker != null)
            {
                try
                {
                    if (property.equals(TYPE))
                    {
                        // String.equals is used, so an expected value that is not a String never
                        // matches the type.
                        if (marker.getType().equals(expectedValue))
                        {
                            return true;
                        }
                        return false;
                    }
                    else if (property.equals(SEVERITY))
                    {
                        // Matches only when expectedValue is an Integer of equal value; Integer 2
                        // does not equal Long 2.
                        Integer severity = (Integer)marker.getAttribute(SEVERITY);
                        if (severity != null)
                        {
                            return severity.equals(expectedValue);
                        }
                        return false;
                    }
                    else if (property.equals(MESSAGE))
                    {
                        String message = (String)marker.getAttribute(MESSAGE);
                        if (message != null)
                        {
                            return message.equals(expectedValue);
                        }
                        return false;
                    }
                    else if (property.equals(ATTRIBUTE))
                    {
                        // args[0] names the attribute to read; with no arguments the test falls
                        // through to false.
                        if (args.length > 0)
                        {
                            Object attribute = marker.getAttribute((String)args[0]);
                            
                            if (attribute == null)
                            {
                                return false;
                            }
                            
                            // A null expected value turns this into a pure presence check.
                            if (expectedValue == null)
                            {
                                // asking just to see if we have the attribute
                                return true;
                            }
                            
                            return attribute.equals(expectedValue);
                        }
                    }
                }
                catch (CoreException e)
                {
                }
            }
        }
        
        // Reached for receivers that are not structured selections, unknown properties, missing
        // arguments and CoreException.
        return false;
    }
}
