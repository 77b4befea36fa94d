/*
 * Adds width, height and layout settings, each with a has- check, to the file generator contract.
 * It also declares the layout values offered for selection and a cursor offset.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.Collection;

public interface IMXMLComponentContentGenerator extends
		IMXMLFileContentGenerator {
	void setLayout(String layout);

	String getLayout();

	boolean hasLayout();

	void setWidth(String width);

	String getWidth();

	boolean hasWidth();

	void setHeight(String height);

	String getHeight();

	boolean hasHeight();
	
	Collection<String> getLayoutValues();
	
	int getCursorOffset();
}
