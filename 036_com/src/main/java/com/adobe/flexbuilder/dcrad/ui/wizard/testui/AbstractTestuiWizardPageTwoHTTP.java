package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract class for the Second Wizard page functionality. And provides a Text widget to enter
 * the sample response
 * 
 */
public abstract class AbstractTestuiWizardPageTwoHTTP extends AbstractTestuiWizardPageTwo {

	/**
	 * Each HTTP page keeps its own Text widget, and getDialogSettingsToBeSaved returns one shared
	 * map that a subclass may add keys to.
	 */
	private Text _sampleResponseControl = null;
	private ITestuiModelHTTP _m = null;
	private Composite _sampleResponseComposite;

	// Constants to store the input values in DialogSettings
	private static final String KEY_SAMPLE_RESPONSE = "SampleResponse";
	private static final String[] DIALOG_SETTINGS_KEYS = new String[] { KEY_SAMPLE_RESPONSE };
	// Map to cache user inputs in this page
	private Map<String, String> _dialogSettings = new HashMap<String, String>();

	// Flag to indicate that the sample property has been updated from disk cache
	private boolean _sampleUpdatedFromCache = false;

	private List<String> urlParameters = null;

	public AbstractTestuiWizardPageTwoHTTP(String pageName) {
		super(pageName);
	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
		// This relies on the base setWizard having already stored the wizard, and it requires the
		// wizard model to implement ITestuiModelHTTP.
		this._m = (ITestuiModelHTTP) this.getWizard().getModel();
	}

	@Override
	protected String getDescriptionMessage() {
		return Messages.getString("AbstractTestuiWizardPageTwoHTTP.Description"); // $NON-NLS-1$
	}

	@Override
	protected String getCustomTopHelpMessage() {
		return Messages.getString("AbstractTestuiWizardPageTwoHTTP.HelpText"); // $NON-NLS-1$
	}

	/**
	 * This must run before any settings are saved or restored, because those methods dereference
	 * the Text widget without a null check.
	 */
	protected final void createSampleResponseControl(Composite parent) {
		_sampleResponseComposite = new Composite(parent, SWT.NONE);
		_sampleResponseComposite.setLayout(new GridLayout(1, false));

		// Pass the focus on to the sampleResponseControl when the sampleResponseComposite gains focus
		_sampleResponseComposite.addListener(SWT.FocusIn, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Focus given to the wrapper composite, for example by the stack layout in the
				// POST page, is forwarded into the text area.
				_sampleResponseControl.setFocus();
			}
		});

		Label label = new Label(_sampleResponseComposite, SWT.NONE);
		label.setText(Messages.getString("AbstractTestuiWizardPageTwoHTTP.EnterSampleResponseInputLabel")); //$NON-NLS-1$

		// Create the Text widget
		_sampleResponseControl = new Text(_sampleResponseComposite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 125; // Fixed height
		gridData.widthHint = TestuiWizardConstants.MAX_WIDTH + 50; // TODO: Should we change to the width of the parent
																	// composite + offsets
		gridData.grabExcessHorizontalSpace = false;
		_sampleResponseControl.setLayoutData(gridData);

		// Let the tab keys traverse out of the multi-line Text widget
		_sampleResponseControl.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Plain Tab in a multi-line Text would otherwise insert a tab character; here it
				// moves focus instead.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});

		_sampleResponseControl.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Every keystroke, and every programmatic setText, pushes the full text into the
				// model.
				_m.setSampleResponse(_sampleResponseControl.getText());
			}

		});

	}

	protected final Control getSampleResponseControl() {
		// This returns the wrapper composite, not the Text, so the composite can act as a stack
		// layout page.
		return _sampleResponseComposite;
	}

	@Override
	protected String[] getDialogSettingsKeys() {
		return DIALOG_SETTINGS_KEYS;
	}

	@Override
	protected Map<String, String> getDialogSettingsToBeSaved() {
		// The map is reused between calls, so previously saved keys remain unless they are
		// overwritten.
		_dialogSettings.put(DIALOG_SETTINGS_KEYS[0], _sampleResponseControl.getText());
		return _dialogSettings;
	}

	protected final boolean isSampleUpdatedFromCache() {
		return this._sampleUpdatedFromCache;
	}

	protected final void setSampleText(String sampleText) {
		_sampleResponseControl.setText(sampleText);
	}

	@Override
	protected void setDialogSettingsFromCache(Map<String, String> settings) {
		// Set the flag to indicate that the sample has been retrieved from disk cache
		_sampleUpdatedFromCache = true;

		String sampleResponse = settings.get(KEY_SAMPLE_RESPONSE);
		if (!StringUtils.isEmpty(sampleResponse)) {
			_sampleResponseControl.setText(sampleResponse);
		}
	}

	@Override
	protected void createArgsTable(Composite parent) {
		super.createArgsTable(parent);

		final TableViewer tableViewer = getArgsTableViewer();
		tableViewer.setCellModifier(new HTTPArgumentsCellModifier());

		// Update the cell editor to support readonly cell
		if (_operation instanceof HTTPServiceOperation) {
			urlParameters = ((HTTPServiceOperation) _operation).getUrlParameters();
		}

		tableViewer.getControl().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				ViewerCell cell = tableViewer.getCell(new Point(e.x, e.y));

				// Column 1 is the editable type column. Double-clicking it for a URL parameter
				// only shows a notice, because canModify blocks the edit.
				if (cell != null && cell.getColumnIndex() == 1) {
					Object element = cell.getElement();

					if (element instanceof ArgumentInfo) {
						String argName = ((ArgumentInfo) element).getArgumentEntityInfo().getName();

						if (urlParameters != null && urlParameters.contains(argName)) {
							// Show a message to indicate type modification on UrlVariables is not supported
							MessageDialog.openInformation(getShell(), Messages.getString("TestuiWizardPageTwoHTTP.TitleInformation"), // $NON-NLS-1$
									Messages.getString("TestuiWizardPageTwoHTTP.UrlParamsTypeCannotChange")); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}

	protected class HTTPArgumentsCellModifier extends ArgumentsCellModifier {

		protected HTTPArgumentsCellModifier() {
			super();
		}

		@Override
		public boolean canModify(Object element, String property) {
			// Readonly for UrlVariables: update the cell editor to support readonly cell
			int columnIndex = -1;

			// The loop has no break, so if column names repeat, the last match wins. columnIndex
			// stays -1 when there is no match, and the cell is then editable.
			for (int i = 0; i < _argsTableColumnNames.length; i++) {
				if (_argsTableColumnNames[i].equals(property)) {
					columnIndex = i;
				}
			}

			if (columnIndex == 1 && element instanceof ArgumentInfo) {
				String argName = ((ArgumentInfo) element).getArgumentEntityInfo().getName();

				if (urlParameters != null && urlParameters.contains(argName)) {
					return false;
				}
			}

			return true;
		}

	}

}
