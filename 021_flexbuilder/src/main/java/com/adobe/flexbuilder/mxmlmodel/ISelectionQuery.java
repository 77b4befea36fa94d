/*
 * Reports a text selection as its selected text, start offset and length.
 */
package com.adobe.flexbuilder.mxmlmodel;

public interface ISelectionQuery {

	String getSelectedText();
	
	int getSelectionOffset();
	int getSelectionLength();

}
