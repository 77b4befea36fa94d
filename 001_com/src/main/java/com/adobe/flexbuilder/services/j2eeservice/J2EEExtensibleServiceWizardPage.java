/*
 * Provides the RDS server picker at the top of the service wizard: a label, a read-only combo of
 * configured servers and a button that opens the RDS server preferences. Combo entries are filled
 * in the same order as RDSServerManager's server vector, so a combo index maps straight to a
 * vector entry. Choosing a server passes its context root and URL to the IRDSChangeListener given
 * in init, so init must run before the user can pick a server.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.extensions.IExtensibleServiceWizardPage;
import com.adobe.flexbuilder.services.j2eeservice.extensions.IRDSChangeListener;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.eclipse.RDSServerManager;
import com.adobe.rds.core.eclipse.views.PreferencesOpener;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class J2EEExtensibleServiceWizardPage implements IExtensibleServiceWizardPage 
{
    private IRDSChangeListener rdsChangeListener;
    private Combo cbServers;
    private Button btnServerProperties;
    
    public J2EEExtensibleServiceWizardPage()
    {
    }
    
    public void addTopControls(Composite parent1)
    {
        
        // Add the custom server configuration sections
        Composite parent = new Composite(parent1, SWT.NONE);
        parent.setLayoutData( new GridData(SWT.FILL, SWT.TOP, true, false));
        // Three columns: the label, the combo that grows to fill the width, and a fixed-width
        // button.
        GridLayout layout = new GridLayout(3, false);
        parent.setLayout(layout);
        GridData gd = null;
        
        Label lblRDSServer = new Label(parent, 16704);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        lblRDSServer.setLayoutData(gd);
        lblRDSServer.setText(Messages.getString("Wizard_RDS_ServerName"));

        cbServers = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN );
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        cbServers.setLayoutData(gd);
        cbServers.setVisibleItemCount(8);

        btnServerProperties = new Button(parent, SWT.NONE);
        gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
        gd.widthHint=75;
        btnServerProperties.setLayoutData(gd);
        btnServerProperties.setText(Messages.getString("Wizard_RDS_ServerConfigure")); 
        
        // Add all the listeners.
        addListeners();
        
        // Populate the combobox with servers.
        populateRDSServers();
    }

    public void addBottomControls(Composite composite)
    {
    }
    
    /**
     * Looks the selection up by position in the current server vector; returns null when nothing
     * is selected (index -1) or when the vector has become shorter than the selected index since
     * the combo was filled.
     */
    protected RDSServer getSelectedServer()
    {
        Vector<?> v = RDSServerManager.getServerVector();
        int lookup = cbServers.getSelectionIndex();
        if ((lookup > -1) && (lookup < v.size()))
        {
            return (RDSServer)v.get(lookup);
        }
        else
        {
            return null;
        }
    }
    
    protected void addListeners()
    {
        btnServerProperties.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e)
            {
                configureRDSServers();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
        cbServers.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e)
            {
                
                // Pass the selected server's context root and URL on for introspection.
                HashMap<ProjectConfigParams,String> projectSettings = new HashMap<ProjectConfigParams, String>();
                
                // A fresh settings map is built on every selection, and IS_AIR_PROJECT is sent as
                // "true" each time.
                RDSServer rdsServer = getSelectedServer();
                projectSettings.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, rdsServer.getContextRoot());
                projectSettings.put(ProjectConfigParams.SERVER_ROOT_URL, rdsServer.getURLString());
                projectSettings.put(ProjectConfigParams.IS_AIR_PROJECT, "true"); //$NON-NLS-1$
                rdsChangeListener.introspectRDSServer(projectSettings);

            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
            }
        });
        
    }

    /**
     * Remembers the selected index and its text, opens the servers preference page, then refills
     * the combo, since servers may have been added, removed or renamed there.
     */
    protected void configureRDSServers()
    {
        //opens RDS Preferences Panel and refreshes the list of servers.
        int oldIndex = cbServers.getSelectionIndex();
        String oldDescription = null;
        if (oldIndex > -1) 
        {
            oldDescription = cbServers.getItem(oldIndex);
        }

        PreferencesOpener.openPreferences(PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(), PreferencesOpener.serversNodeId);

        populateRDSServers();
        // The old choice is restored only if that index still exists and shows the same
        // description; e.g. with "Local" at index 1 before and after, it is put back, but if a
        // server was inserted ahead of it, the refilled combo keeps no selected item.
        if(oldIndex > -1 && cbServers.getItemCount() > oldIndex && oldDescription.equals(cbServers.getItem(oldIndex)))
        {
            cbServers.setText(oldDescription);
            Point s = new Point(oldIndex, oldIndex);
            cbServers.setSelection(s);
        }


    }
    
    protected void populateRDSServers()
    {
        // Items are written in vector order, which getSelectedServer relies on to map an index
        // back to a server; setItems replaces every previous entry.
        Vector<?> v = RDSServerManager.getServerVector();
        String [] s = new String[v.size()];
        for (int i=0;i<v.size();i++)
        {
            s[i] = ((RDSServer)v.get(i)).getDescription();
        }
        cbServers.clearSelection();
        cbServers.setItems(s);
    }

    public boolean getPageEnabledFlag()
    {
        return true;
    }
    
    @Override
    public void init(IRDSChangeListener rdsChangeListener) 
    {
        this.rdsChangeListener = rdsChangeListener;
    }

}
