/*
 * Callback run once a paste completes; it receives the pasted selection and the names of locally
 * defined siblings.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface IPostPasteProcessor {

	/**
	 * @param selection
	 * @param locallyDefinedSiblings
	 */
	public void pasteComplete(MXMLSelection selection,
			String[] locallyDefinedSiblings);
}
