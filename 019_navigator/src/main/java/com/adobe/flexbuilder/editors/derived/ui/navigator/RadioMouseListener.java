/*
 * On any mouse release, switches the delete-project dialog to deleting content, setting the flag
 * first and then driving both radio buttons from it.
 */
package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RadioMouseListener extends MouseAdapter
{
    RadioMouseListener( FlexResourceDeleteAction.DeleteProjectDialog dialog )
    {
        this.dialog = dialog;
    }

    public void mouseUp( MouseEvent e )
    {
        dialog.deleteContent = true;
        // Both buttons are set explicitly so the pair never disagrees with deleteContent.
        dialog.radio1.setSelection( dialog.deleteContent );
        dialog.radio2.setSelection( !dialog.deleteContent );
    }

    final FlexResourceDeleteAction.DeleteProjectDialog dialog;
}
