/*
 * Shows five design-view checkboxes and moves their values between the widgets and three
 * preference stores. createContents builds the boxes and calls loadValues to show the current
 * stored values. performDefaults shows each key's default value without writing it, except for
 * "rsID", and performOk writes every selection back. The widgets are the only state these methods
 * share, so createContents must run before either of the others.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Five boolean settings across three stores: "autoswitchViews" and "renderSkinsOnOpen" live in
 * the editor core's store, "snapping" and "collapseDataBindings" in the MXML core's (where the
 * design view reads them) and the rest in MXMLPlugin's. loadValues, performDefaults and performOk
 * must use the same store and key for each checkbox.
 */
public class DesignPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Each checkbox maps to one store and key; its selection is only a pending value until
	 * performOk stores it.
	 */
	private Button autoswitchCheckbox;
	private Button snappingCheckbox;
	private Button renderSkinsCheckbox;
	private Button collapseDataBindingsCheckbox;
	private Button refactorCheckbox;
	
	public DesignPreferencePage() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// The checkboxes are added straight onto parent, in the order they appear on the page; the
		// composite returned below is a separate, empty child.
		autoswitchCheckbox = new Button(parent, SWT.CHECK);
		autoswitchCheckbox.setText(Messages.getString("GeneralPreferencePage.ShowViewsAutomatically")); 
		snappingCheckbox = new Button(parent, SWT.CHECK);
		snappingCheckbox.setText(Messages.getString("GeneralPreferencePage.EnableSnapping")); 
		renderSkinsCheckbox = new Button(parent, SWT.CHECK);
		renderSkinsCheckbox.setText(Messages.getString("GeneralPreferencePage.RenderSkinsOnOpen")); 
		collapseDataBindingsCheckbox = new Button(parent, SWT.CHECK);
		collapseDataBindingsCheckbox.setText(Messages.getString("GeneralPreferencePage.CollapseDataBindings")); 
		refactorCheckbox = new Button(parent, SWT.CHECK);
		refactorCheckbox.setText(Messages.getString("GeneralPreferencePage.RefactorIDs"));
		// Must come after the widgets are created, since loadValues calls setSelection on all five
		// fields.
		loadValues();
		
		return new Composite(parent, SWT.NONE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	private void loadValues() {
		// getBoolean reads the current value, which falls back to the key's default when nothing
		// is stored, and to false if neither exists.
		autoswitchCheckbox.setSelection(FlexBuilderEditorCore.getDefault().getPreferenceStore().getBoolean("autoswitchViews"));
		snappingCheckbox.setSelection(MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_SNAPPING));
		renderSkinsCheckbox.setSelection(FlexBuilderEditorCore.getDefault().getPreferenceStore().getBoolean("renderSkinsOnOpen"));
		collapseDataBindingsCheckbox.setSelection(MXMLCorePlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS));
		refactorCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_REFACTOR_PI_IDS));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#performDefaults()
	 */
	protected void performDefaults() {
		// The superclass call runs first; the lines below then put each key's default into the
		// widgets, and the stored values stay as they are until OK.
		super.performDefaults();
		
		autoswitchCheckbox.setSelection(FlexBuilderEditorCore.getDefault().getPreferenceStore().getDefaultBoolean("autoswitchViews"));
		snappingCheckbox.setSelection(MXMLCorePlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_SNAPPING));
		renderSkinsCheckbox.setSelection(FlexBuilderEditorCore.getDefault().getPreferenceStore().getDefaultBoolean("renderSkinsOnOpen"));
		collapseDataBindingsCheckbox.setSelection(MXMLCorePlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS));
		refactorCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getDefaultBoolean(IPreferenceIDs.PREF_REFACTOR_PI_IDS));
		// Unlike the checkboxes, "rsID" is reset in the store at once, so the reset stands even if
		// OK is never pressed; no checkbox shows this key.
		MXMLPlugin.getDefault().getPreferenceStore().setToDefault("rsID");
	}

	@Override
	public boolean performOk() {
		// Each line writes to the same store and key that loadValues read; an unchecked box stores
		// false.
		FlexBuilderEditorCore.getDefault().getPreferenceStore().setValue("autoswitchViews", autoswitchCheckbox.getSelection());
		MXMLCorePlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_SNAPPING, snappingCheckbox.getSelection());
		FlexBuilderEditorCore.getDefault().getPreferenceStore().setValue("renderSkinsOnOpen", renderSkinsCheckbox.getSelection());
		MXMLCorePlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS, collapseDataBindingsCheckbox.getSelection());
		MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_REFACTOR_PI_IDS, refactorCheckbox.getSelection());

		// Returning true lets the preference dialog accept the change and close.
		return true;
	}

}
