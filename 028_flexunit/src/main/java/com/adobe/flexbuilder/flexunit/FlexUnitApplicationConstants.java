package com.adobe.flexbuilder.flexunit;

/**
 * This interface contains constants for values and/or names that
 * are found in FlexUnit libraries. 
 */ 
public interface FlexUnitApplicationConstants
{  
	/**
	 * Matched by name against component ids in FlexUnit libraries, so the value must equal the id
	 * used there exactly.
	 */
	public static final String testRunnerComponentId = "testRunner";
	public static final String creationCompleteEventName = "creationComplete";
	public static final String creationCompletehandlerName = "onCreationComplete";
	public static final String testSuiteFunctionName = "currentRunTestSuite";
	public static final String FU1RunCommand = "run";
	/**
	 * FlexUnit 4 entry point, the counterpart of FU1RunCommand for version 1 tests.
	 */
	public static final String FU4RunCommand = "runWithFlexUnit4Runner";
	public static final String UTF_8="utf-8";
	
	/**
	 * This interface lists all the constants that
	 * represent the type qualified names of types that
	 * flexunit needs.
	 */
	public static interface TypeQualifiedName
	{
		public static final String ARRAY = "Array";
		public static final String VOID = "void";  //$NON-NLS-1$
		/**
		 * Fully qualified, unlike ARRAY and VOID, because it names a library class.
		 */
		public static final String requestClass = "org.flexunit.runner.Request";
		public static final String testRunnerComponent = 
			"flexunit.flexui.FlexUnitTestRunnerUI";
	}
}
