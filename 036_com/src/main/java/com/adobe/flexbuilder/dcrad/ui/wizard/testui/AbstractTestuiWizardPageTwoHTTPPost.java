/*
 * Lets a POST test page take input in one of two modes, argument values or a sample response,
 * chosen by two radio buttons and shown one at a time in a StackLayout composite.
 * selectInputOption is the single path for switching: it writes the option into the model state,
 * raises the matching control and focuses it. The chosen option is persisted alongside the
 * parent's dialog settings and reapplied from the disk cache. doCreatePageControls builds the
 * radios first and the stacked inputs last, and the stack starts on argument entry.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class AbstractTestuiWizardPageTwoHTTPPost extends AbstractTestuiWizardPageTwoHTTP {

	private Composite _inputComposite;
	private StackLayout _inputStackLayout;
	private Button _enterArgValuesOptnCntrl;
	private Button _enterSampleResponseOptnCntrl;
	
	/**
	 * Filled lazily by getModel so the cast happens once.
	 */
	private ITestuiModelHTTPPost _m;

	// Constants to store the input values in DialogSettings
	private static final String KEY_HTTP_POST_INPUT_OPTION = "HTTPPostInputOption";
	private static final String[] DIALOG_SETTINGS_KEYS = new String[] { KEY_HTTP_POST_INPUT_OPTION };

	public AbstractTestuiWizardPageTwoHTTPPost(String pageName) {
		super(pageName);
	}

	
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		if (visible) {
			// Reapplying the stored option on each show keeps the stack's top control in step with
			// the model state.
			selectInputOption(getModel().getState().getSelectedInputOption());
		}
	}
	
	@Override
	protected ITestuiModelHTTPPost getModel() {
		if (_m == null) {
			// The model must implement ITestuiModelHTTPPost or this cast throws
			// ClassCastException.
			_m = (ITestuiModelHTTPPost) super.getModel();
		}
		
		return _m;
	}
	
	@Override
	protected void doCreatePageControls(Composite parent) {
		createChooseInputOptionControl(parent);		
		SWTUtil.createSeperator(parent, 1, 10, 1, 1);
		createOperationLabel(parent);
		SWTUtil.createSeperator(parent, 1, 4, 1, 1);
		createInputControls(parent);
	}



	protected abstract Control getArgsInputControl();

	protected abstract void createArgumentInputControl(Composite parent);

	@Override
	protected String getDescriptionMessage() {
		return Messages.getString("AbstractTestuiWizardPageTwoHTTPPost.Description");
	}

	protected abstract String getArgumentInputRadioButtonText();
	
	// ----------------------------------------------------------------------------
	// Methods for persisting the selected input option into disk for caching

	@Override
	protected String[] getDialogSettingsKeys() {
		// Initialize the String array
		final String[] arr = new String[super.getDialogSettingsKeys().length + DIALOG_SETTINGS_KEYS.length];
		// Copy the super and sub class properties to the new array
		System.arraycopy(super.getDialogSettingsKeys(), 0, arr, 0, super.getDialogSettingsKeys().length);
		// The parent's keys come first; with the parent's single key the result is
		// {"SampleResponse", "HTTPPostInputOption"}.
		System.arraycopy(DIALOG_SETTINGS_KEYS, 0, arr, super.getDialogSettingsKeys().length, DIALOG_SETTINGS_KEYS.length);
		// Return
		return arr;
	}

	@Override
	protected Map<String, String> getDialogSettingsToBeSaved() {
		Map<String, String> m = super.getDialogSettingsToBeSaved();
		// The stored text is what setDialogSettingsFromCache later compares and passes to valueOf.
		m.put(KEY_HTTP_POST_INPUT_OPTION, getModel().getState().getSelectedInputOption().toString());
		return m;
	}

	@Override
	protected void setDialogSettingsFromCache(Map<String, String> settings) {
		// The parent restores the sample response text before the option is applied.
		super.setDialogSettingsFromCache(settings);

		// Give preference to the settings from the disk
		String selectedInputOption = settings.get(KEY_HTTP_POST_INPUT_OPTION);
		// An absent or empty cached value leaves the default argument option in place.
		if (!StringUtils.isEmpty(selectedInputOption)) {
			if (selectedInputOption.equals(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.ENTER_ARGUMENTS.toString())) {
				_enterArgValuesOptnCntrl.setSelection(true);
				_enterSampleResponseOptnCntrl.setSelection(false);
			}
			else if (selectedInputOption.equals(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE.toString())) {
				_enterArgValuesOptnCntrl.setSelection(false);
				_enterSampleResponseOptnCntrl.setSelection(true);
			}

			// valueOf throws IllegalArgumentException for a string that names no
			// TestuiHttpPostOptionEnum constant; otherwise this updates state, stack and focus.
			selectInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.valueOf(selectedInputOption));
		}
	}

	
	// ---------------------------------------------------------------------
	// Private methods

	// Private control creation methods
	private void createInputControls(Composite parent) {

		this._inputComposite = new Composite(parent, SWT.NONE);
		// Only the StackLayout's topControl is visible, so both input controls can share this
		// composite.
		this._inputStackLayout = new StackLayout();
		this._inputComposite.setLayout(_inputStackLayout);

		createArgumentInputControl(_inputComposite);
		// Both inputs must be created with _inputComposite as parent for the stack to switch
		// between them.
		createSampleResponseControl(_inputComposite);

		 // Set the default value
		 selectInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.ENTER_ARGUMENTS);
	}

	private void createChooseInputOptionControl(Composite parent) {

		_enterArgValuesOptnCntrl = new Button(parent, SWT.RADIO);
		_enterArgValuesOptnCntrl.setText(getArgumentInputRadioButtonText());
		_enterArgValuesOptnCntrl.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				AbstractTestuiWizardPageTwoHTTPPost.this.selectInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.ENTER_ARGUMENTS);
			}
		});
		// Matches the default option selected when the input controls are created.
		_enterArgValuesOptnCntrl.setSelection(true);

		_enterSampleResponseOptnCntrl = new Button(parent, SWT.RADIO);
		_enterSampleResponseOptnCntrl.setText(Messages.getString("AbstractTestuiWizardPageTwoHTTPPost.EnterSampleXmlJsonResponse"));
		_enterSampleResponseOptnCntrl.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				AbstractTestuiWizardPageTwoHTTPPost.this.selectInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum.ENTER_SAMPLE_RESPONSE);
			}
		});

	}

	private void setStacksTopControl(Control c) {
		_inputStackLayout.topControl = c;
		// layout() is needed for the StackLayout to show a newly assigned top control.
		_inputComposite.layout();
	}

	private void selectInputOption(TestuiStateHTTPPost.TestuiHttpPostOptionEnum option) {
		// State is updated before the UI so getDialogSettingsToBeSaved always saves the latest
		// choice.
		getModel().getState().setSelectedInputOption(option);

		// The following could be refactored into a different class
		switch (option) {
		case ENTER_ARGUMENTS:
			setStacksTopControl(getArgsInputControl());
			this.getArgsInputControl().setFocus();
			break;
		case ENTER_SAMPLE_RESPONSE:
			setStacksTopControl(this.getSampleResponseControl());
			this.getSampleResponseControl().setFocus();
			break;
		default:
			// Any enum constant not handled above fails this assertion.
			Assert.isTrue(false, "Unsupported option.");
			break;
		}
	}
	
	
}
