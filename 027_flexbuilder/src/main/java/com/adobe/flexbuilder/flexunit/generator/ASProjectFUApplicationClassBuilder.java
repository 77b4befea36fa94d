/*
 * Generates the body of an ActionScript application class that runs FlexUnit tests. The emitted
 * constructor calls onCreationComplete, which creates a FlexUnitTestRunnerUIAS, adds it as a child
 * and runs it on the array returned by currentRunTestSuite. That array is filled from the model's
 * lists of suites, test cases and individual functions. Imports are registered through addImport
 * while each piece is written, and indentation comes from the project's indent string.
 */
package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;

import java.util.ArrayList;
import java.util.Set;

public class ASProjectFUApplicationClassBuilder extends ActionScriptClassBuilder
{	
	private int cnt = 0;
	private final static int flexUnitRunnerVersion = 4;
		
	private final static String newLine = FlexUnitConstants.newLine;
	private final static String doubleQuotes = "\""; //$NON-NLS-1$
	
	/**
	 * Kept with its concrete model type so the builder can read the required suite, case and
	 * function lists.
	 */
	private ASProjectFUApplicationClassModel asProjectFUApplicationClassModel ;

    /**
	 * Constructor
	 * 
	 * @param model
	 */
	public ASProjectFUApplicationClassBuilder(
		ASProjectFUApplicationClassModel model )
	{
		super(
			model );
		asProjectFUApplicationClassModel = model;
	}

	/**
	 * Sections are written in this order: constructor, onCreationComplete, then
	 * currentRunTestSuite, with a blank line between each pair.
	 */
	protected String outputTypeBody()
	{
		StringBuffer spriteClassContent = new StringBuffer();
		
		// Constructor
		outputConstructorStub( spriteClassContent );		
		spriteClassContent.append( newLine + newLine );
		
		// onCreationComplete method
		outputCreationCompleteMethod( spriteClassContent );
		spriteClassContent.append( newLine + newLine );
		
		// currentRunTestSuite() method
		outputCurrentRunTestSuiteMethod( spriteClassContent );
		
		return spriteClassContent.toString();
	}
	
	// Constructor stub
	protected void outputConstructorStub( StringBuffer out )
	{
		out.append( "public function " + classModel.getElementName() + "()" );
		out.append( newLine + "{" );
		// The constructor starts the test run at once by calling onCreationComplete.
		out.append( newLine + getTab() + "onCreationComplete();" );
		out.append( newLine + "}" ); //$NON-NLS-1$
	}
	
	private static String getTab()
	{
		return FlexProjectCore.getDefault().getIndentString();
	}
	
	/**
	 * Repeats the project indent; with a four-space indent, tabCount 2 yields eight spaces.
	 */
	private static String getTabs(int tabCount)
	{
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
		{
			stringBuilder.append(getTab());
		}
		return stringBuilder.toString();
	}
	
	private void outputCreationCompleteMethod( StringBuffer out )
	{		
		String versionBasedRunCommand = "";
		String versionBasedClass = "";
		int tabCount = 0;
		
		versionBasedClass = "FlexUnitTestRunnerUIAS";
		versionBasedRunCommand = "runWithFlexUnit4Runner";
		
		addImport( "flexunit.flexui." + versionBasedClass );
		
		// ++tabCount raises the indent to one level for the body, and --tabCount brings it back to
		// zero for the closing brace. For a project named Demo, the last body line reads
		// testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), "Demo");
		out	.append("private function onCreationComplete():void")
			.append(newLine + "{")
			.append(newLine + getTabs(++tabCount) + "var testRunner:" + versionBasedClass + "=new " + versionBasedClass + "();")
			.append(newLine + getTabs(tabCount) + "this.addChild(testRunner); ")
			.append(newLine + getTabs(tabCount) + "testRunner."
						+ versionBasedRunCommand + "(currentRunTestSuite(), "
						+ doubleQuotes + classModel.getEclipseProject().getName() + doubleQuotes + ");")
			.append(newLine + getTabs(--tabCount) + "}");
	}
	
	private void outputCurrentRunTestSuiteMethod( StringBuffer out)
	{
		int tabCount = 0;
		addImport("Array"); //For array returned by the method
		
		// After the header, tabCount is 1, and each push line is written at that level.
		out	.append("public function currentRunTestSuite():Array")
			.append(newLine + "{")
			.append(newLine + getTabs(++tabCount) + "var testsToRun:Array = new Array();");
		
		// Suites use tracking number 1 and test cases use 2; a null list is skipped.
		if(asProjectFUApplicationClassModel.fRequiredTestSuiteClassList != null)
		{	
			for(String testSuiteClassName : asProjectFUApplicationClassModel.fRequiredTestSuiteClassList)
			{
				insertInSuiteFunction(
					1,
					testSuiteClassName,
					out,
					tabCount);
			}
		}
		
		if(asProjectFUApplicationClassModel.fRequiredTestCaseClassList != null)
		{	
			for(String testCaseClassName : asProjectFUApplicationClassModel.fRequiredTestCaseClassList)
			{
				insertInSuiteFunction(
					2,
					testCaseClassName,
					out,
					tabCount);
			}
		}
		
		// individually selected test functions
		if (asProjectFUApplicationClassModel.fRequiredFunctionList != null) 
		{
			// The helper writes its own push lines and returns the class names it needs imported,
			// or null when there are none.
			Set<String> classesToImport = FlexUnitUtil.insertFunctionsInSuiteFunction(
				out,
				4,
				asProjectFUApplicationClassModel.fRequiredFunctionList,
				asProjectFUApplicationClassModel.getEclipseProject());
			if (classesToImport != null)
			{
				for(String classQualifiedName : classesToImport)
				{	
					addImport(classQualifiedName);
				}
			}
		}
		
		// The return line stays at level 1, and the closing brace drops back to level 0.
		out	.append(newLine + getTabs(tabCount) + "return testsToRun;")
			.append(newLine + getTabs(--tabCount) + "}");
	}
	
	// appends a testsToRun.push(...) line for the given suite, case or function to currentRunTestSuite()
	private void insertInSuiteFunction(
		int trackingNumber,
			String nameInSplitForm, 
			StringBuffer suiteFunctionContent,
			int tabCount)
	{	
		// split the name into package, class and function parts
		ArrayList<String> completeDetails = FlexUnitUtil.getPartsOfName(
				trackingNumber,
				nameInSplitForm);
		
		// The first three entries from getPartsOfName are read as package, class and function.
		String packageName = completeDetails.get(0);
		String className = completeDetails.get(1);
		String functionName = completeDetails.get(2);
		String classFullyQualifiedName = "";
		// A blank package leaves the bare class name, so "MyTest" stays "MyTest"; with package
		// "tests" the name becomes "tests.MyTest".
		if (packageName == null || packageName.trim().equals(""))
		{
			classFullyQualifiedName = className;
		}
		else
		{
			classFullyQualifiedName = String.valueOf(packageName) + "." + className;
		}
		addImport( classFullyQualifiedName );
		
		// Number 3 emits Request.method(Class,"fn") for a single test method. The two calls in
		// currentRunTestSuite pass 1 and 2, which take the else branch.
		if(trackingNumber == 3)
		{
			addImport("org.flexunit.runner.Request"); 
			String addTestLine;
			addTestLine = new StringBuilder()
					.append(newLine + getTabs(tabCount))
					.append("testsToRun.push(Request.method( ")
					.append(classFullyQualifiedName)
					.append(",")
					.append(doubleQuotes)
					.append(functionName)
					.append(doubleQuotes)
					.append("));")
					.toString();
			suiteFunctionContent.append( addTestLine );
		}
		else
		{
			String addTestSuiteLine = null;
			// For tests.MyTest at level 1, this writes a new line, one indent, then
			// testsToRun.push(tests.MyTest);
			addTestSuiteLine =  new StringBuilder()
					.append(newLine + getTabs(tabCount))
					.append("testsToRun.push(")
					.append(classFullyQualifiedName)
					.append(");")
					.toString();
			suiteFunctionContent.append( addTestSuiteLine );
		}
	}
}
