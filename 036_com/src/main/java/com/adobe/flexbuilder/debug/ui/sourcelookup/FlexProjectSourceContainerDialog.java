/*
 * Extends the standard list-selection dialog with a checkbox for also adding referenced projects.
 * The checkbox's listener copies its state into fAddReferencedProjects, and callers read that
 * state through isAddReferencedProjects. Because the value lives in a field rather than in the
 * widget, it can still be read after the dialog's controls are gone.
 */
package com.adobe.flexbuilder.debug.ui.sourcelookup;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;

/**
 * List selection dialog with a checkbox for adding referenced projects.
 */
public class FlexProjectSourceContainerDialog extends ListSelectionDialog
{
    public FlexProjectSourceContainerDialog( Shell parentShell, Object input, IStructuredContentProvider contentProvider, ILabelProvider labelProvider, String message )
    {
        super( parentShell, input, contentProvider, labelProvider, message );
    }

    protected Control createDialogArea( Composite parent )
    {
        Composite content = ( Composite )super.createDialogArea( parent );

        Font font = parent.getFont();
        // The checkbox is created in the composite that already holds the list, after it, so it
        // follows the list in that layout.
        final Button addReferenced = new Button( content, SWT.CHECK );
        addReferenced.setText( Messages.getString( "FlexProjectSourceContainerDialog.0" ) ); //$NON-NLS-1$
        addReferenced.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // The state is copied on every toggle because the button is disposed with the
                // dialog and cannot be queried afterwards.
                fAddReferencedProjects = addReferenced.getSelection();
            }
        } );
        // The box starts from the field's current value, which is unchecked unless the user has
        // toggled it.
        addReferenced.setSelection( fAddReferencedProjects );
        addReferenced.setFont( font );

        applyDialogFont( content );
        return content;
    }

    /**
     * @return Returns the fAddReferencedProjects.
     */
    public boolean isAddReferencedProjects()
    {
        return fAddReferencedProjects;
    }

    /**
     * Stays false unless the user ticks the checkbox.
     */
    private boolean fAddReferencedProjects = false;
}
