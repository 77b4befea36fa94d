package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * A table of the permissions of a platform: checking a row enables that permission.
 */
public class PlatformPermissionsTable extends CheckboxTableViewer
{
    public PlatformPermissionsTable( Composite parent, List<IPlatformPermissions> permissions )
    {
        // SWT.SINGLE allows one selected row, so the first element of the selection is the whole
        // selection.
        super( new Table( parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE ) );
        getTable().setLayoutData( new GridData( GridData.FILL_BOTH ) );
        setContentProvider( new ArrayContentProvider() );
        setLabelProvider( new LabelProvider()
        {
            @Override
            public String getText( Object element )
            {
                // A permission shows its user-visible names, e.g. "Camera, Microphone".
                StringBuilder text = new StringBuilder();
                for ( String name : ( (IPlatformPermissions) element ).getUserVisibleNames() )
                {
                    if ( text.length() > 0 )
                        text.append( ", " ); //$NON-NLS-1$
                    text.append( name );
                }
                return text.toString();
            }
        } );
        // The input is set before setChecked, because a check can only be set on an element the
        // viewer already shows.
        setInput( permissions );
        // A null list gives an empty table through ArrayContentProvider.
        if ( permissions != null )
        {
            for ( IPlatformPermissions permission : permissions )
                setChecked( permission, permission.isEnabled() );
        }
        addCheckStateListener( new ICheckStateListener()
        {
            // A check change writes straight to the permission object, with no separate apply step
            // in this table.
            public void checkStateChanged( CheckStateChangedEvent event )
            {
                ( (IPlatformPermissions) event.getElement() ).setEnabled( event.getChecked() );
            }
        } );
    }

    /**
     * @return the permission of the selected row, or null
     */
    public IPlatformPermissions getSelectedItem()
    {
        IStructuredSelection selection = (IStructuredSelection) getSelection();
        // getFirstElement returns null when no row is selected.
        return (IPlatformPermissions) selection.getFirstElement();
    }
}
