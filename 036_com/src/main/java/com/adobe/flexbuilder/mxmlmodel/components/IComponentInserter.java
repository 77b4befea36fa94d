package com.adobe.flexbuilder.mxmlmodel.components;

/**
 * Strategy for inserting a component; an implementation does all of the model edits through the
 * given insertion manager and may throw ComponentInsertionException on failure.
 */
public interface IComponentInserter {

	/** 
	 * The implementation of this method should perform all of the necessary
	 * model manipulation to insert a component.
	 * 
	 * @param insertionManager
	 * @param insertParams
	 * @param replaceExistingOption If a tag which would configure the insertion
	 *                              in the desired manner exists, this parameter
	 *                              indicates to replace that tag. 
	 *                              Otherwise, add a new tag. 
	 * @throws ComponentInsertionException
	 */
	void insertComponent(IComponentInsertionManager insertionManager, IComponentInsertParams insertParams, boolean replaceExistingOption) throws ComponentInsertionException;

}
