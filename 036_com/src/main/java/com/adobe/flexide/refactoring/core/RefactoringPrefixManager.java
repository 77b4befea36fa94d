/*
 * Extends the prefix manager with edits to its inherited prefix tables, fAssignedUnusedPrefixes
 * and fExistingPrefixes. makeUnusedUsed moves a prefix from the unused table into the existing one
 * and keeps its URI. The removal does nothing when the prefix is absent. The remapping removes the
 * old entry and then adds the new URI, so afterwards the prefix always maps to newUri.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import com.adobe.flexbuilder.codemodel.mxml.PrefixManager;

/**
 * RefactoringPrefixManager: Subclass allowing prefix changes
 */
public class RefactoringPrefixManager
	extends PrefixManager
{
	public RefactoringPrefixManager(PrefixMap map)
	{
		super(map);
	}

	public void makeUnusedUsed(String prefix)
	{
		if (this.fAssignedUnusedPrefixes.containsPrefix(prefix))
		{
			String uri = this.fAssignedUnusedPrefixes.getNamespaceForPrefix(prefix);
			this.fExistingPrefixes.add(prefix, uri);
			this.fAssignedUnusedPrefixes.remove(prefix);
		}
	}

	public void removeExistingPrefix(String prefix)
	{
		if (this.fExistingPrefixes.containsPrefix(prefix))
		{
			this.fExistingPrefixes.remove(prefix);
		}
	}

	public void remapPrefixToNewNamespace(String prefix, String newUri)
	{
		// remove old prefix
		if (this.fExistingPrefixes.containsPrefix(prefix))
		{
			this.fExistingPrefixes.remove(prefix);
		}
		// add new prefix
		this.fExistingPrefixes.add(prefix, newUri);
	}
}
