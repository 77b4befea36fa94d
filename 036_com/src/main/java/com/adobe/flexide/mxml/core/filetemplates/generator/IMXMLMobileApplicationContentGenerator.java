/*
 * Declares the settings of a mobile application generator: the view generators it works with,
 * whether it uses multiple sections and orientation states, the application DPI, and the package
 * name for the views.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import java.util.List;

public interface IMXMLMobileApplicationContentGenerator extends IMXMLApplicationContentGenerator {
	
	// Views used by file generator
	void setViews(List<IMXMLViewContentGenerator> views);
	List<IMXMLViewContentGenerator> getViews();

	// Main Application options 
	void setMultipleSections(boolean value);
	boolean hasMultipleSections();
	
	void setOrientationStates(boolean value);
	boolean hasOrientationStates();
	
	void setApplicationDPI(int value);
	int getApplicationDPI();
	
	void setViewsPackageName(String viewsPackageName);
	String getViewsPackageName();

}
