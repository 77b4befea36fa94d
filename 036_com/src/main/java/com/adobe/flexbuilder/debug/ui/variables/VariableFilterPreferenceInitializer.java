/*
 * Registers default values for the variable view's toggle preferences, so each action's init reads
 * true for these keys until the user changes them.
 */
package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;

/**
 * Initializes the default variable filtering preferences
 * 
 */
public class VariableFilterPreferenceInitializer extends AbstractPreferenceInitializer
{

    /**
     * Constructor
     * 
     */
    public VariableFilterPreferenceInitializer()
    {
    }

    /**
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
    	// The node is the default scope for this plugin's bundle symbolic name; values the user
    	// sets in other scopes take precedence over it.
    	Preferences defaultPreferences = new DefaultScope().getNode(FlexDebugUIPlugin.getDefault().getBundle().getSymbolicName());
    	
    	defaultPreferences.putBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.showQualifiedNames", true);
    	defaultPreferences.putBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.displayHex", true);
    	defaultPreferences.putBoolean("com.adobe.flexbuilder.debug.ui.groupInheritedMembers", true);
    	// Because this defaults to true, inaccessible members are shown until the action is
    	// unchecked.
    	defaultPreferences.putBoolean("com.adobe.flexbuilder.debug.ui.variableFiltering.showInaccessibleMembers", true);    	
    }

}
