package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

/**
 * Model listing the test classes that the compiler application declares as variables.
 */
public class ASProjectFUComilerApplicationClassModel extends ActionScriptClassModel {

	/**
	 * <p>
	 * The list of the test classes to be declared as variables in the
	 * generated compiler application
	 * </p>
	 */
	public String[] fRequiredClassList = new String[]{};
	
}
