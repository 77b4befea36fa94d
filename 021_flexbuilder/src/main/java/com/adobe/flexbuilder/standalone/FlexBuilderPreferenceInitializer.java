package com.adobe.flexbuilder.standalone;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Class used to initialize default preference values.
 */

public class FlexBuilderPreferenceInitializer extends
		AbstractPreferenceInitializer {

	/**
	 * Constructor for FlexBuilderPreferenceInitializer.
	 */
	public FlexBuilderPreferenceInitializer() {
		super();
	}

	/**
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
        // The editor line-number ruler is turned on by default; a value the user has set
        // explicitly still wins.
        EditorsUI.getPreferenceStore().setDefault("lineNumberRuler", true); //$NON-NLS-1$
	}

}
