package com.adobe.flexbuilder.DCDService.core.internal;

/**
 * This factory provides Domain-specific merge managers during the
 * mergeable type analysis.  Each type merge manager is used to
 * merge types as well as indicate whether two types are mergeable
 * in the given domain.
 *
 */
public class TypeMergeManagerFactory {

	/**
	 * One EntityMergeManager is built at class load and returned to every caller, so it is shared.
	 */
	private static final EntityMergeManager ENTITY_MERGE_MANAGER = new EntityMergeManager();
	
	private TypeMergeManagerFactory() {
		// do nothing
	}
	
	public static ITypeMergeManager getEntityMergeManager() {
		return ENTITY_MERGE_MANAGER;
	}
	
}
