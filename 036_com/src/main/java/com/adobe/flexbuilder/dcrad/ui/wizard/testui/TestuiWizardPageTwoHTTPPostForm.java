/*
 * Supplies the form variant of the HTTP POST page: the argument input is the shared argument
 * table, and the hooks return that table, the radio label text and the help ID for the superclass
 * to use.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page to pick input arguments for HTTP Post operation of an RPC service.
 */
public class TestuiWizardPageTwoHTTPPostForm extends
		AbstractTestuiWizardPageTwoHTTPPost {

	private ITestuiModelHTTPPostForm _m;
	
	public TestuiWizardPageTwoHTTPPostForm(String pageName) {
		super(pageName);
	}

	/**
	 * Lazily casts the superclass model, which must implement ITestuiModelHTTPPostForm.
	 */
	protected ITestuiModelHTTPPostForm getModel()
	{
		if( _m == null )
		{
			_m = (ITestuiModelHTTPPostForm)super.getModel();
		}
		
		return _m;
	}
	
	protected void createArgumentInputControl(Composite parent) {
		createArgsTable(parent);
	}

	protected String getArgumentInputRadioButtonText() {
		return Messages.getString("TestuiWizardPageTwoHTTPPostForm.EnterParameterValues"); //$NON-NLS-1$
	}

	protected Control getArgsInputControl() {
		return getArgsTable();
	}

	protected String getHelpId() {
		return "com.adobe.flexbuilder.help.TestuiPage2HTTPPostForm"; //$NON-NLS-1$
	}

}
