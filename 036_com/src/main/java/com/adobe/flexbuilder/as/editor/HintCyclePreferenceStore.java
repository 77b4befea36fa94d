/*
 * Keeps a map from an id to its position and enabled flag. The map is filled by parsing a
 * preference string of bracketed entries and is then queried by id. createCycleEntry writes one
 * entry in the form parsePreferences reads. restoreDefaults parses the store's default string for
 * the key given to the constructor.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.util.Pair;

import java.util.HashMap;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;

public class HintCyclePreferenceStore {
	
	/**
	 * The left of each Pair is the position and the right is the enabled flag; a later entry with
	 * the same id replaces an earlier one.
	 */
	private HashMap<String, Pair<Integer, Boolean>> fValues = new HashMap<String, Pair<Integer, Boolean>>();

	
	public HashMap<String, Pair<Integer, Boolean>> getfValues() {
		return fValues;
	}

	private String storeKey;

	public String getStoreKey() {
		return storeKey;
	}

	public HintCyclePreferenceStore(IPreferenceStore store, String storekey) {
		this.storeKey = storekey;
	}
	
	// Parses entries of the form [id,enabled,position]
	protected void parsePreferences(String string)
	{
		if (string == null) {
			return;
		}
		
		String id = "";
		boolean enabled = false;
		
		int counter = 0;
		StringBuilder builder = new StringBuilder();
		char[] chars = string.toCharArray();
		// Example: "[foo,true,3]" yields id "foo" at the first comma, enabled true at the second
		// comma, and position 3 at the closing bracket.
		for (int i = 0; i < chars.length; ++i) {
			switch (chars[i])
			{
			case '[':
				id = "";
				enabled = false;
				builder = new StringBuilder();
				counter = 0;
				break;
				
			case ',':
				if (counter == 0)
				{
					id = builder.toString();
				}
				else if (counter == 1)
				{
					// Any text other than "true", ignoring case, parses to false.
					enabled = Boolean.valueOf(builder.toString());
				}
				++counter;
				builder = new StringBuilder();
				break;
			case ']':
				int position = -1;
				try {
				// Non-numeric or empty position text leaves position at -1, the same value
				// getPosition returns for an unknown id.
				position = Integer.valueOf(builder.toString());
				} catch (Exception exc) {}
				
				fValues.put(id, new Pair<Integer, Boolean>(
						position, enabled));
				
				break;

			default:
				builder.append(chars[i]);
				break;
			}
		}
	}
	
	// Creates a cycle string entry
	public static String createCycleEntry(String id, boolean enabled, int position) {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(id).append(",").append(enabled)
			.append(",").append(position).append("]");
		return builder.toString();
	}

	public boolean isEnabled(String id) {
		Pair<Integer, Boolean> pair = fValues.get(id);
		if (pair != null) {
			return pair.getRight();
		}
		
		return false;
	}

	public int getPosition(String id) {
		Pair<Integer, Boolean> pair = fValues.get(id);
		if (pair != null) {
			return pair.getLeft();
		}
		return -1;
	}

	public Set<String> getCyclingIds() {
		// The key set is a view of the live map, so entries added by later parses show up in it.
		return fValues.keySet();
	}

	public void restoreDefaults(IPreferenceStore store) {
		String defaultString = store.getDefaultString(this.storeKey);
		parsePreferences(defaultString);
	}
}
