/*
 * Registers default preference values for the ActionScript editor and the package explorer
 * filters. It also registers a default ordering of the content-assist proposal cycles. Editor and
 * hinting flags go into the core plugin's store, while the explorer filters and the cycle ordering
 * go into the ActionScript plugin's store.
 */
package com.adobe.flexbuilder.as.editor.preferences;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.IFlexPackageExplorerFilterConstants;
import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitalizer extends AbstractPreferenceInitializer {

	/**
	 * setDefault only sets the fallback value, so any value the user has stored still takes
	 * precedence over these defaults.
	 */
	public void initializeDefaultPreferences() {
		//Mark occurrences of current identifier
		ASCorePlugin.getDefault().getPreferenceStore().setDefault(
			"markASOccurencesVal",
			true);
		
		//Editor section
		ASCorePlugin.getDefault().getPreferenceStore().setDefault(
				"linkASDocView", true);
		
		//Hinting Section
		ASCorePlugin.getDefault().getPreferenceStore().setDefault(
				"showRecommended", true);
		
		//Explorer Filter Options
		//Filter out *.*
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IFlexPackageExplorerFilterConstants.PREF_DOT_STAR, true);
		
		//Filter out .actionScriptProperties
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IFlexPackageExplorerFilterConstants.PREF_DOT_AS_PROPERTIES, true);
		//Filter out .flexProperties
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IFlexPackageExplorerFilterConstants.PREF_DOT_FLEX_PROPERTIES, true);
		//Filter out .flexLibProperties
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IFlexPackageExplorerFilterConstants.PREF_DOT_FLEXLIB_PROPERTIES, true);
		
		//Filter out *.fxpProperties
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("PATTERN_FILTER.fxpProperties", true);
		//Filter out *.model
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("PATTERN_FILTER.model", true);
		//Filter out *.project
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("PATTERN_FILTER.project", true);
		//Filter out .settings
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("PATTERN_FILTER.settings", true);
		//Filter out .DS_Store
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("PATTERN_FILTER.DS_Store", true);
		//Filter out excluded classes
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault(IFlexPackageExplorerFilterConstants.PREF_EXCLUDED_CLASSES, false);
		
		//Set up the (default) ordering of the cycles
		final StringBuilder builder = new StringBuilder();
		
		// Each entry combines a cycle key, its enabled flag and its position. All seven cycles are
		// enabled by default, in positions 0 through 6. The all-hints cycle at position 0 is the
		// first cycle, which the hinting page does not list.
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.allhints", true, 0)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.templates", true, 1)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.variables", true, 2)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.functions", true, 3)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.class", true, 4)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.package", true, 5)); //$NON-NLS-1$
		builder.append(ASCyclePreferenceStore.createCycleEntry("cycle.namespaces", true, 6)); //$NON-NLS-1$
				
		// The entries are concatenated in position order into a single string value stored under
		// the "asCycling" key.
		ActionScriptPlugin.getDefault().getPreferenceStore().setDefault("asCycling", builder.toString());
	}
}
