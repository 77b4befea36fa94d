/*
 * Shows the ActionScript editor preferences as check boxes and one text field, each bound to a key
 * in the plugin's preference store. createContents builds the widgets and fills them through
 * loadValues; performOk writes every widget back to its key, performDefaults resets the keys and
 * reloads the widgets, and both then save the plugin preferences. The widget fields are set only
 * in createContents, so loadValues, performOk and performDefaults need it to have run first.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class ActionScriptEditorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * The widget fields map in declaration order to wrapLiterals, keepImports, removeUnused,
     * asdocInHovers, asdocInHints, autoCompletionChars and autoCompletionOnSpace.
     */
    private Button fWrapStrings;
    private Button fKeepOrganized;
    private Button fRemoveUnusedImports;
    private Button fASDocInHovers;
    private Button fASDocInHints;
    private Text fAutoCompleteChars;
    private Button fSpaceCompletion;

    protected Control createContents(Composite parent)
    {
        // Binds a help context id to the page so context help opens the matching topic.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ActionScriptEditorPreferencePage"); //$NON-NLS-1$
        
        // The top check boxes and both groups are created straight on parent, with no composite of
        // their own.
        fWrapStrings = new Button(parent, SWT.CHECK);
        fWrapStrings.setText(Messages.getString("ActionScriptEditorPreferencePage.WrapStrings")); //$NON-NLS-1$
        fKeepOrganized = new Button(parent, SWT.CHECK);
        fKeepOrganized.setText(Messages.getString("ActionScriptEditorPreferencePage.KeepOrganized")); //$NON-NLS-1$
        fRemoveUnusedImports = new Button(parent, SWT.CHECK);
        fRemoveUnusedImports.setText(Messages.getString("ActionScriptEditorPreferencePage.RemoveUnused")); //$NON-NLS-1$
        
        // A zero-size label set to span three columns separates the import options from the groups
        // below; see createEmptySpace.
        createEmptySpace(parent, 3);
        
        Group asdocGroup = new Group(parent, SWT.NONE);
        asdocGroup.setText(Messages.getString("ActionScriptEditorPreferencePage.ASDoc")); //$NON-NLS-1$
        // The group fills its cell across but grabs no extra space.
        asdocGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        asdocGroup.setLayout(new GridLayout(1, false));
        fASDocInHints = new Button(asdocGroup, SWT.CHECK);
        fASDocInHints.setText(Messages.getString("ActionScriptEditorPreferencePage.InHints")); //$NON-NLS-1$
        fASDocInHovers = new Button(asdocGroup, SWT.CHECK);
        fASDocInHovers.setText(Messages.getString("ActionScriptEditorPreferencePage.InHovers")); //$NON-NLS-1$
        Group codeAssistGroup = new Group(parent, SWT.NONE);
        codeAssistGroup.setText(Messages.getString("ActionScriptEditorPreferencePage.CodeAssistTitle")); //$NON-NLS-1$
        codeAssistGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // Two columns put each label left of its control; the empty Label below fills the label
        // column so the space-completion box lines up under the text field.
        codeAssistGroup.setLayout(new GridLayout(2, false));
        Label autoCompleteCharsLabel = new Label(codeAssistGroup,SWT.NONE);
        autoCompleteCharsLabel.setText(Messages.getString("ActionScriptEditorPreferencePage.AutoCompleteChars")); //$NON-NLS-1$
        GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        autoCompleteCharsLabel.setLayoutData(gData);
        fAutoCompleteChars = new Text(codeAssistGroup,SWT.BORDER);
        gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // A width hint of 200 pixels gives the text field room beyond its size when empty.
        gData.widthHint = 200;
        fAutoCompleteChars.setLayoutData(gData);
        new Label(codeAssistGroup,SWT.NONE);
        fSpaceCompletion = new Button(codeAssistGroup,SWT.CHECK);
        fSpaceCompletion.setText(Messages.getString("ActionScriptEditorPreferencePage.AutoCompleteUsingSpace")); //$NON-NLS-1$
        gData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        fSpaceCompletion.setLayoutData(gData);
        
        
        // Runs last because every widget must exist before it is set.
        loadValues();
        
        return new Composite(parent, SWT.NONE);// dummy control to prevent the inclusion of a separate contents section
    }

    /**
     * Reads each key into its widget and is reused by performDefaults after a reset; a boolean key
     * missing from the store reads as false and a missing string as empty.
     */
    private void loadValues()
    {
        IPreferenceStore store = ActionScriptPlugin.getDefault().getPreferenceStore();
        
        fWrapStrings.setSelection(store.getBoolean("wrapLiterals")); //$NON-NLS-1$
        fKeepOrganized.setSelection(store.getBoolean("keepImports")); //$NON-NLS-1$
        fRemoveUnusedImports.setSelection(store.getBoolean("removeUnused")); //$NON-NLS-1$
        fASDocInHints.setSelection(store.getBoolean("asdocInHints")); //$NON-NLS-1$
        fASDocInHovers.setSelection(store.getBoolean("asdocInHovers")); //$NON-NLS-1$
        fAutoCompleteChars.setText(store.getString("autoCompletionChars")); //$NON-NLS-1$
        fSpaceCompletion.setSelection(store.getBoolean("autoCompletionOnSpace")); //$NON-NLS-1$
    }
    public void init(IWorkbench workbench)
    {
        // noop
    }

    /**
     * Resets the keys in the store itself rather than only the widgets and saves right away, so
     * the reset stays even if the dialog is then cancelled.
     */
    protected void performDefaults()
    {
        IPreferenceStore store = ActionScriptPlugin.getDefault().getPreferenceStore();
        store.setToDefault("wrapLiterals"); //$NON-NLS-1$
        store.setToDefault("keepImports"); //$NON-NLS-1$
        store.setToDefault("removeUnused"); //$NON-NLS-1$
        store.setToDefault("asdocInHints"); //$NON-NLS-1$
        store.setToDefault("asdocInHovers"); //$NON-NLS-1$
        store.setToDefault("autoCompletionChars"); //$NON-NLS-1$
        store.setToDefault("autoCompletionOnSpace"); //$NON-NLS-1$
        
        // Reloading after the reset shows the default values in the widgets.
        loadValues();
        
        ActionScriptPlugin.getDefault().savePluginPreferences();
    }

    /**
     * Writes every widget to its key, changed or not, then saves; returning true lets the dialog
     * close.
     */
    public boolean performOk()
    {
        IPreferenceStore store = ActionScriptPlugin.getDefault().getPreferenceStore();
        
        store.setValue("wrapLiterals", fWrapStrings.getSelection()); //$NON-NLS-1$
        store.setValue("keepImports", fKeepOrganized.getSelection()); //$NON-NLS-1$
        store.setValue("removeUnused", fRemoveUnusedImports.getSelection()); //$NON-NLS-1$
        store.setValue("asdocInHints", fASDocInHints.getSelection()); //$NON-NLS-1$
        store.setValue("asdocInHovers", fASDocInHovers.getSelection()); //$NON-NLS-1$
        // The characters are stored exactly as typed, with no check on their content.
        store.setValue("autoCompletionChars", fAutoCompleteChars.getText()); //$NON-NLS-1$
        store.setValue("autoCompletionOnSpace", fSpaceCompletion.getSelection()); //$NON-NLS-1$
        
        ActionScriptPlugin.getDefault().savePluginPreferences();
        
        return true;
    }
    /**
     * Makes an invisible spacer, a label with zero width and height hints that spans hSpan columns
     * without grabbing space; the GridData takes effect only when parent uses a GridLayout.
     */
    protected Label createEmptySpace(Composite parent, int hSpan)
    {
        Label label = new Label(parent, SWT.LEFT );
        GridData gd= new GridData();
        gd.horizontalAlignment= GridData.BEGINNING;
        gd.grabExcessHorizontalSpace= false;
        gd.grabExcessVerticalSpace= false;
        gd.horizontalSpan= hSpan;
        gd.horizontalIndent= 0;
        gd.widthHint= 0;
        gd.heightHint= 0;
        label.setLayoutData(gd);
        return label;
    }
}
