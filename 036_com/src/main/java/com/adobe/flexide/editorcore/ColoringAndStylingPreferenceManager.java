package com.adobe.flexide.editorcore;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

/**
 * Singleton owning every colour and styling preference provider, keyed by the provider's concrete
 * class so that each provider class is held at most once.
 */
public class ColoringAndStylingPreferenceManager {
	/**
	 * Lazily created with no synchronization, so two threads calling this at the same time may
	 * each build a manager and each run the extension scan.
	 */
	public static ColoringAndStylingPreferenceManager getManager(){
		if (fInstance == null) {
			fInstance = new ColoringAndStylingPreferenceManager();
		}
		return fInstance;
	}

	/**
	 * Constructor.
	 */
	private ColoringAndStylingPreferenceManager() {
		registerColoringAndStylingPreferenceProviders();		
	}
	
 	/**
	 * Register all user contributed coloring and styling preferences.
	 */
	private void registerColoringAndStylingPreferenceProviders() {
		// Providers come from the colorPreferenceProvider extension point, and only "provider"
		// elements are considered.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.editorcore.colorPreferenceProvider"); //$NON-NLS-1$
		for (int j = 0; j < elements.length; j++
) {
			if (elements[j].getName().equals("provider")) { //$NON-NLS-1$
				try {
					// Objects that do not extend AbstractColoringAndStylingPreferenceProvider are
					// silently dropped. A CoreException is logged and skips only that
					// contribution, so the remaining providers still register.
					Object o = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
					if (o != null && o instanceof AbstractColoringAndStylingPreferenceProvider) {
						AbstractColoringAndStylingPreferenceProvider provider = (AbstractColoringAndStylingPreferenceProvider)o;
						this.addPreferenceProvider(provider);
					}
				} catch (CoreException ex) {
					GlobalLog.log("Couldn't register *ColoringAndStylingPreferenceProvider", ex); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Adds a preference provider to the manager.
	 * 
	 * @param provider the preference provider to be added
 	 */
	public void addPreferenceProvider(AbstractColoringAndStylingPreferenceProvider provider) {	
		// Keyed by runtime class, so adding a second instance of the same class replaces the first
		// rather than adding to it.
		Class<?> c = provider.getClass();
		fProviderHash.put(c, provider);
	}
	
	/**
	 * Does this document match the preview text of any of the preference providers?
	 * @param doc The document whose content to check.
	 * @return boolean True if the document's content equals the preview text of
	 * 					any of the providers; false otherwise.
	 */
	public boolean matchesPreviewText(IFlexDocument doc) {
		// Scans every provider, without stopping at the first match, and compares the whole
		// document text with each preview string. With no providers registered this returns false.
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		boolean retVal = false;
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			if (provider.getPreviewString().equals(doc.get())) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the provider whose editor name equals the given name, or null if none matches. If
	 * several match, the last one the HashMap iteration reaches wins, and that order is not
	 * defined.
	 */
	public AbstractColoringAndStylingPreferenceProvider getPreferenceProvider(String editor) {
		AbstractColoringAndStylingPreferenceProvider provider = null;
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider p = entry.getValue();
			if (p.getEditorName().equals(editor)) {
				provider = p;
			}
		}
		return provider;
	}
	
	/**
	 * Throws NullPointerException when no provider is registered for the editor name.
	 */
	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration(String editor) {
		AbstractColoringAndStylingPreferenceProvider provider = getPreferenceProvider(editor);
		return provider.getColoringAndStylingConfiguration();
	}
	
	/**
	 * Throws NullPointerException when no provider is registered for the editor name.
	 */
	public String getPreviewString(String editor) {
		return getPreferenceProvider(editor).getPreviewString();
	}

	/*
	 * Preference Modification and Retrieval Actions
	 */
	 
	/**
	 * Returns the preference for an element from the preference manager.
	 * @param ele The colorable element to retrieve the preferences for
	 * @param property The property of that ele whose value we want to retrieve
	 * @return String The property value	
	 */
	public String getPreference(ColorableElement ele, String property) {
		// The element's editor name picks the provider, and the element builds the key from the
		// property. The same lookup is shared by setPreference and getDefaultPreference.
		AbstractColoringAndStylingPreferenceProvider provider = getPreferenceProvider(ele.getEditorName());
		String key = ele.getPreferenceKey(property);
		return provider.getPreference(key);
	}
	
	/**
	 * Sets the preference for an element.
	 * After editPreferences, commitPreferenceEdit must be called to apply
	 * these changes to the coloring configurations.
	 * @param ele The colorable element to set the preferences for
	 * @param property The property of that ele to be set
	 * @param preference The value to set ele, property to
	 */
	public void setPreference(ColorableElement ele, String property, String preference) {
		AbstractColoringAndStylingPreferenceProvider provider = getPreferenceProvider(ele.getEditorName());
		String key = ele.getPreferenceKey(property);
		// The value is held in the provider's open edit session. It only reaches the
		// configurations after commitPreferenceEdit, so editPreferences must come first.
		provider.setPreference(ele, key, preference);
	}

	/**
	 * Get the default value for an element property.
	 * @param ele The colorable element whose property value we want to retrieve.
	 * @param property The property of that ele whose value we want to retrieve.
	 * @return The default value for that element, property.
	 */
	public String getDefaultPreference(ColorableElement ele, String property) {
		AbstractColoringAndStylingPreferenceProvider provider = getPreferenceProvider(ele.getEditorName());
		String key = ele.getPreferenceKey(property);
		return provider.getDefaultPreference(key);
	}

	/**
	 * Get the set of colorable elements for all editors.  Groups them by editor name. 
	 * @return Map of elements, indexed by editor name.
	 */
	public Map<String, List<ColorableElement>> getColorableElements() {
		// Keyed by editor name, so two providers reporting the same editor name collapse into one
		// entry, and the later one in iteration order wins.
		HashMap<String, List<ColorableElement>> elements = new HashMap<String, List<ColorableElement>>();
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			elements.put(provider.getEditorName(), provider.getColorableElements());
		}
		return elements;
	}
	
	/**
	 * Get the list of preference providers currently in use.
	 * @return List of preference providers
	 */
	public List<AbstractColoringAndStylingPreferenceProvider> getPreferenceProviders() {
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		// Returns a new list on each call, so changing it does not change the registered
		// providers.
		ArrayList<AbstractColoringAndStylingPreferenceProvider> providers = new ArrayList<AbstractColoringAndStylingPreferenceProvider>();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			providers.add(provider);
		}
		return providers;
	}
	
	/**
	 * Start preferences edit session - must run before any preferences are modified.
	 */
	public void editPreferences() {
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			// Opens an edit session on every provider, so setPreference must not be called before
			// this.
			provider.beginPreferenceEdit();
		}
	}

	/**
	 * End preference edit session.  Modified preferences written to storage.
	 */
	public void commitPreferenceEdit() {
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			// Each provider is committed before its configuration is refreshed, so the refresh
			// reads the committed values. Open editors are repainted only after all providers have
			// finished.
			provider.commitPreferenceEdit();
			provider.refreshConfiguration();
		}
		applyPreferences();
	}
	
	/**
	 * Cancel preference edit session.  Modified preferences thrown out.
	 */
	public void cancelPreferenceEdit() {
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			// Drops pending edits on every provider. Nothing is refreshed or reapplied to the
			// editors.
			provider.disposePreferenceEdit();
		}
	}

	/**
	 * Set all colorable elements to their default values.
	 */
	public void setToDefaults() {
		Set<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> mapEntries = fProviderHash.entrySet();
		Iterator<Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider>> iterator = mapEntries.iterator();			
		while (iterator.hasNext()) {
			Map.Entry<Class<?>, AbstractColoringAndStylingPreferenceProvider> entry = iterator.next();
			AbstractColoringAndStylingPreferenceProvider provider = entry.getValue();
			// Applies the provider defaults. Whether the change waits for a commit depends on the
			// provider.
			provider.setToDefaults();
		}
	}
	
	/**
	 * Apply preferences to all open editors.
	 */
	public void applyPreferences() {
		// Only editors on the first page of the active window are visited. This throws if there is
		// no active window, for example when called from a non-UI thread.
		IEditorReference[] editors = EditorCore.getDefault().getWorkbench().getActiveWorkbenchWindow().getPages()[0].getEditorReferences();
		for (int i = 0; i < editors.length; i++) {
			IEditorReference editor = editors[i];
			// Passing false means no editor is restored just to be refreshed, and editors that are
			// not yet created return null and are skipped.
			IEditorPart part = editor.getEditor(false);
			if (part instanceof IFlexEditor) {
				((IFlexEditor)part).refreshSourceViewer();
			}
		}
	}
	

	private Map<Class<?>, AbstractColoringAndStylingPreferenceProvider> fProviderHash = new HashMap<Class<?>, AbstractColoringAndStylingPreferenceProvider>();
	private static ColoringAndStylingPreferenceManager fInstance;
}
