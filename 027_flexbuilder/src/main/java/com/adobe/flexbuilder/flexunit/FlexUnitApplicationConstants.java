/*
 * String constants for a FlexUnit test application: the runner component id, its creation-complete
 * event and handler names, the suite function name, two run command names and an encoding name;
 * the nested interface adds qualified type names.
 */
package com.adobe.flexbuilder.flexunit;

public interface FlexUnitApplicationConstants {


	public final static String testRunnerComponentId = "testRunner";
	public final static String creationCompleteEventName = "creationComplete";
	public final static String creationCompletehandlerName = "onCreationComplete";
	public final static String testSuiteFunctionName = "currentRunTestSuite";
	public final static String FU1RunCommand = "run";
	public final static String FU4RunCommand = "runWithFlexUnit4Runner";
	/**
	 * The NON-NLS tag marks the value as a literal that must not be externalized for translation.
	 */
	public final static String UTF_8               = "utf-8";  //$NON-NLS-1$

	//Type Names
	public interface TypeQualifiedName
	{	
		/**
		 * The Spark-only entry is a separate runner type name beside the default one.
		 */
		static final String testRunnerComponent = "flexunit.flexui.FlexUnitTestRunnerUI"; //$NON-NLS-1$
		static final String testRunnerComponentSparkOnly = "flexunit.flexui.FlexUnitTestRunnerUISpark"; //$NON-NLS-1$
		static final String requestClass = "org.flexunit.runner.Request"; //$NON-NLS-1$
		static final String ARRAY = "Array"; //$NON-NLS-1$
		static final String VOID = "void"; //$NON-NLS-1$
	}
	
	
}
