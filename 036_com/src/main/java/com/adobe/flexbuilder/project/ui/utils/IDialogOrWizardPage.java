package com.adobe.flexbuilder.project.ui.utils;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * IDialogOrWizardPage:
 * 
 * Provides the interfaces required by the FlexLibraryOptionsUI. Since different
 * clients of the FlexLibraryOptionsUI require different containers (for
 * example, a WizardPage from a wizard vs. DialogPage from a dialog), this
 * interface acts as an adapter class in isolating the FlexLibraryOptionsUI from
 * the container in which it is placed.
 */

public interface IDialogOrWizardPage
{
    /**
     * Gives the hosting page's shell, so dialogs can be parented to it.
     */
    public Shell getShell();

    public boolean isValid();

    /**
     * Implementations are expected to pass this validity on to the hosting page.
     */
    public void setValid(boolean isValid);

    // Used when editing the FlexLibraryProperties directly
    public void setErrorMessage(String message);

    /**
     * Shows a plain message; the other overload also takes the message type.
     */
    public void setMessage(String title);

    public void setMessage(String messageString, int messageType);

    /**
     * Returns the layout after applying the host's spacing, with margins optional.
     */
    public GridLayout initGridLayout(GridLayout layout, boolean margins);
}
