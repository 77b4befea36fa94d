/*
 * Describes one styleable element of an editor: editor name, internal name, display name and
 * keyword flag, plus a map from the *_PREFERENCE constants to the preference-store keys that hold
 * its settings. Two elements are equal when editor name, name and display name all match.
 */
package com.adobe.flexide.editorcore.color;

import java.util.HashMap;
import java.util.Map;

public class ColorableElement {
	
	public final static String ENABLED_PREFERENCE = "enabledPreferece";
	public final static String COLOR_PREFERENCE = "colorPreference";
	public final static String BOLD_PREFERENCE = "boldPreference";
	public final static String ITALIC_PREFERENCE = "italicPreference";
	public final static String UNDERLINE_PREFERENCE = "underlinePreference";
	public final static String STRIKETHROUGH_PREFERENCE = "strikethroughPreference";
	
	private String fEditorName, fName, fDisplayName;
	/**
	 * Maps a constant such as COLOR_PREFERENCE to its store key; the preference provider's
	 * setToDefaults uses this map's values as store keys.
	 */
	private HashMap<String, String> fPreferenceKeys;
	private boolean fIsKeyword;
	
	public ColorableElement( String editor, String name, String displayName ) {
		this( editor, name, displayName, false );
	}

	public ColorableElement(String editor, String name, String displayName, boolean isKeyword) {
		super();
		this.fEditorName = editor;
		this.fName = name;
		this.fPreferenceKeys = new HashMap<String, String>();
		this.fIsKeyword = isKeyword;
		this.fDisplayName = displayName;
	}
	
	public void setPreferenceKey(String constant, String key) {
		this.fPreferenceKeys.put(constant, key);
	}
	
	public String getEditorName() {
		return fEditorName;
	}
	
	public String getName() {
		return fName;
	}
	
	public String getDisplayName() {
		return fDisplayName;
	}
	
	public boolean isKeyword() {
		return fIsKeyword;
	}
	
	/**
	 * Returns the field itself, so changes made through it change this element.
	 */
	public Map<String,String> getPreferenceKeys() {
		return fPreferenceKeys;
	}
	
	public String getPreferenceKey(String constant) {
		return fPreferenceKeys.get(constant);
	}
	
	/**
	 * A null argument, a non-ColorableElement, or an argument with a null name field ends in the
	 * catch and yields false instead of throwing.
	 */
	@Override
	public boolean equals(Object otherObject) {
		try {
			if (((ColorableElement)otherObject).getEditorName().equals(this.fEditorName)
					&& ((ColorableElement)otherObject).getName().equals(this.fName)
					&& ((ColorableElement)otherObject).getDisplayName().equals(this.fDisplayName)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
}
