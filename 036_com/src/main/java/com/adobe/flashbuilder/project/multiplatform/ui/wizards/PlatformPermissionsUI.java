/*
 * Shows platform permissions in a table, with a read-only text box describing the selected
 * permission. setPermissions stores clones of the given permissions, and it has to run before
 * createControl because createTable hands fPermissions to the table. createControl builds the
 * table and the description box, then schedules a UI job that selects the first row and fills in
 * its description. Every later selection change refreshes the description.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class PlatformPermissionsUI implements IPlatformPermissionsUI
{
    /**
     * Null until setPermissions runs; after that it is never null, though it may be empty.
     */
    protected List<IPlatformPermissions> fPermissions;
    protected PlatformPermissionsTable fPermissionsTable;
    protected Text fDescription;
    protected Composite fControl;

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Composite createControl( Composite parent )
    {
        fControl = new EnablingComposite( parent, SWT.NONE );
        fControl.setFont( parent.getFont() );
        fControl.setLayout( new GridLayout( 1, false ) );
        fControl.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        
        createTable( fControl );
        createDescriptionControls( fControl );
        
        // The first selection is deferred to a UI job that runs after createControl returns, once
        // the table exists.
        UIJob updateDescriptionJob = new UIJob("Update description") 
        {
            @Override
            public IStatus runInUIThread( IProgressMonitor monitor )
            {
                // A programmatic SWT select sends no selection event, so the description is
                // updated by hand. On an empty table the index is ignored and nothing changes.
                fPermissionsTable.getTable().select( 0 ); // Select the first by default.               
                updateDescriptionText();
                return Status.OK_STATUS;
            }
        };
        // A system job is hidden from the progress views.
        updateDescriptionJob.setSystem( true );
        updateDescriptionJob.schedule();
        
        return fControl;
    }
    
    protected void createTable( Composite parent )
    {
        // The table and the description controls are parented to fControl, not to the parent
        // argument.
        fPermissionsTable = new PlatformPermissionsTable( fControl, fPermissions );
        fPermissionsTable.addSelectionChangedListener(new ISelectionChangedListener() 
        {             
            @Override
            public void selectionChanged( SelectionChangedEvent event ) 
            {
                updateDescriptionText();
            }
        });
    }
    
    protected void createDescriptionControls( Composite parent )
    {
        Label descLabel = new Label( fControl, SWT.NONE );
        descLabel.setText( Messages.getString( "PlatformPermissionsUI.description" ) ); //$NON-NLS-1$
        
        fDescription = new Text( fControl, SWT.READ_ONLY | SWT.WRAP );
        GridData gd = new GridData( GridData.FILL_BOTH );
        FontData fontData[] = fDescription.getFont().getFontData();
        // The height fits three text lines plus 20 pixels of padding; for example, a font height
        // of 10 gives 3*10+12+8 = 50.
        gd.heightHint = ( ( ( 3 * fontData[0].getHeight() ) + 12 ) + 8 ); 
        gd.widthHint = 440;
        fDescription.setLayoutData( gd );        
    }
    
    protected void updateDescriptionText()
    {
        IPlatformPermissions item = fPermissionsTable.getSelectedItem();
        // With no selection, the previous description text stays.
        if (item != null)
        {
            fDescription.setText( item.getDescription() );
            fDescription.redraw();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI#getControl()
     */
    @Override
    public Composite getControl()
    {
        return fControl;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI#getPermissions()
     */
    @Override
    public List<IPlatformPermissions> getPermissions()
    {
        return fPermissions;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI#setPermissions(java.util.List)
     */
    @Override
    public void setPermissions( List<IPlatformPermissions> permissions )
    {
        if (permissions != null)
        {
            // Each permission is cloned, so edits made in the table change the copies rather than
            // the caller's objects.
            fPermissions = new ArrayList<IPlatformPermissions>( permissions.size() );
            for( IPlatformPermissions permission : permissions )
                fPermissions.add( permission.clone() );
        }
        else
        {
            // Always make sure we have a list to make it easy to work with.
            fPermissions = new ArrayList<IPlatformPermissions>();   
        }       
    }    
}
