/*
 * Extends the testing model with an HTTP operation, a sample response setter, primitive type lists
 * and a URL check.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;

public interface ITestuiModelHTTP extends ITestuiModel {	
		
	public HTTPServiceOperation getHttpServiceOperation(); 
	
	public void setSampleResponse(String value); 

	public String[] getPrimitiveTypes();
	public String[] getPrimitiveArrayTypes();
	
	public boolean isHttpUrl();
}
