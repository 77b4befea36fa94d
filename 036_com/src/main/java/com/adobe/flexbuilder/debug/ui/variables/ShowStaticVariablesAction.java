package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.jface.viewers.Viewer;

/**
 * Action to show static variables filter
 * 
 */
public class ShowStaticVariablesAction extends ViewFilterAction
{
    @Override
    protected String getPreferenceKey()
    {
        return "com.adobe.flexbuilder.debug.ui.variableFiltering.showStaticVariables"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {

        // A checked action shows static variables, so no filtering is done.
        if (getValue())
        {
            return true;
        }

        return select(element);

    }

    /**
     * @param element
     * @return true if this element should be displayed in the variable view.
     */
    public static boolean select(Object element)
    {
        // we only care about filtering static variables
        if (element instanceof IFlexVariable)
        {
            IFlexVariable variable = (IFlexVariable)element;

            // if it's not const, and it's static, it won't be shown
            return !(variable.isStatic() && !variable.isConst());

        }
        // Elements that are not Flex variables are never filtered.
        return true;
    }
}
