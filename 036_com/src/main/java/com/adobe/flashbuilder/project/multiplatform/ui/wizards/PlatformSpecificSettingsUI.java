/*
 * Default platform-specific settings panel. createControl builds an enabling composite holding one
 * wrapping informational label, and getControl returns that composite, which is null until
 * createControl has run. getData always returns null, so this panel contributes no settings.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PlatformSpecificSettingsUI implements IPlatformSpecificSettingsUI
{
    protected Composite fControl;

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformSpecificSettingsUI#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public Composite createControl( Composite parent )
    {       
        fControl = new EnablingComposite( parent, SWT.NONE );
        fControl.setFont( parent.getFont() );
        fControl.setLayout( new GridLayout( 1, false ) );
        fControl.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        
        Label infoLabel = new Label( fControl, SWT.WRAP );
        // Filling both directions gives the wrapping label a width to wrap its text against.
        infoLabel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        infoLabel.setText( Messages.getString( "PlatformSpecificSettingsUI.infoLabel" ) ); //$NON-NLS-1$
        
        return fControl;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformSpecificSettingsUI#getControl()
     */
    @Override
    public Composite getControl()
    {
        return fControl;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformSpecificSettingsUI#getData()
     */
    @Override
    public Object getData()
    {
        // No platform-specific data is collected, so callers always receive null.
        return null;
    }
}
