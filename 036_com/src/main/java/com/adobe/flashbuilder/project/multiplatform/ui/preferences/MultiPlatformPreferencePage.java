/*
 * Preference page that shows a network interface picker for on-device debugging. createContents
 * adds a heading label, an empty spacer label and the picker's group. OK and Restore Defaults are
 * forwarded to the picker. The picker is built only in createContents, so performOk and
 * performDefaults need that call to have run first.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for global settings that involve platforms.
 * Currently this shows network interface selection for use with on-device debugging.
 */
public class MultiPlatformPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	public static final String ID = "com.adobe.flashbuilder.multiplatform.preferences";
	
	private MultiPlatformNetworkInterfacePicker fNetworkInterfacePicker;

	@Override
	protected Control createContents(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.AndroidPlatformPreferencePage");
		
		Composite mainComposite = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL);
        mainComposite.setLayoutData(gd);
        mainComposite.setLayout(new GridLayout(1, false));
		
		Label infoLabel = new Label(mainComposite, SWT.NONE);
		infoLabel.setText(Messages.getString("MultiPlatformPreferencePage.infoLabel"));
		// insert some whitespace
		new Label(mainComposite, SWT.NONE);
		
		// The picker reads the preferred interface in its constructor, so the combo selection
		// matches the preference as it stands when the page contents are built.
		fNetworkInterfacePicker = new MultiPlatformNetworkInterfacePicker();
		fNetworkInterfacePicker.createContent(mainComposite);
    	return mainComposite;
	}

	@Override
	public void init(IWorkbench workbench)
	{
		// nothing to do
	}
	
	@Override
	public boolean performOk()
	{
		// Writes the preference only when a different interface is selected, or clears it when the
		// first, automatic entry is chosen; always returns true so the dialog can close.
		fNetworkInterfacePicker.applyChanges();
		return true;
	}
	
    @Override
    protected void performDefaults()
    {
    	// Clears the stored preference at once, not on OK, and selects the first combo entry.
    	fNetworkInterfacePicker.restoreDefaults();
    }
}
