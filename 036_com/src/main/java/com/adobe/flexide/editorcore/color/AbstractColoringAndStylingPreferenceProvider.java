/*
 * Holds one editor's colorable elements and a buffered edit session over its preference store.
 * beginPreferenceEdit or setToDefaults opens a buffer of element to key/value pairs; setPreference
 * writes into it, getPreference reads through it before the store, and commitPreferenceEdit copies
 * it into the store and opens a new empty buffer. disposePreferenceEdit drops pending values.
 */
package com.adobe.flexide.editorcore.color;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;

public abstract class AbstractColoringAndStylingPreferenceProvider {
	
	public abstract String getEditorName();
	
	public abstract String getPreviewString();
	
	public abstract FlexSourceViewerConfiguration getSourceViewerConfiguration();
	
	public abstract IDocumentPartitioner getDocumentPartitioner(); 
	
	public abstract IFlexDocument getDocument();
	
	public abstract void refreshConfiguration();
	
	public abstract AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration();
	
	protected abstract void buildColorableElements();
	
	protected abstract IPreferenceStore getPreferenceStore();
	
	/**
	 * The constructor calls buildColorableElements before subclass field initializers run;
	 * setToDefaults iterates this list, so it must be non-null by then.
	 */
	protected List<ColorableElement> fColorableElements;
	
	/**
	 * Pending edits; while null, getPreference reads only the store and a commit writes nothing.
	 */
	protected HashMap<ColorableElement, HashMap<String,String>> fNewPreferences;
	
	public AbstractColoringAndStylingPreferenceProvider() {
		super();
		buildColorableElements();
	}

	public List<ColorableElement> getColorableElements() {
		
		return fColorableElements;
	}

	public void beginPreferenceEdit() {
		
		fNewPreferences = new HashMap<ColorableElement, HashMap<String,String>>();
	}

	/**
	 * After writing, opens a new empty session, so the provider stays editable and later reads see
	 * the values just stored.
	 */
	public void commitPreferenceEdit() {
		//Only commit if we have a validated set
		if ( fNewPreferences != null )
		{
			IPreferenceStore preferenceStore = getPreferenceStore();
			Iterator<ColorableElement> iterator = fNewPreferences.keySet().iterator();
			while ( iterator.hasNext() )
			{
				ColorableElement next = iterator.next();
				HashMap<String,String> nextValue = fNewPreferences.get( next );
				Iterator<String> itr = nextValue.keySet().iterator();
				while ( itr.hasNext() )
				{
					String key = itr.next();
					String value = nextValue.get( key );
					preferenceStore.putValue( key, value );
				}
			}
		}
		beginPreferenceEdit();
	}

	public void disposePreferenceEdit() {
		
		fNewPreferences = null;
	}

	/**
	 * Needs an open session from beginPreferenceEdit or setToDefaults; values collect per element
	 * and a repeated key overwrites the earlier value.
	 */
	public void setPreference(ColorableElement element, String key, String value) {
		
		HashMap<String,String> hm;
		if ( fNewPreferences.get( element ) != null )
			hm = fNewPreferences.get( element );
		else
			hm = new HashMap<String,String>();
		hm.put( key, value );
		
		fNewPreferences.put( element, hm );

	}

	/**
	 * Returns the first pending value with a matching key in any element's map, in hash order;
	 * otherwise the store string, or, if that is empty, the store boolean as text, so an unset key
	 * with no default gives "false".
	 */
	public String getPreference(String key) {
		
		String returnPreference;
		if ( fNewPreferences != null )
		{
			Iterator<Map.Entry<ColorableElement, HashMap<String, String>>> iterator =
					fNewPreferences.entrySet().iterator();
			while ( iterator.hasNext() )
			{
				Map.Entry<ColorableElement, HashMap<String, String>> entry = iterator.next();
				HashMap<String, String> hm = entry.getValue();
				Iterator<String> hmKeyIterator = hm.keySet().iterator();
				
				while ( hmKeyIterator.hasNext() )
				{
					String hmKey = hmKeyIterator.next();
					if ( hmKey.equals( key ) )
					{
						return hm.get( hmKey );
					}
				}
			}
		}
		
		IPreferenceStore preferenceStore = getPreferenceStore();
		
		returnPreference = preferenceStore.getString( key );

		if ( returnPreference.equals("") )
		{
			returnPreference = new Boolean( preferenceStore.getBoolean( key ) ).toString();
		}
		
		return returnPreference;
	}

	/**
	 * Same string-then-boolean fallback as getPreference, but over store defaults and ignoring
	 * pending edits.
	 */
	public String getDefaultPreference(String key) {
		
		IPreferenceStore preferenceStore = getPreferenceStore();
		
		String returnPreference = preferenceStore.getDefaultString( key );
		
		if ( returnPreference.equals("") )
		{
			returnPreference = new Boolean( preferenceStore.getDefaultBoolean( key ) ).toString();			
		}
			
		return returnPreference;	
	}

	/**
	 * Replaces pending edits with every element's default strings, keyed by its preference-key
	 * values; they reach the store only on commitPreferenceEdit.
	 */
	public void setToDefaults()	{
		
		fNewPreferences = new HashMap<ColorableElement, HashMap<String,String>>();
		IPreferenceStore preferenceStore = getPreferenceStore();
		for (int i = 0; i < fColorableElements.size(); i++) {
			ColorableElement element = fColorableElements.get(i);
			HashMap<String,String> propertiesMap = new HashMap<String,String>();
			Map<String, String> preferenceKeys = element.getPreferenceKeys();
			Iterator<Map.Entry<String, String>> iterator = preferenceKeys.entrySet().iterator();
			while ( iterator.hasNext() )
			{
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getValue();
				//Get the default value
				//TODO Fix to support non-string default values (booleans)
				String defaultPreference = preferenceStore.getDefaultString( key );
				propertiesMap.put( key, defaultPreference );
			}
			fNewPreferences.put( element, propertiesMap );
		}
		
	}

}
