/*
 * Callback pair that brackets an edit; each call receives the model being edited.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IEditListener {

	void endEdit(IMXMLModel model);

	void beginEdit(IMXMLModel model);

}
