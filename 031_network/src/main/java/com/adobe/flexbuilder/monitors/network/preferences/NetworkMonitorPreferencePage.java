package com.adobe.flexbuilder.monitors.network.preferences;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * User Interface of the Network Monitor Preference page.
 */
public class NetworkMonitorPreferencePage extends FieldEditorPreferencePage
        implements IWorkbenchPreferencePage
{
    /**
     * Label for the event port preferences.
     */
    Label eventPortField;
    
    /**
     * Label for the http/intercept port preferences.
     */
    Label httpPortField;
    
    /**
     * A checkbox to determine if the network requests should be cleared when
     * the network monitor is started.
     */
    BooleanFieldEditor clearField;
    
    /**
     * A checkbox to determine if the network monitor should be suspended when
     * it is started.
     */
    BooleanFieldEditor suspendOnStartField;
    
    /**
     * A checkbox to ignore SSL warnings.
     */
    BooleanFieldEditor ignoreSSLWarningsField;
    
    /**
     * Port numbers shown on the page.
     */
    private final static String EVENT_PORT = "27813"; //$NON-NLS-1$

    /**
     * These literals duplicate the defaults in NetworkMonitorPreference and are shown as fixed
     * text, not read from the store, so a changed default would not appear here.
     */
    private final static String INTERCEPT_PORT = "37813"; //$NON-NLS-1$
    
    /**
     * Constructs the NetworkMonitorPreference page
     */
    public NetworkMonitorPreferencePage()
    {
        // GRID layout lets the labels below sit in the same grid as the field editors.
        super(org.eclipse.jface.preference.FieldEditorPreferencePage.GRID);
        setPreferenceStore(NetworkMonitorPlugin.getDefault().getPreferenceStore());
    }

    /**
     * Create the field editors for the NetworkMonitorPreference page
     */
    public void createFieldEditors()
    {
        // The ports are plain labels rather than field editors, so they are not editable and are
        // never written to the store.
        eventPortField = new Label(getFieldEditorParent(), SWT.NONE);
        
        // On Mac OS X an extra tab is used to line the event port text up with the intercept port
        // text below.
        if(Platform.getOS().equals(Platform.OS_MACOSX)){
	        eventPortField.setText(Messages.getString("NetworkMonitorPreferencePage.event_port") + //$NON-NLS-1$
	        					   "\t\t" + EVENT_PORT); //$NON-NLS-1$
        } else {
	        eventPortField.setText(Messages.getString("NetworkMonitorPreferencePage.event_port") + //$NON-NLS-1$
			   "\t" + EVENT_PORT); //$NON-NLS-1$
        }
        
        GridData labelGridData = new GridData(GridData.FILL, 0,
                true, false);
        
        
        eventPortField.setLayoutData(labelGridData);
        // The "name" data ties the label to its preference key for code that looks the widget up
        // by key.
        eventPortField.setData("name", NetworkMonitorPreference.EVENT_PORT.getName()); //$NON-NLS-1$
        
        
        httpPortField = new Label(getFieldEditorParent(), SWT.NONE);
        httpPortField.setLayoutData(new GridData(GridData.FILL, 0, true, false));
        
        httpPortField.setText( Messages.getString("NetworkMonitorPreferencePage.intercept_port") + //$NON-NLS-1$
		   "\t" + INTERCEPT_PORT); //$NON-NLS-1$
        
        httpPortField.setData("name", NetworkMonitorPreference.HTTP_PORT.getName()); //$NON-NLS-1$
        
        // An empty label acts as a spacer row before the checkboxes.
        new Label(getFieldEditorParent(), SWT.NONE);

        clearField = new BooleanFieldEditor(NetworkMonitorPreference.CLEAR_ON_START.getName(),
                Messages.getString("NetworkMonitorPreferencePage.clear"), //$NON-NLS-1$
                getFieldEditorParent());

        // Only editors passed to addField are loaded, stored and reset by the page.
        addField(clearField);
        
        suspendOnStartField = new BooleanFieldEditor(NetworkMonitorPreference.SUSPEND_ON_START.getName(), Messages.getString("NetworkMonitorPreferencePage.suspendOnStart"), getFieldEditorParent()); //$NON-NLS-1$
        addField(suspendOnStartField);        
        
        ignoreSSLWarningsField = new BooleanFieldEditor(NetworkMonitorPreference.IGNORE_SSL_WARNINGS.getName(), Messages.getString("NetworkMonitorPreferencePage.ignoreSSLWarnings"), getFieldEditorParent()); //$NON-NLS-1$
        addField(ignoreSSLWarningsField);

        // Add Note field
        Label note = new Label(getFieldEditorParent(), SWT.NONE);
        note.setText(Messages.getString("NetworkMonitorPreferencePage.noteSSLChecks"));//$NON-NLS-1$
                
        // Help is attached to getControl(), which is expected to exist by the time field editors
        // are created.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),
                "com.adobe.flexbuilder.help.NetworkMonitorPreferencePage"); //$NON-NLS-1$
    }

    public void init(IWorkbench workBench)
    {
    }

    /**
     * Resets the editor fields to their default values.
     */
    @Override
    protected void performDefaults()
    {
        // The superclass resets only the added field editors; the port labels are left alone.
        super.performDefaults();
    }
}
