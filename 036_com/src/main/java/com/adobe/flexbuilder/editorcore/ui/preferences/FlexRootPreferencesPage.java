/*
 * Builds a preference page with two checkboxes, each mirroring a boolean held in a different
 * store: the upgrade warning lives in the FlexProjectCore plugin preferences, while the
 * welcome-page option lives in the DerivedPlugin preference store as an inverted
 * doNotShowStartPage flag. createContents must run before performDefaults or performOk, because
 * those read and write the button fields it creates. performOk writes both values and explicitly
 * saves the core preferences, while performDefaults only resets the checkboxes.
 */
package com.adobe.flexbuilder.editorcore.ui.preferences;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class FlexRootPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Checkbox for warnBeforeUpgradingProjects; null until createContents runs.
	 */
	private Button fWarnUpgrade;
	private Button fShowWelcomePage;

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {

		setDescription(Messages.getString("GeneralZornPreferencesPage.flexBuilder")); //$NON-NLS-1$

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		comp.setLayout(gridLayout);

		fWarnUpgrade = new Button(comp, SWT.CHECK);
		fWarnUpgrade
				.setText(Messages.getString("GeneralZornPreferencesPage.checkboxTextWarnBeforeUpgradingOldProjects")); //$NON-NLS-1$
		// The initial state comes from the stored value, so reopening the page shows what
		// performOk last wrote.
		fWarnUpgrade.setSelection(getPreferences().getBoolean("warnBeforeUpgradingProjects")); //$NON-NLS-1$

		fShowWelcomePage = new Button(comp, SWT.CHECK);
		fShowWelcomePage
				.setText(Messages.getString("GeneralZornPreferencesPage.checkboxTextShowWelcomePage")); //$NON-NLS-1$
		// The checkbox is the negation of doNotShowStartPage, so a stored true shows the box
		// unchecked.
		fShowWelcomePage
				.setSelection(!DerivedPlugin.getDefault().getPreferenceStore().getBoolean("doNotShowStartPage"));

		// Context help is attached to the parent composite rather than to the returned comp.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlashBuilderRootPreferencePage"); //$NON-NLS-1$

		return comp;
	}

	/*
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Creates a label.
	 * 
	 * @param parent
	 *            Parent to attach to
	 * @param hSpan
	 *            Horizontal span
	 * @return label to use as spacer
	 */
	protected Label createEmptySpace(Composite parent, int hSpan) {
		Label label = new Label(parent, SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = hSpan;
		gd.horizontalIndent = 0;
		// Zero width and height hints keep the label from taking visible room while it still fills
		// hSpan columns of a GridLayout.
		gd.widthHint = 0;
		gd.heightHint = 0;
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * @see IPreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();

		// set the ui to default values:
		fWarnUpgrade.setSelection(getPreferences().getDefaultBoolean("warnBeforeUpgradingProjects")); //$NON-NLS-1$
		// Only the checkboxes change here; nothing reaches either store until performOk runs.
		fShowWelcomePage.setSelection(!DerivedPlugin.getDefault().getPreferenceStore()
				.getDefaultBoolean("doNotShowStartPage"));
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk() {
		// If the superclass rejects OK, neither store is touched.
		if (!super.performOk())
			return false;

		// set the prefs to the ui values:
		getPreferences().setValue("warnBeforeUpgradingProjects", fWarnUpgrade.getSelection()); //$NON-NLS-1$

		// save the updated preferences:
		FlexProjectCore.getDefault().savePluginPreferences();

		// The value is negated back to the stored flag, so a checked box writes false.
		DerivedPlugin.getDefault().getPreferenceStore()
				.setValue("doNotShowStartPage", !fShowWelcomePage.getSelection());
		return true;
	}

	/**
	 * Get the Preferences object used by this page.
	 * 
	 * @return Preferences object used by this page
	 */
	protected Preferences getPreferences() {
		// Reads, defaults and the upgrade-flag write all go through this, so they share one
		// Preferences object.
		return FlexProjectCore.getDefault().getPluginPreferences();
	}

}
