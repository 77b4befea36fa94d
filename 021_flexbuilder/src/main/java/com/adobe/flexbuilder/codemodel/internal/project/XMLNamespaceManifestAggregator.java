/*
 * Resolves tags and classes across several namespace manifests, keeping only their hash keys in
 * order and fetching each manifest from the shared manifest manager at lookup time. Tag lookup
 * stops at the first manifest that knows the tag; class lookup merges tags from all of them.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class XMLNamespaceManifestAggregator {

	/**
	 * Insertion order sets precedence: earlier keys win in resolve(XMLName).
	 */
	private LinkedList /*<String>*/ fManifestKeys;
	
	public XMLNamespaceManifestAggregator() {
		fManifestKeys = new LinkedList();
	}
	
	public void addManifestKey(String manifestKey) {
		// check for duplicates, can occur when two files use the same namespace
		if (!fManifestKeys.contains(manifestKey)) {
			fManifestKeys.add(manifestKey);
		}		
	}
	
	public void removeManifestPath(String manifestPath) {
		// Removes every key of that file, whatever its namespace, since all of them begin with the
		// path followed by '?'.
		final String keyPrefix = XMLNamespaceManifest.getHashKeyPrefix(new FileSpecification(manifestPath));
		ArrayList keysToRemove = new ArrayList();
		for (Iterator paths = fManifestKeys.iterator(); paths.hasNext();) {
			String key = (String)paths.next();
			if (key.startsWith(keyPrefix)) {
				keysToRemove.add(key);
			}
		}
		fManifestKeys.removeAll(keysToRemove);
	}
	
	public String resolve(XMLName tagName) {
		String result = null;
		XMLNamespaceManifestManager manifestManager = CMFactoryInternal.getXMLNamespaceManifestManager();
		for (Iterator manifestKeys = fManifestKeys.iterator(); manifestKeys.hasNext();) {
			String manifestKey = (String)manifestKeys.next();
			XMLNamespaceManifest manifest = manifestManager.getManifest(manifestKey);
			// Keys whose manifest the manager no longer holds are skipped.
			if (manifest != null) {
				result = manifest.resolve(tagName);
				if (result != null) {
					// take the first match
					break;
				}
			}
		}
		return result;		
	}

	public List resolve(String className) {
		// The set drops tags returned by more than one manifest, so the returned list has no
		// duplicates and no defined order.
		HashSet tags = new HashSet ();
		if (className != null) {
			XMLNamespaceManifestManager manifestManager = CMFactoryInternal.getXMLNamespaceManifestManager();
			for (Iterator manifestKeys = fManifestKeys.iterator(); manifestKeys.hasNext();) {
				String manifestKey = (String)manifestKeys.next();
				XMLNamespaceManifest manifest = manifestManager.getManifest(manifestKey);
				if (manifest != null) {
					tags.addAll (manifest.resolve(className));
				}
			}
		}
		List tagList = new LinkedList ();
		tagList.addAll (tags);
		return tagList;
	}
}
