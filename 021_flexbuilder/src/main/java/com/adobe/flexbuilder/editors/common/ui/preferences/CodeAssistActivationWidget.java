/*
 * Builds the preference-page group for code assist auto-activation and moves its two values
 * between the widgets and the plugin's preference store. The caller creates the controls with
 * addToParent, then fills them with loadData or resetData and writes them back with saveData.
 * Every edit of the delay text asks the owning page to revalidate, and valuesAreValid is the check
 * a page can use before saving.
 */
package com.adobe.flexbuilder.editors.common.ui.preferences;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CodeAssistActivationWidget {

	Button fEnable;
	private Text fAutoDelay;
	private EditorPreferencePage fPage;
	private String fTitle;

	public CodeAssistActivationWidget(EditorPreferencePage page) {
		fPage = page;
		fTitle = Messages.getString("CodeAssistActivationWidget.Title"); //$NON-NLS-1$
	}

	public void addToParent(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		// The group has three columns: the check box spans the whole first row, and the second row
		// holds the indented delay label, a 50-pixel text field and the units label.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		group.setText(fTitle);

		fEnable = new Button(group, SWT.CHECK);
		fEnable.setText(Messages.getString("CodeAssistActivationWidget.AutoDelay")); //$NON-NLS-1$
		fEnable.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3,
				1));

		fEnable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Both selection callbacks enable the delay field only while the box is checked.
				toggleEnablement(fEnable.getSelection());
			}

			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});

		Label delay = new Label(group, SWT.NONE);
		delay.setText(Messages.getString("CodeAssistActivationWidget.TimeDelay")); //$NON-NLS-1$
		GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gData.horizontalIndent = 20;
		delay.setLayoutData(gData);

		fAutoDelay = new Text(group, SWT.BORDER);
		gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gData.widthHint = 50;
		fAutoDelay.setLayoutData(gData);
		fAutoDelay.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fPage.validateFields();
			}
		});

		Label delayUnits = new Label(group, SWT.NONE);
		delayUnits.setText(Messages.getString("CodeAssistActivationWidget.TimeDelayUnits")); //$NON-NLS-1$
		delayUnits.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1));
	}

	void toggleEnablement(boolean toggle) {
		fAutoDelay.setEnabled(toggle);
	}

	public void loadData() {
		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();

		fEnable.setSelection(store
				.getBoolean("autoEnable")); //$NON-NLS-1$
		// The delay field's enablement is set here from the loaded box state, because setSelection
		// does not fire the selection listener.
		this.toggleEnablement(fEnable.getSelection());
		fAutoDelay.setText(String.valueOf(store
				.getInt("autoDelay"))); //$NON-NLS-1$
	}

	public void saveData() {
		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();

		store.setValue("autoEnable", fEnable //$NON-NLS-1$
				.getSelection());
		// parseInt throws NumberFormatException on non-integer text, so saving expects
		// valuesAreValid to have passed; if it throws, autoDelay is not written, although
		// autoEnable already has been.
		store.setValue("autoDelay", Integer //$NON-NLS-1$
				.parseInt(fAutoDelay.getText()));
	}

	public void resetData() {
		IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();
		// autoChars is reset in the store at once, since this widget neither loads nor saves it.
		store.setToDefault("autoChars"); //$NON-NLS-1$
		// Here only the widgets show the defaults; autoEnable and autoDelay reach the store when
		// saveData runs.
		fEnable.setSelection(store.getDefaultBoolean("autoEnable")); //$NON-NLS-1$
		this.toggleEnablement(fEnable.getSelection());
		fAutoDelay.setText(String.valueOf(store.getDefaultInt("autoDelay"))); //$NON-NLS-1$
	}

	public boolean valuesAreValid() {
		try {
			// Accepts any non-negative int: "250" and "0" pass, while "-1", "", "abc" or a value
			// beyond the int range fail.
			int d = Integer.parseInt(fAutoDelay.getText());
			if (d >= 0) {
				return true;
			}
		} catch (NumberFormatException e) {
		}
		return false;
	}
}
