/*
 * Extends a WizardDialog so that each Back, Next, Cancel and Finish press is first offered to a
 * delegate, which can block it by returning false. When the wizard's action is ShowProperties the
 * delegate is wizard.properties; otherwise it is wizard.activeWizard. The data wizard page is the
 * exception: there, Next runs a server check and Cancel skips the delegate. Before calling the
 * inherited handler, each method moves focus to the current page's control. Finish first stores
 * the delegate's service result on the wizard and sets the public finished flag.
 */
package com.adobe.flexbuilder.DCDService.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class  ServiceWizardDialog extends WizardDialog 
{
	ServiceWizard wizard;
	public boolean finished = false;
	public ServiceWizardDialog( Shell parentShell, ServiceWizard newWizard )
	{
		super(parentShell, newWizard);
		wizard = newWizard;
	}

	public void create()
	{
		super.create();
	}
	
	protected void backPressed()
	{
		if (wizard.action.equals(ServiceWizardActionEnum.ShowProperties)){

			if (wizard.properties.backPressed())
			{
				getCurrentPage().getControl().setFocus(); 
				super.backPressed();
			}
		}
		else{

			if( !wizard.activeWizard.backPressed() )
			{
				return;
			}
			getCurrentPage().getControl().setFocus();
			super.backPressed();
		}
	}
	
	protected void nextPressed() 
	{
		if (wizard.action.equals(ServiceWizardActionEnum.ShowProperties)){
			
			if (wizard.properties.nextPressed()){
				getCurrentPage().getControl().setFocus(); 
				super.nextPressed();
			}
		}
		else	
		{
			//check for data wizard page
			if(wizard.datawizardpage != null && wizard.datawizardpage.isCurrentWizardPage())
			{
			//these service types need a server to create the service, so we halt the wizard 
			//and execute the command to create a server
			String selectedType = wizard.wizards.get(wizard.activeWizard);
			String projectType = ServiceWizard.getProjectProperties().get(ProjectConfigParams.DCDSERVER_TYPE);
			// For PHP, ColdFusion, BlazeDS or LCDS, when called from Flex Builder and the
			// project's server type is an empty string, the page does not advance. An error is
			// shown instead, and if that call returns true the dialog closes and a command for the
			// selected type runs.
			if (ServiceWizard.isCalledFromFB() && projectType.equals("") && (selectedType.equals("PHP") || selectedType.equals("ColdFusion") || selectedType.equals("BlazeDS") || selectedType.equals("LCDS"))){
				if(DCRADServiceUtility.showServerRequiredError(this.getShell(), selectedType)){
					close();
					DCRADServiceUtility.executeCommand(selectedType);
				}
				
				return;
			}
			getCurrentPage().getControl().setFocus();
			super.nextPressed();
			}
			else
			{
			if( !wizard.activeWizard.nextPressed()  )
			{
				return;
			}
			getCurrentPage().getControl().setFocus();
			super.nextPressed();
			}
		}
	}
	
	
	
	protected void cancelPressed() 
	{
		if (wizard.action.equals(ServiceWizardActionEnum.ShowProperties)){
			
			if (wizard.properties.cancelPressed()){
				getCurrentPage().getControl().setFocus();
				super.cancelPressed();
			}
		}
		else{
     	//check for data wizard page
		if(wizard.datawizardpage != null && wizard.datawizardpage.isCurrentWizardPage())
		{
		//cancel can be handled without validation on the data wizard page
			getCurrentPage().getControl().setFocus();
			super.cancelPressed();
		}
		else
		{
			if( wizard.activeWizard.cancelPressed() )
			{
				getCurrentPage().getControl().setFocus();
				super.cancelPressed();
			}
		}
		}
		
		
	}

	protected void finishPressed() 
	{
		
		if (wizard.action.equals(ServiceWizardActionEnum.ShowProperties)){
			
			if (wizard.properties.finishPressed()){
				getCurrentPage().getControl().setFocus(); 
				wizard.service = wizard.properties.getFlexService();
				finished = true;
				super.finishPressed();
			}
		}
		else{
			if( !wizard.activeWizard.finishPressed()  )
			{
				return;
			}
			getCurrentPage().getControl().setFocus();
			// The created services are stored on the wizard before the inherited finish handling
			// runs.
			wizard.createdServices = wizard.activeWizard.getFlexService();
			finished = true;
			super.finishPressed();
		}
	}

}
