/*
 * Supplies the XML-body variant of the HTTP POST page: the argument input is a labelled multi-line
 * text whose edits go to the model through setXmlInput. On save, the text is also written as the
 * value of the first model argument; on restore, that argument's value is put back into the text.
 * Both paths therefore need the model to have at least one argument, and they need the controls to
 * exist.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to pick the
 * xml for the the body of HTTP Post operation of an XML service.
 */
@SuppressWarnings("restriction")
public class TestuiWizardPageTwoHTTPPostXml extends
		AbstractTestuiWizardPageTwoHTTPPost {

	private ITestuiModelHTTPPostXml _m;
	private Text _xmlInputCntrl;

	private Composite _xmlInputComposite;

	public TestuiWizardPageTwoHTTPPostXml(String pageName) {
		super(pageName);
	}

	protected ITestuiModelHTTPPostXml getModel()
	{
		if( _m == null )
		{
			_m = (ITestuiModelHTTPPostXml)super.getModel();
		}
		
		return _m;
	}
	
	protected String getHelpId() {
		return "com.adobe.flexbuilder.help.TestuiPage2HTTPPostXML"; //$NON-NLS-1$
	}

	protected void createArgumentInputControl(Composite parent) {
		_xmlInputComposite = new Composite(parent, SWT.NONE);
		_xmlInputComposite.setLayout(new GridLayout(1, false));

		// Forwards focus on the composite to the text, so that when the composite itself receives
		// focus the caret lands in the XML input.
		_xmlInputComposite.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				_xmlInputCntrl.setFocus();
			}
		});

		Label l = new Label(_xmlInputComposite, SWT.NONE);
		l.setText(Messages
				.getString("TestuiWizardPageTwoHTTPPostXml.PostXmlTextInputLabel")); //$NON-NLS-1$

		_xmlInputCntrl = new Text(_xmlInputComposite, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 125;
		gridData.widthHint = TestuiWizardConstants.MAX_WIDTH + 50;
		gridData.grabExcessHorizontalSpace = false;
		_xmlInputCntrl.setLayoutData(gridData);

		_xmlInputCntrl.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Tab and Shift+Tab are allowed to traverse, so they move focus instead of typing
				// a tab into the multi-line text.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}

		});
		_xmlInputCntrl
				.addModifyListener(new ModifyListener() {
					public void modifyText(
							ModifyEvent e) {
						getModel().setXmlInput(_xmlInputCntrl.getText());
					}
				});
	}

	protected Map<String, String> getDialogSettingsToBeSaved() {

		Map<String, String> m = super.getDialogSettingsToBeSaved();

		try {
			// Copies the text into the first argument so that the superclass's saved state matches
			// what is shown.
			getModel().setArgumentValue(
					getModel().getArguments().get(0),
					_xmlInputCntrl.getText());
		} catch (InvalidArgumentException e) {
			// An invalid value is ignored.
		}

		return m;
	};

	protected void setDialogSettingsFromCache(
			Map<String, String> settings) {
		super.setDialogSettingsFromCache(settings);

		// Runs after the superclass restore and shows the first argument's value in the text,
		// which fires the modify listener and updates the XML input in the model.
		_xmlInputCntrl
				.setText(getModel().getArguments().get(0)
						.getArgumentValue());
	};

	protected String getArgumentInputRadioButtonText() {
		return Messages
				.getString("TestuiWizardPageTwoHTTPPostXml.PostXmlInputRadioButtonLabel"); //$NON-NLS-1$
	}

	protected Control getArgsInputControl() {
		// Returns the composite rather than the text, so the label is shown along with the input.
		return _xmlInputComposite;
	}

}
