/*
 * A toggle action whose checked state the inherited run stores under its preference key; because
 * select accepts every element, toggling removes no rows and only prompts a view refresh.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import org.eclipse.jface.viewers.Viewer;

/**
 * Action to show qualified names filter
 * 
 */
public class ShowQualifiedNamesAction extends ViewFilterAction
{
    @Override
    protected String getPreferenceKey()
    {
        return "com.adobe.flexbuilder.debug.ui.variableFiltering.showQualifiedNames"; //$NON-NLS-1$
    }

    /*
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
        return true;
    }

}
