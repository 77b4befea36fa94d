package com.adobe.flexbuilder.ui.search;

import java.util.Dictionary;

import org.eclipse.help.search.ISearchScope;
import org.eclipse.help.ui.ISearchScopeFactory;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class implements the factory class used to create CHC search scopes.
 * 
 * This factory does not actually create an object but just returns null.
 */
public class CHCSearchScopeFactory implements ISearchScopeFactory
{
	/**
	 * Create SearchScope.
	 * 
	 * @param store
	 *            Preference store used for scoping preferences
	 * @param id
	 *            Identifier of the search engine.
	 * @param engines
	 *            Engine parameters.
	 * @return always <code>null</code>
	 */
	public ISearchScope createSearchScope( IPreferenceStore store, String id, Dictionary engines )
	{
		// Returning null gives the engine no scope; CHCSearchEngine.run does not use the scope
		// anyway.
		return null;
	}
}
