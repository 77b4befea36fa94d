/*
 * Dialog that edits the two variable-display preferences: a hex checkbox and a pair of radios
 * choosing when mx-internal members are shown. createDialogArea builds the widgets and loads their
 * state from the plugin's preference store. okPressed writes both values back before closing.
 * Cancel leaves the store unchanged.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class FilterVariablesDialog extends Dialog {
	/**
	 * The plugin's preference store, which also holds the values FilterVariablesAction reads.
	 */
	private IPreferenceStore fPreferenceStore = FlexDebugUIPlugin.getDefault().getPreferenceStore();

	private Button 		fShowHexButton;
	private Button 		fShowMxInternalWhenInMxButton;
	private Button 		fShowMxInternalAlways;

	public FilterVariablesDialog(Shell parentShell) {
		super(parentShell);
		init();
	}

	public FilterVariablesDialog(IShellProvider parentShell) {
		super(parentShell);
		init();
	}

	private void init() {

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The shell title is set here, when the dialog area is created.
		getShell().setText(Messages.getString("FilterVariablesDialog.OptionsDialogTitle")); //$NON-NLS-1$
		
		Composite composite = (Composite) super.createDialogArea(parent);
		Font font = composite.getFont();

		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		composite.setLayout(topLayout);

		// The hex checkbox sits directly in the one-column composite, above the radio group.
		fShowHexButton = new Button(composite, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = 1;
		fShowHexButton.setLayoutData(gd);
		fShowHexButton
				.setText(Messages.getString("FilterVariablesDialog.HexOptionCheckboxText")); //$NON-NLS-1$
		fShowHexButton.setSelection(fPreferenceStore
				.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex")); //$NON-NLS-1$

		Group group = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		group.setLayoutData(gd);
		group.setText(Messages
						.getString("FilterVariablesDialog.HeadOfSectionForMxInternal")); //$NON-NLS-1$
		group.setFont(font);

		// Both radios have the group as their parent, so SWT lets only one of them be selected at
		// a time.
		fShowMxInternalAlways = new Button(group, SWT.RADIO);
		gd = new GridData();
		gd.horizontalSpan = 1;
		fShowMxInternalAlways.setLayoutData(gd);
		fShowMxInternalAlways
				.setText(Messages
						.getString("FilterVariablesDialog.AlwaysShowMxInternal"));

		fShowMxInternalWhenInMxButton = new Button(group, SWT.RADIO);
		gd = new GridData();
		gd.horizontalSpan = 1;
		fShowMxInternalWhenInMxButton.setLayoutData(gd);
		fShowMxInternalWhenInMxButton
				.setText(Messages
						.getString("FilterVariablesDialog.SometimesShowMxInternal"));

		boolean alwaysShowMxInternal = 
			fPreferenceStore.getBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal"); //$NON-NLS-1$
		// Exactly one radio is selected from the stored value: true selects "always" and false
		// selects the other radio.
		if ( alwaysShowMxInternal )
		{
			fShowMxInternalAlways.setSelection(true);
		}
		else
		{
			fShowMxInternalWhenInMxButton.setSelection(true);
		}

		return composite;

	}

	@Override
	protected void okPressed() {
		// Only the "always" radio is stored; false means the other radio was chosen. Both values
		// are written before super.okPressed closes the dialog.
		fPreferenceStore.setValue(
				"com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex", //$NON-NLS-1$
				fShowHexButton.getSelection());
		fPreferenceStore.setValue(
				"com.adobe.flexbuilder.debug.ui.variableFiltering.alwaysShowMxInternal", //$NON-NLS-1$
				fShowMxInternalAlways.getSelection());

		super.okPressed();
	}
}
