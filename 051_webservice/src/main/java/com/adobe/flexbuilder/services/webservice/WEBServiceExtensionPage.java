/*
 * Wizard page variant that adds a row to the access group for choosing an RDS server: a label, a
 * read-only combo and a configure button. The row starts disabled. It is enabled and filled when
 * LCDS destination access is chosen, and disabled again for direct client access. Picking a server
 * stores it, fills the destinations and enables the destination controls. getRDSServer then
 * resolves the stored server by its URL and context root. Combo positions follow the order of
 * RDSServerManager's server vector, and both populateRDSServers and getSelectedServer depend on
 * that.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.eclipse.RDSServerManager;
import com.adobe.rds.core.eclipse.views.PreferencesOpener;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

/**
 * Extension version of the WEB Service Wizard page.  This page prompts for which RDS server 
 * to use.
 */
public class WEBServiceExtensionPage extends WEBServicePage
{
    private Label rdsLabel;
    private Combo rdsServersCombo;
    private Button configureButton;
    /**
     * Null until the user picks an entry in the combo; getRDSServer returns null while it is null.
     */
    private RDSServer selectedRDSServer;

    public WEBServiceExtensionPage(WEBServiceWizard wizard, WebService webService) 
    {
        super(wizard, webService);
    }
    
    /**
     * @see com.adobe.flexbuilder.services.webservice.WEBServicePage#createExtensions()
     */
    protected void createExtensions() 
    {
        Composite rdsComposite = new Composite(accessGroup, SWT.NONE);
        // Three columns hold the label, the combo and the configure button on one line.
        GridLayout grid2 = new GridLayout(3, false);
        grid2.marginWidth = 0;
        grid2.marginHeight = 0;
        rdsComposite.setLayout(grid2);
        rdsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        rdsLabel = new Label(rdsComposite, SWT.NONE);
        GridData gd = new GridData();
        // The indent places the row under the access radio buttons.
        gd.horizontalIndent = 16;
        rdsLabel.setLayoutData(gd);
        rdsLabel.setText(PlaceStringResources.getString("wsImport.page1.rdsLabel"));
        rdsLabel.setEnabled(false);

        rdsServersCombo = new Combo(rdsComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.widthHint = 245;
        gd.horizontalIndent = 4;
        rdsServersCombo.setLayoutData(gd);
        rdsServersCombo.setVisibleItemCount(8);
        rdsServersCombo.setEnabled(false);
        // Selecting a server is what enables the destination controls on this page.
        rdsServersCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e) 
            {
                selectedRDSServer = getSelectedServer();
                populateDestinations();                
                destinationLabel.setEnabled(true);
                destinationCombo.setEnabled(true);
            }
        });
        
        configureButton = new Button(rdsComposite, SWT.NONE);
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        configureButton.setLayoutData(gd);
        configureButton.setText(PlaceStringResources.getString("wsImport.page1.configureLabel"));
        configureButton.setEnabled(false);
        configureButton.addSelectionListener(new SelectionAdapter()
        {
           public void widgetSelected(SelectionEvent e) 
           {
               configureRDSServers();
           }

        });
      }
    
    /**
     * @see com.adobe.flexbuilder.services.webservice.WEBServicePage#getRDSServer()
     */
    protected RDSServer getRDSServer() throws Exception
    {
       // Without a chosen server there is nothing to connect to, so null is returned without
       // prompting.
       if (selectedRDSServer != null)
        return RDSServerUtil.getRDSServer(selectedRDSServer.getURLString(), 
                                          selectedRDSServer.getContextRoot(), getShell());
       else
           return null;     
    }
    
    protected void lcdsDestinationSelected()
    {
        rdsServersCombo.setEnabled(true);
        rdsLabel.setEnabled(true);
        configureButton.setEnabled(true);
        // The server list is rebuilt on every switch to LCDS access, so servers added elsewhere
        // appear.
        populateRDSServers();
    }
    
    protected void directClientAccessSelected()
    {
        rdsServersCombo.setEnabled(false);
        rdsLabel.setEnabled(false);
        configureButton.setEnabled(false);
    }
    
    private void populateRDSServers()
    {
        Vector<?> v = RDSServerManager.getServerVector();

        // Item i holds the description of vector entry i, and getSelectedServer maps a combo index
        // back to a server by that position.
        String[] s = new String[v.size()];
        for (int i = 0; i < v.size(); i++)
            s[i] = ((RDSServer) v.get(i)).getDescription();

        rdsServersCombo.clearSelection();
        rdsServersCombo.setItems(s);
    }
    
    private RDSServer getSelectedServer()
    {
        Vector<?> v = RDSServerManager.getServerVector();
        // The index is -1 when nothing is selected. The upper bound check covers a vector that has
        // shrunk since the combo was filled.
        int lookup = rdsServersCombo.getSelectionIndex();
        if (lookup > -1 && lookup < v.size())
            return (RDSServer)v.get(lookup);
        return null;
    }

    private void configureRDSServers()
    {
        // The current choice is recorded before the preferences open, because the server list may
        // change there.
        int oldIndex = rdsServersCombo.getSelectionIndex();
        String oldDescription = null;
        if (oldIndex > -1)
            oldDescription = rdsServersCombo.getItem(oldIndex);

        PreferencesOpener.openPreferences( PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getShell(),
                                          PreferencesOpener.serversNodeId );

        // The items are refilled from the possibly edited server list.
        populateRDSServers(); 
        
        // The selection is kept only if the same position still shows the same description. For
        // example, "Local" at index 2 stays selected if it is still at index 2, but is lost if a
        // server was inserted before it.
        if (oldIndex > -1 && oldDescription != null &&
            rdsServersCombo.getItemCount() > oldIndex &&
            oldDescription.equals(rdsServersCombo.getItem(oldIndex)))
        {
            // if same RDS server exists and description 
            // matches then keep selection.
            rdsServersCombo.setText(oldDescription);
            Point s = new Point(oldIndex,oldIndex);
            rdsServersCombo.setSelection(s);
        }  
    }
    
    /**
     * This method only marks the page incomplete and never sets it complete. With LCDS access
     * selected, both an RDS server and a destination must be chosen.
     */
    protected void validateExtension()
    {
        if (lcdsAccessButton.getSelection())
        {
            if (rdsServersCombo.getSelectionIndex() == -1)
            {
                 setPageComplete(false);
                 return ;
            }
            
            if (destinationCombo.getSelectionIndex() == -1)
            {
                 setPageComplete(false);
                 return ;
            }
        }
    }
}
