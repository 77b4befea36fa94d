/*
 * Provides a workbench preference page that edits two settings in the plugin's preference store: a
 * combo of code-generator categories taken from the component configuration extension-point
 * manager, and a checkbox stored under "enableServiceManager". A listener on the combo enables the
 * checkbox only while the chosen category is "Default"; any other choice disables it and resets it
 * to its default value. The same rule is applied once when the page is built, using the stored
 * category, and a stored category that is no longer among the known ones also leaves the checkbox
 * enabled. On OK, after the field editors store their values, both settings are copied into the
 * Flex project core plugin preferences.
 */
package com.adobe.flexbuilder.dcrad.ui.preferences;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ComponentConfigurationExtensionPointManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.Set;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * The Data Services preferences page.
 * Currently this only contains the code generation preferences.
 */

public class GeneralPreferencesPage extends FieldEditorPreferencePage
    implements IWorkbenchPreferencePage
{
    /**
     * Checkbox bound to "enableServiceManager"; it is editable only when the generator category is
     * "Default" or not among the known categories.
     */
    private BooleanFieldEditor fServiceCallGenerationOption;
    /**
     * Parent of the checkbox, kept because BooleanFieldEditor.setEnabled must be given the
     * composite the editor was created in.
     */
    private Composite fParent;
    /**
     * Combo bound to "uiAuthroingCategory"; its change listener drives the checkbox state.
     */
    private UIAuthoringChoiceEditor fUIAuthoringChoice;
    /**
     * Constructor.
     */        
    public GeneralPreferencesPage()
    {
        super( GRID );

        // All field editors on the page read from and store into this store; performOk then
        // mirrors two of its keys into another preference set.
        setPreferenceStore( DCRADPlugin.getDefault().getPreferenceStore() );
    }

    @Override
    protected Control createContents(Composite parent) {
        
    	// Context help is attached to the parent before the base class builds the field editors
    	// inside it.
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.DataServicesPreferencePage");
    	
    	return super.createContents(parent);
    }
    
    @Override
    public void createFieldEditors()
    {
    	GridLayout layout = new GridLayout(1, false);
    	layout.marginWidth = 5;
		layout.marginHeight = 10; // Compensates for border of group control
        // Horizontal fill with grab; together with the two-column span below, the group stretches
        // across the page grid.
        GridData spanBoth = new GridData( GridData.FILL, 0, true, false);

        spanBoth.horizontalSpan = 2;
        ComponentConfigurationExtensionPointManager manager = ComponentConfigurationExtensionPointManager.getInstance();
        Set<String> categories = manager.getAllCategories();
        // Each category is used as both the label and the stored value, e.g. {"Default","X"} gives
        // rows {"Default","Default"} and {"X","X"}; row order follows the set's iteration order,
        // and an empty set gives a zero-row combo.
        String [][] namesAndValues = new String[categories.size()][2];
        int index = 0;
        for ( String category : categories ){
        	namesAndValues[index][0] = category;
        	namesAndValues[index][1] = category;
        	index++;
        }
        
        Group uiGroup = new Group(getFieldEditorParent(), SWT.NONE);
		uiGroup.setText( Messages.getString("GeneralPreferencesPage.CodeGeneartion") );
		uiGroup.setLayout(layout);
		uiGroup.setLayoutData(spanBoth);
		// The category set is handed to the editor so that loading a stored value not in the set
		// falls back to the editor's default.
		fUIAuthoringChoice = new UIAuthoringChoiceEditor("uiAuthroingCategory", Messages.getString("GeneralPreferencesPage.CodeGenerator"), namesAndValues, new Composite(uiGroup, SWT.NONE), categories);
    	addField(fUIAuthoringChoice); 
    
    	fParent = new Composite(uiGroup, SWT.NONE);
		
		fServiceCallGenerationOption = new BooleanFieldEditor("enableServiceManager", Messages
				.getString("GeneralPreferencesPage.enableServiceManager"), fParent);
		addField(fServiceCallGenerationOption);

		// Runs on each combo change: "Default" enables the checkbox and reloads its stored value;
		// any other category disables it and loads its default. The cast assumes the combo reports
		// String values.
		fUIAuthoringChoice.setChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				boolean enabled = true;
				enabled = ((String) evt.getNewValue()).equals("Default");
				fServiceCallGenerationOption.setEnabled(enabled, fParent);
				if( !enabled )
					fServiceCallGenerationOption.loadDefault();
				else
					fServiceCallGenerationOption.load();
			}
		});
		
		// Initial state mirrors the listener: stored "Default" enables; a stored known category
		// such as "X" disables and loads the default; a stored value missing from the categories,
		// including an empty one, enables.
		boolean enabled = false;
		String oldValue = this.getPreferenceStore().getString("uiAuthroingCategory");
		if ( oldValue.equals( "Default" ) )
			enabled = true;
		
		//if the category depends on some category contained in project specific preferences, that category might have been deleted, therefore we must check the correctness of "uiAuthroingCategory"
		if( !categories.contains( oldValue ) )
			enabled = true;
		
		fServiceCallGenerationOption.setEnabled(enabled, fParent);
		if( !enabled )
			fServiceCallGenerationOption.loadDefault();
		else
			fServiceCallGenerationOption.load();
		
    }

    @Override
    public boolean performOk()
    {
        // If the base class fails to store the editors, nothing is copied to the project core
        // preferences.
        if (!super.performOk())
        	return false;
        
        // Reads the category that super.performOk has just written to this page's store.
        String oldValue = this.getPreferenceStore().getString("uiAuthroingCategory");
        Preferences prefs = FlexProjectCore.getDefault().getPluginPreferences();
        prefs.setValue("uiAuthroingCategory", oldValue);
        
   		// Taken from the editor rather than the store; while disabled, the editor holds its
   		// default value loaded by the listener or createFieldEditors.
   		prefs.setValue("enableServiceManager", this.fServiceCallGenerationOption.getBooleanValue());
        return true; 
    }
   

    
    /**
     * Method intentionally left blank.
     */
    public void init(IWorkbench workbench) 
    {

    }
}
