package com.adobe.flexbuilder.editors.derived.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

/**
 * A template store holding the templates contributed to the editors' template extension
 * point for the context types of a registry, with the user's changes kept in a preference.
 */
public class DerivedContributionTemplateStore extends ContributionTemplateStore
{
	/**
	 * @param registry the context types whose templates are loaded
	 * @param store the preference store keeping the user's templates
	 * @param key the preference key of the user's templates
	 */
	public DerivedContributionTemplateStore(ContextTypeRegistry registry, IPreferenceStore store, String key)
	{
		// All three arguments go straight to the platform store; the key names the preference in
		// which the user's edits to the contributed templates are saved.
		super(registry, store, key);
	}
}
