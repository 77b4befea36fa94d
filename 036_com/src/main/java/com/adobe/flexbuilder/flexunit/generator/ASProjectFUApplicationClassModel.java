package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

import java.util.ArrayList;

/**
 * This Properties class is used to pass the required test cases or test cases
 * methods to Application Class Builder
 */
public class ASProjectFUApplicationClassModel extends
		ActionScriptClassModel {

	/**
	 * <p>
	 * The list of test method or function whose name is to be included in the
	 * test suite (testsToRun.push(...)) in "currentRunTestSuite()" function of
	 * the FlexUnit Application An examples of format of Test method specified
	 * on the page for package foo, with class abc having test method as test1
	 * would be "foo.abc.test1"
	 * </p>
	 * 
	 * <p>
	 * Package name can be empty for class specified in the default package
	 * </p>
	 */
	public ArrayList<String> fRequiredFunctionList = new ArrayList<String>();

	/**
	 * <p>
	 * The list of test classes whose name is to be included in the test suite
	 * (testsToRun.push(...)) in "currentRunTestSuite()" function of the FlexUnit
	 * Application An examples of format of a test class with package foo, with
	 * class abc would be "foo.abc"
	 * </p>
	 * 
	 * <p>
	 * Package name can be empty for class specified in the default package
	 * </p>
	 */
	public ArrayList<String> fRequiredTestCaseClassList = new ArrayList<String>();

	/**
	 * <p>
	 * The list of test suite classes whose name is to be included in the test suite
	 * (testsToRun.push(...)) in "currentRunTestSuite()" function of the FlexUnit
	 * Application An examples of format of a test suite class with package foo, with
	 * class abc would be "foo.abc"
	 * </p>
	 * 
	 * <p>
	 * Package name can be empty for class specified in the default package
	 * </p>
	 */
	public ArrayList<String> fRequiredTestSuiteClassList = new ArrayList<String>();

}
