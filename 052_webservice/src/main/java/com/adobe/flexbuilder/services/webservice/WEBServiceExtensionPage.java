/*
 * Wizard page variant that lets the user pick an RDS server from a combo listing the servers known
 * to RDSServerManager, with a button to edit them in preferences. Choosing LCDS access enables and
 * fills these controls, and choosing direct access disables them. Picking a server stores it,
 * refills the destinations and copies its context root and URL into the project settings.
 * Validation then requires both a server and a destination under LCDS access.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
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

public class WEBServiceExtensionPage extends WEBServicePage
{

	public WEBServiceExtensionPage(WEBServiceWizard serviceWizard, WebService currentService)
	{
		super(serviceWizard, currentService);
	}

	/**
	 * Builds a three-column row in the access group with a label, the server combo and a configure
	 * button, all disabled until LCDS access is chosen.
	 */
	protected void createExtensions()
	{
		Composite rdsComposite = new Composite(accessGroup, SWT.NONE);
		GridLayout grid2 = new GridLayout(3, false);
		grid2.marginWidth = 0;
		grid2.marginHeight = 0;
		rdsComposite.setLayout(grid2);
		rdsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		rdsLabel = new Label(rdsComposite, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalIndent = 16;
		rdsLabel.setLayoutData(gd);
		rdsLabel.setText(PlaceStringResources.getString("wsImport.page1.rdsLabel"));
		rdsLabel.setEnabled(false);

		rdsServersCombo = new Combo(rdsComposite, SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd.widthHint = 245;
		gd.horizontalIndent = 4;
		rdsServersCombo.setLayoutData(gd);
		rdsServersCombo.setVisibleItemCount(8);
		rdsServersCombo.setEnabled(false);
		rdsServersCombo.addSelectionListener(new SelectionAdapter()
		{
			// The combo index maps to a server in the manager's vector, and destinations are
			// refilled for that server.
			public void widgetSelected(SelectionEvent e)
			{
				selectedRDSServer = getSelectedServer();
				populateDestinations();
				destinationLabel.setEnabled(true);
				destinationCombo.setEnabled(true);
				if(selectedRDSServer != null){
					wizard.projectSettings.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, selectedRDSServer.getContextRoot());
					wizard.projectSettings.put(ProjectConfigParams.SERVER_ROOT_URL, selectedRDSServer.getURLString());
				}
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
	 * Returns null until a server has been picked; otherwise it connects using that server's URL
	 * and context root.
	 */
	protected RDSServer getRDSServer() throws Exception {
		if(selectedRDSServer != null)
			return RDSServerUtil.getRDSServer(selectedRDSServer.getURLString(),selectedRDSServer.getContextRoot(),this.getShell());
		else
			return null;
	}

	protected void lcdsDestinationSelected()
	{
		rdsServersCombo.setEnabled(true);
		rdsLabel.setEnabled(true);
		configureButton.setEnabled(true);
		// The list is refilled on each switch to LCDS access, so servers added since then appear.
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
		// Item i of the combo is the description of server i in the vector, and getSelectedServer
		// relies on that order.
		Vector v = RDSServerManager.getServerVector();
		String[] s = new String[v.size()];
		for(int i = 0; i < v.size(); i++)
			s[i] = ((RDSServer)(v.get(i))).getDescription();
		
		rdsServersCombo.clearSelection();
		rdsServersCombo.setItems(s);
	}

	private RDSServer getSelectedServer()
	{	
		Vector v = RDSServerManager.getServerVector();
		// An index of -1 (nothing selected), or one past the current vector size, yields null.
		int lookup = rdsServersCombo.getSelectionIndex();
		if(lookup > -1 && lookup < v.size())
			return (RDSServer)v.get(lookup);
		else
			return null;
	}

	private void configureRDSServers()
	{
		// The description is captured before the dialog opens because the refill replaces all
		// items.
		int oldIndex = rdsServersCombo.getSelectionIndex();
		String oldDescription = null;
		if(oldIndex > -1)
			oldDescription = rdsServersCombo.getItem(oldIndex);

		// Opens the workbench preferences at the servers node, and the combo is refilled only
		// after this call returns.
		PreferencesOpener.openPreferences(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PreferencesOpener.serversNodeId);
		populateRDSServers();

		//restore the previous selection if the same server is still
		//at that index after the prefs dialog closes
		if(oldIndex > -1 && oldDescription != null && rdsServersCombo.getItemCount() > oldIndex)
		{
			if(oldDescription.equals(rdsServersCombo.getItem(oldIndex)))
			{
				rdsServersCombo.setText(oldDescription);
				Point s = new Point(oldIndex, oldIndex);
				rdsServersCombo.setSelection(s);
			}
		}
	}

	/**
	 * This method only ever marks the page incomplete, never complete. With direct access selected
	 * it leaves the state unchanged.
	 */
	protected void validateExtension()
	{
		if(lcdsAccessButton.getSelection())
		{
			if(rdsServersCombo.getSelectionIndex() == -1)
			{
				setPageComplete(false);
				return;
			}
			if(destinationCombo.getSelectionIndex() == -1)
			{
				setPageComplete(false);
				return;
			}
		}
	}

	private Combo rdsServersCombo;
	private Label rdsLabel;
	private Button configureButton;
	/**
	 * Holds the server last picked in the combo, or null, and getRDSServer reads it.
	 */
	private RDSServer selectedRDSServer;

}
