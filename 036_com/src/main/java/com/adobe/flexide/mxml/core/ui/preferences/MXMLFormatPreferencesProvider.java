/*
 * Gives FlexProjectCore read and write access to MXML formatting settings that live in two stores.
 * Four keys sit in the MXML core plugin's IPreferenceStore, and maxLineWidth sits in
 * FlexProjectCore's own plugin Preferences. The constructor captures both stores once, and the
 * getters and setters read and write through them without caching. The attribute order comes
 * through MXMLAttributeOrderPreferenceUtil as an array split on commas, while
 * getAttributeOrderPrefRaw returns the stored string unsplit.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Provides the FlexProjectCore plugin with access to Flexbuilder's
 * MXML formatting preferences.
 */
public class MXMLFormatPreferencesProvider implements FlexProjectCore.IMXMLFormatPreferencesProvider {

	IPreferenceStore mxmlCoreStore;
	Preferences flexProjectCorePreferences;
	
	/**
	 * Constructor. Stores the references used for retrieving
	 * and setting preferences.
	 */
	public MXMLFormatPreferencesProvider() {
		mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		// Both references are taken from the plugins' default instances at construction; later
		// calls use these fields.
		flexProjectCorePreferences = FlexProjectCore.getDefault().getPluginPreferences();
	}
	
	public boolean getKeepAttributesOrganizedPref() {
		return mxmlCoreStore.getBoolean(IPreferenceIDs.PREF_KEEP_MXML_ATTRIBUTES_ORGANIZED);
	}

	public boolean getAlignAttributesPref() {
		return mxmlCoreStore.getBoolean(IPreferenceIDs.PREF_INDENT_ALIGN_ATTRIBUTES);
	}

	public boolean getGroupAttributesByStatePref() {
		return mxmlCoreStore.getBoolean(IPreferenceIDs.PREF_GROUP_ATTRIBUTES_BY_STATE);
	}
	
	public int getMaxLineWidthPref() {
		// Width is read from FlexProjectCore's Preferences, not the MXML store. An undefined key
		// there yields 0 from getInt.
		return flexProjectCorePreferences.getInt("maxLineWidth");
	}

	public String[] getAttributeOrderPref() {
		return MXMLAttributeOrderPreferenceUtil.getAttributeOrderPref();
	}

	public void setPrefs(boolean keepOrganized, boolean align,
			boolean group, String attributeOrder, int maxWidth) {
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_KEEP_MXML_ATTRIBUTES_ORGANIZED, keepOrganized);
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_INDENT_ALIGN_ATTRIBUTES, align);
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_GROUP_ATTRIBUTES_BY_STATE, group);
		// Stored exactly as given; the string should already be in the comma-joined form that
		// buildAttributeOrderPref produces, or getAttributeOrderPref will split it differently.
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_MXML_ATTRIBUTE_ORDER, attributeOrder);
		
		flexProjectCorePreferences.setValue("maxLineWidth", maxWidth);
	}

	public void setPrefsToDefaults() {
		mxmlCoreStore.setToDefault(IPreferenceIDs.PREF_KEEP_MXML_ATTRIBUTES_ORGANIZED);
		mxmlCoreStore.setToDefault(IPreferenceIDs.PREF_INDENT_ALIGN_ATTRIBUTES);
		mxmlCoreStore.setToDefault(IPreferenceIDs.PREF_GROUP_ATTRIBUTES_BY_STATE);
		mxmlCoreStore.setToDefault(IPreferenceIDs.PREF_MXML_ATTRIBUTE_ORDER);
		
		// Together with the four lines above, this resets the same five values that setPrefs
		// writes, across both stores.
		flexProjectCorePreferences.setToDefault("maxLineWidth");
	}

	public void setKeepAttributesOrganizedPref(boolean keepOrganized) {
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_KEEP_MXML_ATTRIBUTES_ORGANIZED, keepOrganized);
	}

	public String getAttributeOrderPrefRaw() {
		// retrieve the preference store from com.adobe.flexide.mxml.core and
		// retrieve the value of the mxmlAttributeOrder preference
		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		// Looks the store up again through a local variable that shadows the field, and returns
		// the comma string without splitting it.
		return mxmlCoreStore.getString(IPreferenceIDs.PREF_MXML_ATTRIBUTE_ORDER);
	}
}
