/*
 * Wizard page variant that takes its RDS server from the project settings and offers the LCDS
 * access option only when the configured server type is BlazeDS, LCDS or AEP.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.rds.core.RDSServer;

import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

public class WEBServiceDefaultPage extends WEBServicePage
{

	public WEBServiceDefaultPage(WEBServiceWizard serviceWizard, WebService currentService)
	{
		super(serviceWizard, currentService);
	}
	
	/**
	 * Resolves the server from the wizard's stored project settings, so this page needs no server
	 * picker.
	 */
	protected RDSServer getRDSServer() throws Exception {
		return RDSServerUtil.getRDSServer(wizard.projectSettings,this.getShell()); 		
	}

	protected void createExtensions()
	{
		String strServerType = wizard.projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE);
		
		if(strServerType.equals("BlazeDS")
		  || strServerType.equals("LCDS")
		  || strServerType.equals("AEP")
		)
			lcdsAccessButton.setEnabled(true);
		else
			lcdsAccessButton.setEnabled(false);
	}

	/**
	 * With no server to pick, LCDS access only enables the destination controls.
	 */
	protected void lcdsDestinationSelected()
	{
		destinationLabel.setEnabled(true);
		destinationCombo.setEnabled(true);
	}

}
