package com.adobe.flexbuilder.mxml.editor.views.inspector;

import org.eclipse.swt.widgets.Shell;

/**
 * An interface that describes the ability to display a dialog.
 * 
 */
public interface IDialogProvider
{
    /**
     * Opens the dialog.
     * 
     * @param inShell Parent shell.
     */
    void openDialog(Shell inShell);
}
