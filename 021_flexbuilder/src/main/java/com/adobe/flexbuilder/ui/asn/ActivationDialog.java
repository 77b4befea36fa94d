package com.adobe.flexbuilder.ui.asn;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells the user about the licence state that stops the product (for example an expired licence)
 * and offers to enter a serial number.
 */
public class ActivationDialog extends MessageDialog
{
    /**
     * The licence states the dialog is shown for.
     */
    public enum ActivationType
    {
        EXPIRED
    }

    /**
     * Index of the first button label, which super.open returns when that button is pressed.
     */
    private static final int ENTER_SERIAL_NUMBER = 0;

    public ActivationDialog(Shell parentShell, ActivationType type)
    {
        // The last argument makes the serial number button (index 0) the default.
        super(parentShell,
              Messages.getString("ActivationDialog.0"), //$NON-NLS-1$
              null,
              Messages.getString("ActivationDialog.1") + "\n\n" + Messages.getString("ActivationDialog.2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              MessageDialog.WARNING,
              new String[] { Messages.getString("ActivationDialog.3"), IDialogConstants.CLOSE_LABEL }, //$NON-NLS-1$
              0);
    }

    /**
     * Opens the dialog; its first button opens the serial number dialog.
     */
    public int open()
    {
        int result = super.open();
        if (result == ENTER_SERIAL_NUMBER)
        {
            new SerialNumberDialog(getParentShell()).open();
        }
        return result;
    }
}
