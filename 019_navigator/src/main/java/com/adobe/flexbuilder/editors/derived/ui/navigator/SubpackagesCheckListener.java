/*
 * Mirrors the delete-packages dialog's subpackages checkbox into its deleteSubpackages field on
 * every selection event.
 */
package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SubpackagesCheckListener extends SelectionAdapter
{
    SubpackagesCheckListener( FlexResourceDeleteAction.DeletePackagesDialog dialog )
    {
        this.dialog = dialog;
    }

    public void widgetSelected( SelectionEvent e )
    {
        Button checkBox = ( Button )e.widget;
        // Copies the current checked state instead of toggling, so repeated or duplicate events
        // still leave the flag matching the checkbox.
        dialog.deleteSubpackages = checkBox.getSelection();
    }

    final FlexResourceDeleteAction.DeletePackagesDialog dialog;
}
