package com.adobe.flexide.as.core.document;

/**
 * 
 * This listeners gets notified whenever a lifecycle event like, model closure happens on the Model.
 *
 */
public interface IASModelLifecyleListener {
	/**
	 * Gets called after the model has been closed.
	 */
	public void modelClosed(IASModel model);
}
