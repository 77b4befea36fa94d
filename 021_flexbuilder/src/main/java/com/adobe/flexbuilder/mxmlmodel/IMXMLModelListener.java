/*
 * Receives each model change twice, once before it is applied and once after.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IMXMLModelListener {
	public void modelAboutToBeChanged(MXMLModelEvent e);
	public void modelChanged(MXMLModelEvent e);
}
