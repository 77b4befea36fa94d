package com.adobe.flexbuilder.editors.mxml.views.inspector;

import org.eclipse.swt.widgets.Shell;

/*
 * Used in conjunction with PropertiesManager#showDialog
 */
public interface IDialogProvider
{
    /**
     * This will be called from the UI thread.
     */
    void openDialog(Shell shell);
}
