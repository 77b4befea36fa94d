package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexMemberVariable;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.FlexVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jface.viewers.Viewer;

/**
 * Action to show inaccessible members filter
 * 
 */
public class ShowInaccessibleMembersAction extends ViewFilterAction
{
    @Override
    protected String getPreferenceKey()
    {
        return "com.adobe.flexbuilder.debug.ui.variableFiltering.showInaccessibleMembers"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {

        // A checked action means inaccessible members are shown, so filtering is skipped entirely.
        if (getValue())
        {
            return true;
        }

        return select(element);

    }

    /**
     * @param element
     * @return true if <code>element</code> should be displayed in the variable viewer. This method enforces MXML
     *         semantics, see [private], <mx_internal> etc.
     */
    public static boolean select(Object element)
    {
        // we only care about filtering [private] and <mx_internal> etc.
        // those are FlexMemberVariables with access != public
        try
        {
            // Only member variables carry an access scope; every other element passes through.
            if (!(element instanceof FlexMemberVariable))
            {
                return true;
            }
            FlexMemberVariable variable = (FlexMemberVariable)element;

            // see if variable's parent is a Flex IValue
            //  or a Flex IVariable (because sometimes alternative variable
            //  viewers think they're being clever by filtering out the value node)
            FlexDebugElement parentDebugElement = variable.getParent();
            // Without a Flex variable or value as parent there is nothing to qualify against, so
            // the member stays visible.
            if (!(parentDebugElement instanceof IFlexVariable) && !(parentDebugElement instanceof IFlexValue))
            {
                return true;
            }

            // get it's value if it's a value
            IFlexVariable parentVariable = null;
            // A value parent is mapped back to its owning variable so both parent shapes resolve
            // the same way.
            if (parentDebugElement instanceof IFlexValue)
            {
                parentVariable = ((IFlexValue)parentDebugElement).getFlexVariable();
            }
            else
            {
                parentVariable = (IFlexVariable)parentDebugElement;
            }

            IValue parentValue = null;
            // When the value has no owning variable, the value itself is used as the parent value.
            if (parentVariable != null)
            {
                parentValue = parentVariable.getValue();
            }
            else if (parentDebugElement instanceof FlexValue)
            {
                parentValue = (IValue)parentDebugElement;
            }

            // can't be sure if we're qualified or not without a parent value
            if (!(parentValue instanceof FlexValue))
            {
                return true;
            }
            

            // The scope numbers are used as they come from the model; an unknown one trips the
            // assert and is shown.
            int scope = variable.getScope();
            switch (scope)
            {
            	// These two scopes are never hidden.
            	case 0:
            	case 33554432:
            		// always visible
            		return true;
            		
            	case 8388608:
                case 16777216:
                {
                    // Protected / internal is like refining public

                	FlexStackFrame frame = FlexStackFrame.forObject(element);
                     // Visibility is judged against the current stack frame's scope chain; with no
                     // frame or an empty chain the member is shown.
                     if (frame != null)
                     {
                         FlexVariable[] scopeChain = frame.getScopeChain();
                         if (scopeChain != null && scopeChain.length > 0)
                         {
                        	 boolean found = false;
                        	 
                        	 // The namespace uses ':' between package and class while type names
                        	 // use '.', so it is rewritten before comparing.
                        	 String declaringClassOfProtectedVar = variable.getNamespace().replace(':', '.');
                        	 
                        	 int i = 0;
                        	 while (!found && i < scopeChain.length)
                             {
                                 IValue scopeChainValue = scopeChain[i].getValue();
                                 if (scopeChainValue instanceof FlexValue)
                                 {
                                     FlexValue flexValue = (FlexValue)scopeChainValue;
                                     FlexValue.ScopeChainEntryType scopeChainEntryType = flexValue.getScopeChainEntryType();
                                     if (scopeChainEntryType == FlexValue.ScopeChainEntryType.STATICS_OF_CLASS)
                                     {
                                         String simpleName = flexValue.getReferenceTypeName();
                                         // A trailing '$' marks the statics holder of a class;
                                         // removing it leaves the class name, e.g. "a.b.C$"
                                         // becomes "a.b.C".
                                         String classOnScopechain = simpleName.replaceFirst("\\$$", ""); //$NON-NLS-1$ //$NON-NLS-2$
                                         if (classOnScopechain.equals(declaringClassOfProtectedVar))
                                         {
                                             // same class, it should be visible
                                        	 found = true;
                                         }
                                         
                                         // only check the top level because we don't add scopes built with "with" to the scope chain view yet.
                                         if (scope == 8388608)
                                         {
                                             // For this scope only the first statics entry is
                                             // compared; the other scope keeps searching the whole
                                             // chain.
                                             break;
                                         }
                                     }
                                 }
                                 i++;
                             }
                        	 
                        	 // No matching class on the chain means the member is hidden.
                        	 if (!found)
                        	 {
                        		 // hide this!
                        		 return false;
                        	 }
                        	 else
                        	 {
                        		 // show it!
                        		 return true;
                        	 }
                         }
                     }
                     // if we're here, we couldn't get the scopechain. just show it.
                     return true;
                }	
                case 25165824:
                {
                    // Private is like refining source-file
                    FlexStackFrame frame = FlexStackFrame.forObject(element);
                    if (frame != null)
                    {
                        FlexVariable[] scopeChain = frame.getScopeChain();
                        if (scopeChain != null && scopeChain.length > 0)
                        {
                       	 boolean found = false;
                       	 
                       	 // Private members are matched by the package of the object that owns
                       	 // them, not by class.
                       	 String parentPackage = getPackage(parentValue);
                       	 
                       	 int i = 0;
                       	 while (!found && i < scopeChain.length)
                            {
                                IValue scopeChainValue = scopeChain[i].getValue();
                                if (scopeChainValue instanceof FlexValue)
                                {
                                    FlexValue flexValue = (FlexValue)scopeChainValue;
                                    FlexValue.ScopeChainEntryType scopeChainEntryType = flexValue.getScopeChainEntryType();
                                    if (scopeChainEntryType == FlexValue.ScopeChainEntryType.MEMBERS_OF_OBJECT)
                                    {
                                        String packageStr = getPackage(flexValue);
                                        // Both sides come from getPackage, so two unparseable
                                        // types both yield "" and count as a match.
                                        if (packageStr.equals(parentPackage))
                                        {
                                            // same package, it should be visible
                                       	 found = true;
                                       	 break;
                                        }
                                    }
                                }
                                i++;
                            }
                       	 
                       	if (!found)
                   		{
                   			// Breaking out of the switch reaches the final return false, hiding
                   			// the member.
                   			break;
                   		}
                       	
                   		// show it!
                   		return true;
                        }
                    }
                    // if we're here, we couldn't get the scopechain. just show it. 
                    return true;
                }
                default:
                	// With assertions disabled an unexpected scope falls through to being shown.
                	assert (false);
                	return true;
            }
            
            // if we've gotten here, then we're private and no one else has complained.
            // filter us out
            return false;
            
        }
        catch (DebugException de)
        {
            // this should never be...
            // ...but we shouldn't throw an exception back to the model
            // so just do the safe thing and show it
            return true;
        }
    }
    
    /**
     * Takes the text between the first '/' and the last '.' of the type name; e.g. "x/a.b.C" gives
     * "a.b". Without a '/' the start is 0, so "a.b.C" gives "a.b".
     */
    private static String getPackage(IValue value)
    {
        try
        {
            String type = value.getReferenceTypeName();
            int firstSlashIndex = type.indexOf('/');
            int lastDotIndex = type.lastIndexOf('.');
            
            // Also covers a type with no '.' at all, where lastIndexOf is -1.
            if (lastDotIndex <= firstSlashIndex)
            {
                return ""; //$NON-NLS-1$
            }
            
            return type.substring(firstSlashIndex + 1, lastDotIndex);
        }
        catch (DebugException e)
        {
            // A failed lookup yields "", which matches any other unparseable package.
            return ""; //$NON-NLS-1$
        }
    }
	
}
