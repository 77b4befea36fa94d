package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * The model is able to keep track of the current insertion position as the user moves 
 * around in the doc. This interface provides access to the current insertion position,
 * as well as allowing other objects to listen to when the insertion position has changed
 *
 * Currently, this is used by the Designer view, but the insertion position is tracked regardless
 * so other vies could use it later
 */
public interface IInsertionPositionProvider 
{
	/**
	 * Add a listener for when the insertion position changes
	 */
	public void addListener(IInsertionPositionListener listener);

	/**
	 * Remove a listener added with addListener
	 */
	public void removeListener(IInsertionPositionListener listener);

	/**
	 * Return the current insertion position, or null if the insertion position is unknown for some reason
	 */
	public IDesignModel.IModelPosition getInsertionPosition();
	
	/**
	 * Returns an IModelPosition at the root of the document that is "topmost" (will be 
	 * displayed on top of other children)
	 *
	 * @throws ModelEditException When the model could not list the
	 *         position (the model does not have a root position for
	 *         children (has no document scope)).
	 */
	public IDesignModel.IModelPosition getTopmostInsertionPosition() throws ModelEditException;


	/**
	 * Returns an IModelPosition at the root of the document that is "topmost" (will be
	 * displayed on top of other children) AND will not be part of a Line container
	 *
	 * @throws ModelEditException When the model could not list the
	 *         position (the model does not have a root position for
	 *         children (has no document scope)).
	 */
	public IDesignModel.IModelPosition getTopmostVisibleInsertionPosition() throws ModelEditException;

	/**
	 * Returns an IModelPosition at the root of the document that is "bottommost" (will be 
	 * displayed behind all other children)
	 *
	 * @throws ModelEditException When the model could not list the
	 *         position (the model does not have a root position for
	 *         children (has no document scope)).
	 */
	public IDesignModel.IModelPosition getBottommostInsertionPosition() throws ModelEditException;
	
	/**
	 * Set the insertion layer. Using a null value will clear the insertion layer.
	 */
	public void setInsertionLayer(IDesignLayer layer);

	/**
	 * Clear the insertion layer.
	 */
	public void clearInsertionLayer();
	
	/**
	 * Returns an IModelPosition above the items in the selection. Will attempt to
	 * return a "normalized" position if the selection spans one layer or a single non-FXG2
	 * parent, otherwise it will just return the top visible position.
	 */
	public IDesignModel.IModelPosition getInsertionPositionAbove(DesignModelSelection selection);
	
	/**
	 * A listener that gets notified when the current insertion position changes
	 */
	public interface IInsertionPositionListener
	{
		/**
		 * Called after the insertion position changes, with the model whose position moved; a
		 * listener should re-read the position through getInsertionPosition, which may now be
		 * null.
		 */
		public void insertionPositionChanged(IMXMLModel model);
	}
}
