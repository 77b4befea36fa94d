/*
 * A toggle action that stores its checked state under the group-inherited-members key; its filter
 * accepts every element, so a change only refreshes the variable view through the inherited
 * listener.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import org.eclipse.jface.viewers.Viewer;

/**
 * Action to toggle group inherited members
 * 
 */
public class ToggleGroupInheritedMembersAction extends ViewFilterAction
{

    /*
     * @see com.adobe.flexbuilder.debug.ui.variables.ViewFilterAction#getPreferenceKey()
     */
    @Override
    protected String getPreferenceKey()
    {
        return "com.adobe.flexbuilder.debug.ui.groupInheritedMembers"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return true;
    }
}
