/*
 * Shows four checkboxes for design-view options and moves their values between the widgets and the
 * plugin's preference store. createContents builds the boxes and fills them from the stored values
 * through loadValues. performDefaults resets only the widgets to the store's default values, and
 * performOk writes the four selections back. Each checkbox is tied to one key in IPreferenceIDs,
 * so adding an option means touching all three of these methods. createContents must run before
 * performDefaults or performOk, because those read the checkbox fields it assigns.
 */
package com.adobe.flexbuilder.editors.mxml.ui.preferences;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DesignPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    /**
     * Each field stays null until createContents runs, and the fields are declared in the same
     * order as the widgets appear on the page.
     */
    private Button autoswitchCheckbox;
    private Button snappingCheckbox;
    private Button renderSkinsCheckbox;
    private Button collapseDataBindingsCheckbox;    

    public DesignPreferencePage() {
        super();
    }

    protected Control createContents(Composite parent) { 

        autoswitchCheckbox = new Button(parent, SWT.CHECK);
        autoswitchCheckbox.setText(Messages.getString("GeneralPreferencePage.ShowViewsAutomatically")); //$NON-NLS-1$
        
        snappingCheckbox = new Button(parent, SWT.CHECK);
        snappingCheckbox.setText(Messages.getString("GeneralPreferencePage.EnableSnapping")); //$NON-NLS-1$

        renderSkinsCheckbox = new Button(parent, SWT.CHECK);
        renderSkinsCheckbox.setText(Messages.getString("GeneralPreferencePage.RenderSkinsOnOpen")); //$NON-NLS-1$

        collapseDataBindingsCheckbox = new Button(parent, SWT.CHECK);
        collapseDataBindingsCheckbox.setText(Messages.getString("GeneralPreferencePage.CollapseDataBindings")); //$NON-NLS-1$

        // Must run after all four buttons exist, since loadValues sets their selection. The
        // checkboxes are children of parent itself, and the returned composite is a separate empty
        // child.
        loadValues();
        return new Composite(parent, SWT.NULL);
    }

    public void init(IWorkbench workbench) {
    }

    private void loadValues() {
    	autoswitchCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_AUTOSWITCH_VIEWS));
        snappingCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_SNAPPING));
        renderSkinsCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_RENDER_SKINS_ON_OPEN));
        collapseDataBindingsCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore().getBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS));
    }

    /**
     * Nothing is saved here; the widgets show the store's default values, and the store changes
     * only if performOk runs afterwards.
     */
    protected void performDefaults() {
        super.performDefaults();
    	autoswitchCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore()
                        .getDefaultBoolean(IPreferenceIDs.PREF_AUTOSWITCH_VIEWS));
        snappingCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore()
                        .getDefaultBoolean(IPreferenceIDs.PREF_SNAPPING));
        renderSkinsCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore()
        		.getDefaultBoolean(IPreferenceIDs.PREF_RENDER_SKINS_ON_OPEN));
        collapseDataBindingsCheckbox.setSelection(MXMLPlugin.getDefault().getPreferenceStore()
        		.getDefaultBoolean(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS));
    }

   /**
    * Writes the current selections under the same keys loadValues reads, so reopening the page
    * shows them again; returning true lets the dialog accept OK.
    */
   public boolean performOk() {
       MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_AUTOSWITCH_VIEWS,
                       autoswitchCheckbox.getSelection());
       MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_SNAPPING,
                       snappingCheckbox.getSelection());
       MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_RENDER_SKINS_ON_OPEN,
       				   renderSkinsCheckbox.getSelection());
       MXMLPlugin.getDefault().getPreferenceStore().setValue(IPreferenceIDs.PREF_COLLAPSE_DATA_BINDINGS,
			           collapseDataBindingsCheckbox.getSelection());
       
       return true;
   }
}
