/*
 * Narrows getState to TestuiStateHTTPPost through a covariant return type.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

public interface ITestuiModelHTTPPost extends ITestuiModelHTTP { 
	
	public TestuiStateHTTPPost getState();
	
}
