/*
 * Builds a wizard page that offers three radio options for HTTP GET input: argument values in a
 * table, one complete URL, or a sample response. The page shows the matching input panel through a
 * stack layout. The radio listeners, the settings restore, page visibility and control creation
 * all go through selectInputOption. That method records the choice in the model state and raises
 * the matching panel, so the model and the visible panel stay in step. doCreatePageControls must
 * run before the settings and visibility methods, because they use the buttons, the URL text and
 * the stack it creates. The chosen option and the complete URL round-trip through dialog settings,
 * and in sample-response mode with a non-HTTP URL, showing the page loads a local file into the
 * sample text.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page to pick input arguments for HTTP Get operation of an RPC service.
 */
@SuppressWarnings("restriction")
public class TestuiWizardPageTwoHTTPGet extends
		AbstractTestuiWizardPageTwoHTTP {

	/**
	 * The three radio buttons are not kept in step by themselves; setDialogSettingsFromCache and
	 * createInputControls set each button's selection explicitly.
	 */
	private Button _enterArgValuesOptnCntrl;
	private Button _enterCompleteUrlOptnCntrl;
	private Button _enterSampleResponseOptnCntrl;

	/**
	 * Cached cast of the superclass model, filled on first use by getModel.
	 */
	private TestuiModelHTTPGet _m;
	private Composite _inputComposite;
	/**
	 * Holds three panels (the argument table, _completeUrlComposite and the sample response
	 * control), and only its topControl is visible.
	 */
	private StackLayout _inputStackLayout;
	private Text _completeUrlInputControl;
	private Composite _completeUrlComposite;

	private static final String KEY_SELECTED_INPUT_OPTION = "SelectedOptionHttpGet"; //$NON-NLS-1$
	private static final String KEY_COMPLETE_URL = "CompleteUrl"; //$NON-NLS-1$
	/**
	 * Appended after the superclass keys by getDialogSettingsKeys.
	 */
	private static final String[] DIALOG_SETTINGS_KEYS = { KEY_SELECTED_INPUT_OPTION,
		KEY_COMPLETE_URL };

	public TestuiWizardPageTwoHTTPGet(String pageName) {
		super(pageName);
	}

	protected String getHelpId() {
		return "com.adobe.flexbuilder.help.TestuiPage2HTTPGet"; //$NON-NLS-1$
	}

	/**
	 * The radio buttons must exist before createInputControls, because that method enables,
	 * disables and selects them.
	 */
	protected void doCreatePageControls(Composite parent) {

		createChooseInputOptionControl(parent);

		SWTUtil.createSeperator(parent, 1, 10, 1, 1);

		createOperationLabel(parent);

		SWTUtil.createSeperator(parent, 1, 4, 1, 1);

		createInputControls(parent);
	}

	/**
	 * Concatenates the superclass keys with this page's two keys. For example, three superclass
	 * keys give an array of five, with this page's keys at indexes 3 and 4. This relies on each
	 * call to super.getDialogSettingsKeys returning the same keys.
	 */
	protected String[] getDialogSettingsKeys() {
		String[] arr = new String[super.getDialogSettingsKeys().length
				+ DIALOG_SETTINGS_KEYS.length];
		System.arraycopy(super.getDialogSettingsKeys(), 0, arr, 0, super
				.getDialogSettingsKeys().length);
		System.arraycopy(DIALOG_SETTINGS_KEYS, 0, arr, super
				.getDialogSettingsKeys().length, DIALOG_SETTINGS_KEYS.length);
		return arr;
	}

	protected Map<String, String> getDialogSettingsToBeSaved() {
		Map<String, String> m = super.getDialogSettingsToBeSaved();
		// Reads the text widget directly, so the controls must have been created.
		m.put(KEY_COMPLETE_URL, _completeUrlInputControl.getText());
		m.put(KEY_SELECTED_INPUT_OPTION, getModel().getState()
				.getSelectedInputOption().toString());
		return m;
	}

	protected void setDialogSettingsFromCache(Map<String, String> settings) {
		super.setDialogSettingsFromCache(settings);

		// A missing or empty stored option leaves the current selection and panel unchanged.
		String selectedInputOption = settings.get(KEY_SELECTED_INPUT_OPTION);
		if (!StringUtils.isEmpty(selectedInputOption)) {
			if (selectedInputOption
					.equals(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_ARGUMENT_VALUES
							.toString())) {
				_enterArgValuesOptnCntrl.setSelection(true);
				_enterCompleteUrlOptnCntrl.setSelection(false);
				_enterSampleResponseOptnCntrl.setSelection(false);
			} else if (selectedInputOption
					.equals(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_COMPLETE_URL
							.toString())) {
				_enterArgValuesOptnCntrl.setSelection(false);
				_enterCompleteUrlOptnCntrl.setSelection(true);
				_enterSampleResponseOptnCntrl.setSelection(false);
			} else if (selectedInputOption
					.equals(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE
							.toString())) {
				_enterArgValuesOptnCntrl.setSelection(false);
				_enterCompleteUrlOptnCntrl.setSelection(false);
				_enterSampleResponseOptnCntrl.setSelection(true);
			}
			// valueOf needs the stored text to be an enum constant name; text that names no
			// constant throws IllegalArgumentException.
			selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum
					.valueOf(selectedInputOption));
		}

		String url = settings.get(KEY_COMPLETE_URL);
		if (!StringUtils.isEmpty(url)) {
			// Setting the text fires the modify listener, which copies the restored URL into the
			// model.
			_completeUrlInputControl.setText(url);
		}
	}
	
	public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Based on the current selection in the model, set a radio
            // button.
            selectInputOption(getModel().getState().getSelectedInputOption());
            // A file is read only in sample-response mode, when the sample was not already
            // restored from the cache and the model's URL is not an HTTP URL.
            if(getModel().getState().getSelectedInputOption().equals(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE) && !isSampleUpdatedFromCache() && !getModel().isHttpUrl()){
            	try{
                	File file = null;
                    String fileName = getModel().getFullUrl();
                    // A "file:/" URL is converted through URI; any other name is tried first as a
                    // plain path and then resolved against the output folder URL.
                    if (fileName.startsWith("file:/"))
                    {
                        try
                    	{
                            file = new File(new URI(fileName));
                    	}
                        catch (URISyntaxException e)
                        {
                            throw e;
                        }
                    }
                    else
                    {
                        File templFile = new File(fileName);
                        if( templFile.exists() )  
                        {
                            file = templFile;
                        }
                        else
                        {
                            String baseURL = DCRADUtility.getOutputFolderURL();
                            // A slash is inserted only when neither side has one. For example,
                            // base "file:/out" and name "data.xml" give "file:/out/data.xml".
                            String absoluteURL = baseURL + ( (!baseURL.endsWith("/") && !(fileName.startsWith("/"))) ? "/" : "") +  fileName;
                            file = new File(new URI(absoluteURL));
 
                        }
                    }
                	
                	// If the resolved file does not exist, the sample text is left as it was.
                	if (file.exists()) { 
                	    BufferedReader in = new BufferedReader(new FileReader(file));
                	    String line;
                	    StringBuffer buffer = new StringBuffer();
                	    while ((line = in.readLine()) != null) {
                	        // Each line is re-terminated with the platform line separator, so the
                	        // original line endings are not preserved.
                	        buffer.append(line).append(System.getProperty("line.separator"));
                	    }
                	    in.close();
                        setSampleText(buffer.toString());
                	}
                }catch(Throwable e){
                	// Any failure, such as a bad URI or a read error, is printed and swallowed,
                	// and the page is still shown.
                	System.out.println(e);
                }

            }
        }
    }

	/**
	 * Lazily casts the superclass model, which must be a TestuiModelHTTPGet or a
	 * ClassCastException follows.
	 */
	protected TestuiModelHTTPGet getModel() {

		if (_m == null) {
			_m = ((TestuiModelHTTPGet) super.getModel());
		}
		return _m;
	}

	private void createChooseInputOptionControl(Composite parent) {
		_enterArgValuesOptnCntrl = new Button(parent, SWT.RADIO);
		_enterArgValuesOptnCntrl
				.setText(Messages
						.getString("TestuiWizardPageTwoHTTPGet.RadioButtonLabelEnterParameterValues")); //$NON-NLS-1$
		_enterArgValuesOptnCntrl.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_ARGUMENT_VALUES);
			}
		});
		// Argument values are preselected here, but createInputControls may switch the selection
		// to the sample response.
		_enterArgValuesOptnCntrl.setSelection(true);

		_enterCompleteUrlOptnCntrl = new Button(parent, SWT.RADIO);
		_enterCompleteUrlOptnCntrl
				.setText(Messages
						.getString("TestuiWizardPageTwoHTTPGet.RadioButtonLabelEnterCompleteUrl")); //$NON-NLS-1$
		_enterCompleteUrlOptnCntrl.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_COMPLETE_URL);
			}

		});

		_enterSampleResponseOptnCntrl = new Button(parent, SWT.RADIO);
		_enterSampleResponseOptnCntrl
				.setText(Messages
						.getString("TestuiWizardPageTwoHTTPGet.RadioButtonEnterSampleResponse")); //$NON-NLS-1$
		_enterSampleResponseOptnCntrl.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE);
			}

		});

	}

	private void createInputControls(Composite parent) {

		// All three panels are children of this composite so that the stack layout can switch
		// between them.
		_inputComposite = new Composite(parent, SWT.NONE);

		_inputStackLayout = new StackLayout();
		_inputComposite.setLayout(_inputStackLayout);

		// First create a parameter values table.
		createArgsTable(_inputComposite);

		// Second create Accept Complete Url control.
		createCompleteUrlInput(_inputComposite);

		// Third create a Sample Response Control.
		createSampleResponseControl(_inputComposite);

		// If the project is not a server project and no HTTP url is given,
		// by default show sample response.
		if (!DCRADUtility.isServerProject() && !getModel().isHttpUrl()) {
		    // In this case only the sample response is usable, so its panel is raised and its
		    // radio is selected explicitly.
		    selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE);
		    //disable the parameter values and complete url options.
		    _enterArgValuesOptnCntrl.setEnabled(false);
		    _enterArgValuesOptnCntrl.setSelection(false);
            _enterCompleteUrlOptnCntrl.setEnabled(false);
		    _enterSampleResponseOptnCntrl.setSelection(true);
		} else {
		    // Otherwise the argument table is shown first, matching the radio preselected at
		    // creation.
		    selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_ARGUMENT_VALUES);
		}
	}

	private void createCompleteUrlInput(Composite parent) {

		_completeUrlComposite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		_completeUrlComposite.setLayout(layout);

		GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd1.horizontalIndent = 0;
		gd1.grabExcessHorizontalSpace = true;
		_completeUrlComposite.setLayoutData(gd1);

		Label label = new Label(_completeUrlComposite, SWT.NONE);
		label
				.setText(Messages
						.getString("TestuiWizardPageTwoHTTPGet.CompleteUrlInputLabel")); //$NON-NLS-1$

		// Multi-line, wrapping text with both scrollbars; its height hint of 39 keeps it to a
		// small box.
		_completeUrlInputControl = new Text(_completeUrlComposite,
				SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
		GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd2.grabExcessHorizontalSpace = true;
		gd2.widthHint = TestuiWizardConstants.MAX_WIDTH + 50;
		gd2.heightHint = 39;
		_completeUrlInputControl.setLayoutData(gd2);

		_completeUrlInputControl
				.addModifyListener(new ModifyListener() {
					// Every edit is copied into the model, so the model holds the current URL even
					// before the settings are saved.
					public void modifyText(ModifyEvent e) {
						getModel().setCompleteUrl(
								_completeUrlInputControl.getText());
					}
				});
	}

	/**
	 * Changing topControl alone has no visible effect until layout() is called on the stack's
	 * composite.
	 */
	private void setStacksTopControl(Control c) {
		_inputStackLayout.topControl = c;
		_inputComposite.layout();
	}

	/**
	 * Updates the model state before raising the panel, then gives focus to the raised control.
	 * The default branch asserts because only the three known options have a panel.
	 */
	private void selectInputOption(TestuiStateHTTPGet.TestuiHttpGetOptionEnum option) {
		getModel().getState().setSelectedInputOption(option);
		switch (option) {
		case ENTER_ARGUMENT_VALUES:
			setStacksTopControl(getArgsTable());
			getArgsTable().setFocus();
			break;

		case ENTER_COMPLETE_URL:
			setStacksTopControl(_completeUrlComposite);
			_completeUrlComposite.setFocus();
			break;
		case ENTER_SAMPLE_RESPONSE:
			setStacksTopControl(getSampleResponseControl());
			getSampleResponseControl().setFocus();
			break;
		default:
			Assert.isTrue(false, "Unsupported option."); //$NON-NLS-1$
		}
	}
}
