/*
 * Keeps one process-wide registry of packaging contributors grouped by platform id. Callers
 * register contributors with addPlatformPackagingExtension, then fetch them either for one id or
 * all together.
 */
package com.adobe.flexide.launching.multiplatform.packaging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class MultiPlatformPackagingContributorManager {

	private static final MultiPlatformPackagingContributorManager INSTANCE = new MultiPlatformPackagingContributorManager();
	/**
	 * Created on the first registration, so it stays null until then and both getters check for
	 * that.
	 */
	private HashMap<String, Collection<IMultiPlatformPackagingContributor>> platformPackagingExtensionsMap;

	public static synchronized MultiPlatformPackagingContributorManager getManager() {
		return INSTANCE;
	}

	public synchronized void addPlatformPackagingExtension(String id, IMultiPlatformPackagingContributor packagingExtn) {
		if (this.platformPackagingExtensionsMap == null)
			platformPackagingExtensionsMap = new HashMap<String, Collection<IMultiPlatformPackagingContributor>>();
		// Each id gets its own list the first time it is seen, so repeated ids append rather than
		// replace.
		if (!this.platformPackagingExtensionsMap.containsKey(id))
			this.platformPackagingExtensionsMap.put(id, new ArrayList<IMultiPlatformPackagingContributor>());
		// The same contributor added twice under one id appears twice in the list.
		this.platformPackagingExtensionsMap.get(id).add(packagingExtn);
	}
	
	/**
	 * Returns null, not an empty collection, for an unknown id or an empty registry.
	 */
	public Collection<IMultiPlatformPackagingContributor> getPlatformPackagingExtensions(String id) {
		if (platformPackagingExtensionsMap != null && platformPackagingExtensionsMap.containsKey(id))
			return platformPackagingExtensionsMap.get(id);
		return null;
	}
	
	public IMultiPlatformPackagingContributor[] getPlatformPackagingExtensions()	{
		// With ids "a" holding two contributors and "b" holding one, the result is a three-element
		// array in map iteration order.
		if (platformPackagingExtensionsMap != null && !platformPackagingExtensionsMap.isEmpty()) {
			Collection<IMultiPlatformPackagingContributor> allPackagingExtensions = new ArrayList<IMultiPlatformPackagingContributor>();
			Collection<Collection<IMultiPlatformPackagingContributor>> listOfCollectionOfPackaingExtensions = platformPackagingExtensionsMap.values();
			for (Collection<IMultiPlatformPackagingContributor> extns: listOfCollectionOfPackaingExtensions)	{
				allPackagingExtensions.addAll(extns);
			}
			return allPackagingExtensions.toArray(new IMultiPlatformPackagingContributor[0]);
		}
		// Null here, never a zero-length array, when nothing is registered.
		return null;
	}
	
	
}
