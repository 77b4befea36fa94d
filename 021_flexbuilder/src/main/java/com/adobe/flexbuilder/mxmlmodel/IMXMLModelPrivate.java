package com.adobe.flexbuilder.mxmlmodel;

import java.util.Collection;
import java.util.Map;

/**
 * Operations internal to the model package.
 */
public interface IMXMLModelPrivate {

	/**
	 * @param pastedItem
	 * @param before
	 * @param id
	 */
	public IMXMLItem insertPastedItem(IMXMLItem pastedItem,
			IMXMLModel.IModelPosition before, String id);
	/**
	 * Adjusts the IDs of a pasted item and returns a map of the changes.
	 */
	public Map fixupId(final IMXMLItem pasted);

	/**
	 * Runs a consistency check on the model.
	 */
	public void sanityCheck();

	/**
	 * @param mode
	 * @return Model describing the contextFragment with the given mode
	 */
	public IMXMLModel getFlattenedModel(String mode);

	/**
	 * Whether the selection may be copied.
	 */
	public boolean okToCopy(MXMLSelection selection);

	/**
	 * Context that the model was created with.
	 */
	public IMXMLContext getContext();

	/**
	 * Notifies context controller that the indicated model listeners are to
	 * be notified as a single batch.
	 * 
	 * @param model
	 */
	public boolean beginUndoBatch(IMXMLModel model);
	/**
	 * Ends the batch that was opened by beginUndoBatch.
	 */
	public boolean endUndoBatch(IMXMLModel model);
	
	/**
	 * Notification batches are opened and closed in matching pairs.
	 */
	public void beginNotificationBatch();
	public void endNotificationBatch();

	/**
	 * Changes the ID held in the given attribute to value.
	 */
	public void changeID(IMXMLItem attribute, String value)
			throws ModelEditException;

	/**
	 * Callback registered through registerUserFeedbackCallback.
	 */
	public UserFeedbackCallback getUserFeedbackCallback();

	/**
	 * @param selection
	 * @param position
	 * @throws ModelEditException
	 */
	void moveSelection(MXMLSelection selection, IMXMLModel.IModelPosition position, IMoveCallback before)
			throws ModelEditException;

	/**
	 * Each endEdit matches an earlier beginEdit on the same model.
	 */
	public void endEdit(IMXMLModel editingModel);

	/**
	 * @throws ModelEditException
	 */
	public void beginEdit(IMXMLModel editingModel) throws ModelEditException;
	
	/**
	 * Adds or removes a model that depends on this model's items.
	 */
	public void addRelatedModel(IMXMLModel model);
	public void removeRelatedModel(IMXMLModel model);

	/**
	 * @throws ModelEditException 
	 */
	public void postProcessNewElementProperties() throws ModelEditException;
	
	/**
	 * Called before and after a move, with the items being moved.
	 */
	public static interface IMoveCallback {
		/**
		 * @param selection
		 */
		void before(Collection selection) throws ModelEditException;
		
		/**
		 * Called once the move is complete.
		 */
		void after();
	}


}
