package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexType;

/**
 * Decides whether and how a newly found complex type can be folded into an existing one.
 */
public interface ITypeMergeManager {

	/**
	 * Test whether two IComplexType types are mergeable.
	 * 
	 * @param nativeEntity the extant native type
	 * @param newEntity the new native type
	 * @return true if the two types can be merged
	 */
	public boolean isMergeable(IComplexType nativeEntity, IComplexType newEntity);
	
	/**
	 * Simulates the merge of two IComplexType types without
	 * changing either input.  Throws a MergeConflictException if 
	 * the two inputs cannot be merged.
	 * 
	 * @param nativeEntity the extant native type
	 * @param newEntity the new native type
	 * @throws MergeConflictException reason the types cannot be merged
	 */
	public void simulateMerge(IComplexType nativeEntity, IComplexType newEntity) throws MergeConflictException;
	
	/**
	 * Indicates if the second type is a subset of the first one.  In other words,
	 * if the first type contains all items from the second one, indicate that it either
	 * already contains all of them, or it can be augmented by merging the two types so
	 * that it will contains all items.
	 * @param nativeEntity the extant native type
	 * @param newEntity the new native type
	 * @return true if the second type is a subset
	 */
	public boolean isSubsetOf(IComplexType nativeEntity, IComplexType newEntity);
	
	/**
	 * Merges properties defined in one IComplexType object into another.
	 * The Type used to implement the merge may update properties
	 * in <code>nativeEntity</code> based on properties defined in
	 * <code>newEntity</code>.
	 * 
	 * @param nativeEntity the extant native type
	 * @param newEntity the new native type
	 */
	public IComplexType merge(IComplexType nativeEntity, IComplexType newEntity);
}
