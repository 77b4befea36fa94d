package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Composite;

/**
 * Second page of the Test Service wizard for AMF operations. Only RemoteObject services get an
 * argument table. Any other service type fails an assertion while the controls are built.
 */
public class TestuiWizardPageTwoAMF extends AbstractTestuiWizardPageTwo
{

	public TestuiWizardPageTwoAMF(String pageName)
	{
		super(pageName);

		// Initial description only. getDescriptionMessage picks between the A and B texts
		// depending on whether the operation has arguments.
		setDescription(Messages.getString("TestuiWizardPageTwoAMF.DescriptionA"));
		setPageComplete(false);
	}

	@Override
	protected void doCreatePageControls(Composite pageContainer)
	{
		// Add vertical spacer.
		SWTUtil.createSeperator(pageContainer, 1, 10, 1, 1);
		// lay out the message label
		createOperationLabel(pageContainer);
		// Add vertical spacer.
		SWTUtil.createSeperator(pageContainer, 1, 5, 1, 1);

		// lay out required controls - based on the service type.
		if (getModel().getService().getServiceType() == ServiceTypeEnum.RemoteObject)
			createAMFInputTable(pageContainer);
		else if (getModel().getService().getServiceType() == ServiceTypeEnum.HTTPMultiService)
			Assert.isTrue(false, "Under construction!!");
		else
			Assert.isTrue(false, "Invalid Service Type - '" + getModel().getService().getServiceType() + "'");

		// Reached only for RemoteObject services, since the other branches fail their assertion.
		setPageComplete(true);

	}

	/**
	 * Returns the help id associated with this page.
	 * 
	 * @return java.lang.String the help id..
	 */
	@Override
	protected String getHelpId()
	{
		return "com.adobe.flexbuilder.help.OperationsInputOutputPage";
	}

	/**
	 * Creates the argument editor. Argument table that is the editor that has
	 * all arguments and it's sub-attributes listed.
	 * 
	 * @param pageContainer
	 */
	private void createAMFInputTable(Composite pageContainer)
	{
		// lay out the Arguments/Properties Table
		createArgsTable(pageContainer);
	}

	@Override
	protected String getCustomTopHelpMessage()
	{
		return Messages.getString("TestuiWizardPageTwoAMF.HelpTextStep2"); //$NON-NLS-1$
	}

	@Override
	protected String getDescriptionMessage()
	{
		// An operation with no arguments gets the alternative description.
		if (getModel().getArguments().size() > 0)
			return Messages.getString("TestuiWizardPageTwoAMF.DescriptionA");
		else
			return Messages.getString("TestuiWizardPageTwoAMF.DescriptionB");
	}

	@Override
	protected Map<String,String> getDialogSettingsToBeSaved() 
	{
		// This page keeps no dialog settings, so both the map and the key list are null and
		// nothing is restored from the cache.
		return null;
	}

	@Override
	protected String[] getDialogSettingsKeys() 
	{
		return null;
	}

	@Override
	protected void setDialogSettingsFromCache( Map<String, String> dialogSettings ) 
	{
		
	}
}
