/*
 * Default wizard page variant that takes its RDS server from the wizard's project settings. It
 * enables the LCDS access button only when the configured server type is BlazeDS or LCDS. Choosing
 * an LCDS destination simply enables the destination controls, with no separate server choice.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.rds.core.RDSServer;

import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

/**
 * Generic WEB Service destination page
 */
public class WEBServiceDefaultPage extends WEBServicePage
{
    public WEBServiceDefaultPage(WEBServiceWizard wizard, WebService webService) 
    {
        super(wizard, webService);
    }
    
    /**
     * @see com.adobe.flexbuilder.services.webservice.WEBServicePage#getRDSServer()
     */
    protected RDSServer getRDSServer() throws Exception
    {
        // Resolves the server from the wizard's project settings instead of a user choice on this
        // page.
        return RDSServerUtil.getRDSServer(wizard.projectSettings, getShell());
    }
    
    /**
     * @see com.adobe.flexbuilder.services.webservice.WEBServicePage#createExtensions()
     */
    protected void createExtensions() 
    {
        String strServerType = wizard.projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE);
        // Only the exact strings BlazeDS and LCDS count; any other type leaves LCDS access
        // disabled.
        if (strServerType.equals("BlazeDS") || strServerType.equals("LCDS"))
        {
            lcdsAccessButton.setEnabled(true);
        }
        else
        {
            lcdsAccessButton.setEnabled(false);
        }
    }
    
    protected void lcdsDestinationSelected()
    {
        destinationLabel.setEnabled(true);
        destinationCombo.setEnabled(true);
    }

}
