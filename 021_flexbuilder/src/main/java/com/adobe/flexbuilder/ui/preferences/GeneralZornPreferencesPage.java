package com.adobe.flexbuilder.ui.preferences;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog.
 */

public class GeneralZornPreferencesPage extends PreferencePage
        implements IWorkbenchPreferencePage {

    /**
     * Creates the controls for this preference page under
     * the specified parent control.
     *
     * @param parent the parent control
     * returns the top level control for this preference page
     */
    protected Control createContents(Composite parent) {        
        // The description is fixed text, not read from the resource bundle.
        setDescription("Zorn");
        
        // Create flat label
        Label flatLabel = new Label(parent, SWT.NONE);
        // A missing key shows as "!key!" rather than failing page creation.
        flatLabel.setText(getString("GeneralPreferencesPage.Label"));
        
        // Create the filler composite
        Composite composite = new Composite(parent, SWT.NONE);
        
        return composite;
    }

    /**
     * Initializes this preference page for the given workbench.
     * <p>
     * This method is called automatically as the preference page is being created
     * and initialized. Clients must not call this method.
     * <p>
     * Emtpy implementation.
     * </p>
     *
     * @param workbench the workbench
     */
    public void init(IWorkbench workbench) {
        //Do nothing
    }

    /**
     * Performs special processing when the Restore Defaults button has been pressed.
     */
    protected void performDefaults() {
        super.performDefaults();
    }
    
    /**
     * Loaded once when the class is initialised; if the bundle itself cannot be found, class
     * initialisation fails.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.adobe.flexbuilder.ui.preferences.messages"); //$NON-NLS-1$
    
    private static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // Marks missing keys visibly in the UI, e.g. key "X" shows "!X!".
            return '!' + key + '!';
        }
    }
    
}
