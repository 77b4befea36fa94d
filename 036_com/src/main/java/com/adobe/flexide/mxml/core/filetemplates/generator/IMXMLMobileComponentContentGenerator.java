/*
 * Declares the options of a mobile component generator. These are the icon, label and message
 * field names, a decorator class and whether it has multiple images, whether ActionScript is
 * generated, and a list of FXG names.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.ArrayList;

public interface IMXMLMobileComponentContentGenerator extends IMXMLComponentContentGenerator {

	void setIconField(String value);
	String getIconField();

	void setDecoratorClass(String value);
	String getDecoratorClass();
	
	boolean generateActionScript();
	void setGenerateActionScript(boolean value);
	
	void setLabelField(String value);
	String getLabelField();
	
	void setMessageField(String value);
	String getMessageField();
	
	void setDecoratorHasMultiImage(boolean value);
	boolean isDecoratorHasMultiImage();
	
	void setFxgs(ArrayList<String> fxgs);
}
