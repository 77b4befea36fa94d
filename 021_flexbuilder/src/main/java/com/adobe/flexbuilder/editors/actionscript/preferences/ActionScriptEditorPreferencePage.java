/*
 * Shows two check boxes on a workbench preference page and keeps them in step with the plugin
 * preference store under the PREF_AUTO_INSERT_BRACKET and PREF_WRAP_LITERALS keys. createContents
 * builds the boxes and then calls loadValues, so the boxes must exist before loadValues runs.
 * performDefaults first resets both keys in the store and then reloads the boxes from it.
 * performOk writes the box states back to the store. Both then save the plugin preferences.
 */
package com.adobe.flexbuilder.editors.actionscript.preferences;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.ui.IActionScriptUIConstants;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ActionScriptEditorPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	
	/**
	 * Check box bound to PREF_WRAP_LITERALS; it is null until createContents runs.
	 */
	private Button fWrapStrings;
	/**
	 * Check box bound to PREF_AUTO_INSERT_BRACKET; it is null until createContents runs.
	 */
	private Button fBraceInsertion;
	
	public ActionScriptEditorPreferencePage() {

	}

	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage"); //$NON-NLS-1$
		
		fBraceInsertion = new Button(parent, SWT.CHECK);
		fBraceInsertion.setText(Messages.getString("ActionScriptEditorPreferencePage.AutoInsertBraces")); //$NON-NLS-1$
		fWrapStrings = new Button(parent, SWT.CHECK);
		fWrapStrings.setText(Messages.getString("ActionScriptEditorPreferencePage.WrapStrings")); //$NON-NLS-1$
		
		// Called only after both buttons exist, because loadValues dereferences them.
		loadValues();
		
		// The check boxes sit directly on parent, and the composite returned here is empty.
		return new Composite(parent, SWT.NONE);
	}
	
	private void loadValues(){
		fBraceInsertion.setSelection(ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean(IActionScriptUIConstants.PREF_AUTO_INSERT_BRACKET));
		fWrapStrings.setSelection(ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean(IActionScriptUIConstants.PREF_WRAP_LITERALS));
	}

	public void init(IWorkbench workbench) {

	}
	
	/**
	 * Resets the stored values themselves, not just the widgets, and saves them at once, so
	 * cancelling the dialog afterwards does not bring back the old values.
	 */
	protected void performDefaults(){
		ActionScriptPlugin.getDefault().getPreferenceStore().setToDefault(IActionScriptUIConstants.PREF_WRAP_LITERALS);
		ActionScriptPlugin.getDefault().getPreferenceStore().setToDefault(IActionScriptUIConstants.PREF_AUTO_INSERT_BRACKET);
		// The boxes are reloaded after setToDefault so that they show the default values now held
		// in the store.
		loadValues();
		ActionScriptPlugin.getDefault().savePluginPreferences();
	}
	
	public boolean performOk(){
		ActionScriptPlugin.getDefault().getPreferenceStore().setValue(IActionScriptUIConstants.PREF_AUTO_INSERT_BRACKET,
				fBraceInsertion.getSelection());
		ActionScriptPlugin.getDefault().getPreferenceStore().setValue(IActionScriptUIConstants.PREF_WRAP_LITERALS,
				fWrapStrings.getSelection());							
		ActionScriptPlugin.getDefault().savePluginPreferences();			
		// Returning true lets the preference dialog close.
		return true;
	}

}
