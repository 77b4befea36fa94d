/*
 * Adds a view title to the component generator settings; one setTitle overload takes a flag to
 * update only the model.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

public interface IMXMLViewContentGenerator extends IMXMLComponentContentGenerator {

	void setTitle(String title);
	void setTitle(String title, boolean updateModelOnly);
	String getTitle();
	boolean hasTitle();
	
}
