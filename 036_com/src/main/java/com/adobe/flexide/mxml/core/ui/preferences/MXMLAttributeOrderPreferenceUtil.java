package com.adobe.flexide.mxml.core.ui.preferences;

import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Util class for getting and setting the mxmlAttributeOrder preference.
 */
public class MXMLAttributeOrderPreferenceUtil {

	/**
	 * Retrieves the attribute order preference.
	 * 
	 * @return the array of attribute names, in the order they're supposed to go in.
	 */
	public static String[] getAttributeOrderPref() {
		// retrieve the preference store from com.adobe.flexide.mxml.core and
		// retrieve the value of the mxmlAttributeOrder preference

		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		// An unset preference reads back as the store default, which may be the empty string.
		String commaList = mxmlCoreStore.getString(IPreferenceIDs.PREF_MXML_ATTRIBUTE_ORDER);
		
		// split the preference string using a comma as the delimiter
		String[] result = commaList.split(",");
		
		// An empty preference yields a one-element array holding "", not an empty array. Trailing
		// empty entries are dropped by split, so "a,b," gives two names.
		return result;
	}
	
	/**
	 * Given an array of attribute names, builds a String preference, in the same
	 * format in which the order of attributes is stored in the mxmlAttributeOrder
	 * preference. 
	 * 
	 * @param attrNames String[]
	 */
	public static String buildAttributeOrderPref(String[] attrNames) {
		// Names holding a comma would be split apart again on reading, because no escaping is
		// done.
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < attrNames.length; i++) {
			result.append(attrNames[i]);
			// The separator goes only between names, so {"a","b","c"} becomes "a,b,c" with no
			// trailing comma. An empty array gives "".
			if (i < (attrNames.length - 1)) {
				result.append(",");
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Persists an array of attribute names to the mxmlAttributeOrder
	 * preference. 
	 * 
	 * @param attrNames String[]
	 */
	public static void saveAttributeOrderPref(String[] attrNames) {
		IPreferenceStore mxmlCoreStore = MXMLCorePlugin.getDefault().getPreferenceStore();
		
		// Goes through buildAttributeOrderPref so that saving and reading agree on the format.
		mxmlCoreStore.setValue(IPreferenceIDs.PREF_MXML_ATTRIBUTE_ORDER, buildAttributeOrderPref(attrNames));
	}
}
