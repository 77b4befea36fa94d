package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.Messages;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page of Test Service Wizard to pick the values of URL parameters for
 * HTTP Post operation of an XML Service.
 */
public class TestuiWizardPageTwoHTTPPostXmlWithURLParam extends
		AbstractTestuiWizardPageTwoHTTPPost {

	private ITestuiModelHTTPPostXml _m;

	public TestuiWizardPageTwoHTTPPostXmlWithURLParam(String pageName) {
		super(pageName);
	}

	protected ITestuiModelHTTPPostXml getModel()
	{
		if( _m == null )
		{
			// This cast assumes the wizard always supplies an ITestuiModelHTTPPostXml to this
			// page.
			_m = (ITestuiModelHTTPPostXml)super.getModel();
		}
		
		return _m;
	}
	
	protected String getHelpId() {
		return "com.adobe.flexbuilder.help.TestuiPage2HTTPPostXMLWithURLParam"; //$NON-NLS-1$
	}

	protected void createArgumentInputControl(Composite parent) {
		createArgsTable(parent);
		TableViewer argsTableViewer = getArgsTableViewer();
		// This writes into the array returned by getCellEditors(). It has an effect only if that
		// array is the viewer's own, not a copy.
		argsTableViewer.getCellEditors()[1] = null; // Disable editing of the second column.
	}

	protected String getArgumentInputRadioButtonText() {
		return Messages.getString("TestuiWizardPageTwoHTTPPostXMLWithURLParam.EnterParameterValues"); //$NON-NLS-1$
	}

	protected Control getArgsInputControl() {
		return getArgsTable();
	}
}
