/*
 * Keeps the delete-project dialog's deleteContent flag in step with its radio buttons by writing
 * the dialog's fields directly.
 */
package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ContentRadioListener extends SelectionAdapter
{
    ContentRadioListener( FlexResourceDeleteAction.DeleteProjectDialog dialog )
    {
        this.dialog = dialog;
    }

    public void widgetSelected( SelectionEvent e )
    {
        Button button = ( Button )e.widget;
        // SWT fires selection on both the deselected and newly selected radio, so only the
        // selected one acts; the flag becomes true exactly when radio1 is chosen.
        if( button.getSelection() )
            dialog.deleteContent = button == dialog.radio1;
    }

    final FlexResourceDeleteAction.DeleteProjectDialog dialog;
}
