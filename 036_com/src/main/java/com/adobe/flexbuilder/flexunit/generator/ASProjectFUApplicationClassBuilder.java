package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;

import java.util.ArrayList;
import java.util.Set;

/**
 * This class generates code for the FlexUnit Application for AS project
 */
public class ASProjectFUApplicationClassBuilder extends
		ActionScriptClassBuilder {

	private int cnt = 0;

	// version of FlexUnit Runner
	private static final int flexUnitRunnerVersion = 4;

	private static final String newLine = FlexUnitConstants.newLine;

	private static final String doubleQuotes = "\"";

	private ASProjectFUApplicationClassModel asProjectFUApplicationClassModel;

	private boolean isMobileProject = false;

	public void setMobileProject(boolean isMobileProject) {
		this.isMobileProject = isMobileProject;
	}

	public ASProjectFUApplicationClassBuilder(
			ASProjectFUApplicationClassModel classModel) {
		super(classModel);
		asProjectFUApplicationClassModel = classModel;
	}

	/**
	 * Writes the constructor, onCreationComplete and currentRunTestSuite, in that order, separated
	 * by blank lines.
	 */
	@Override
	protected String outputTypeBody() {

		StringBuffer spriteClassContent = new StringBuffer();

		outputConstructorStub(spriteClassContent);

		spriteClassContent.append(newLine + newLine);

		outputCreationCompleteMethod(spriteClassContent);

		spriteClassContent.append(newLine + newLine);

		outputCurrentRunTestSuiteMethod(spriteClassContent);

		return spriteClassContent.toString();
	}

	/*
	 * Outputs the following stub: public function TestFU() { onCreationComplete();}
	 * For mobile projects the stage alignment, scale mode and aspect ratio are set first.
	 */
	protected void outputConstructorStub(StringBuffer out) {
		out.append("public function " + classModel.getElementName() + "()");
		out.append(newLine + "{");
		// Mobile setup runs before onCreationComplete() so the stage is arranged before the runner
		// is added.
		if (isMobileProject) {
			addImport("flash.display.StageAlign");
			addImport("flash.display.StageScaleMode");
			addImport("flash.display.StageAspectRatio");
			out.append(newLine + getTab() + "stage.align = StageAlign.TOP_LEFT;");
			out.append(newLine + getTab()	+ "stage.scaleMode = StageScaleMode.NO_BORDER;");
			out.append(newLine + getTab() + "stage.setAspectRatio(StageAspectRatio.PORTRAIT);");
		}
		out.append(newLine + getTab() + "onCreationComplete();");
		out.append(newLine + "}");
	}

	private static String getTab() {
		return FlexProjectCore.getDefault().getIndentString();
	}

	/**
	 * Repeats the indent string depth times; a depth of zero or less gives an empty string.
	 */
	private static String getTabs(int depth) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			stringBuilder.append(getTab());
		}
		return stringBuilder.toString();
	}

	/*
	 * Outputs the onCreationComplete() method for FlexUnit Application
	 * onCreationComplete() will contain the following lines:
	 * var testRunner:FlexUnitTestRunnerUIAS=new FlexUnitTestRunnerUIAS(); // the runner instance
	 * testRunner.portNumber=8765; // port number of the results listener
	 * this.addChild(testRunner); // add the testRunner instance to the stage
	 * testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), "ApplicationUnderTest"); // run flexunit 4 tests
	 * 
	 * where "currentRunTestSuite()" is function which returns testsToRun
	 * "ApplicationUnderTest" is name of the project
	 */

	private void outputCreationCompleteMethod(StringBuffer out) {
		String runTestCommand = "";
		String testRunner = "";
		
		testRunner = "FlexUnitTestRunnerUIAS";
		runTestCommand = "runWithFlexUnit4Runner";
			
		// default port, used unless the client socket manager is active
		int portNumber = 8765; 
			
		// With the socket manager active the runner reports to its port; otherwise to 8765.
		if ( ClientSocketsManager.getInstance().isActive() )
			portNumber = ClientSocketsManager.getInstance().getPort();
			
		String constraint = "";
		// The mobile runner takes the full screen width and height as constructor arguments; the
		// desktop runner takes none.
		if (isMobileProject) {
			testRunner = "FlexUnitTestRunnerUIASMobile";
			constraint = "stage.fullScreenWidth, stage.fullScreenHeight";
		}
		
		addImport("flexunit.flexui." + testRunner);
		
		int tabDepth = 0;

		// tabDepth goes to 1 for the body and back to 0 for the closing brace, so body lines get
		// one indent.
		out.append("private function onCreationComplete():void")
				.append(newLine + "{")
				.append(newLine + getTabs(++tabDepth) + "var testRunner:"
						+ testRunner + "=new " + testRunner + "(" + constraint	+ ");")
				.append(newLine + getTabs(tabDepth) + "testRunner.portNumber=" + portNumber
						+ "; ")
				.append(newLine + getTabs(tabDepth) + "this.addChild(testRunner); ")
				.append(newLine + getTabs(tabDepth) + "testRunner."	+ runTestCommand + "(currentRunTestSuite(), " 
						+ doubleQuotes + classModel.getEclipseProject().getName() + doubleQuotes + ");")
				.append(newLine + getTabs(--tabDepth) + "}");

	}

	/*
	 * Outputs the currentRunTestSuite() method for FlexUnit Application
	 * 
	 * Each required test suite class and test case class is inserted as
	 * testsToRun.push(Test);
	 * 
	 * Required test methods are inserted by FlexUnitUtil, which returns the
	 * classes that need to be imported.
	 */

	private void outputCurrentRunTestSuiteMethod(StringBuffer out) {

		int tabDepth = 0;
		addImport("Array");
		out.append("public function currentRunTestSuite():Array").append(
				newLine + "{").append(
						newLine + getTabs(++tabDepth)
								+ "var testsToRun:Array = new Array();");

		// if required, insert test suite classes to be executed
		if (asProjectFUApplicationClassModel.fRequiredTestSuiteClassList != null) {
			for (String suiteClassName : asProjectFUApplicationClassModel.fRequiredTestSuiteClassList) {
				// Type 1 marks a suite name and type 2 a test class name for getPartsOfName.
				insertInSuiteFunction(1,
						suiteClassName, out, tabDepth);
			}
		}

		// if required, insert test classes to be executed
		if (asProjectFUApplicationClassModel.fRequiredTestCaseClassList != null) {
			for (String testClassName : asProjectFUApplicationClassModel.fRequiredTestCaseClassList) {
				insertInSuiteFunction(2,
						testClassName, out, tabDepth);
			}
		}

		// if required, test specific methods to be executed
		if (asProjectFUApplicationClassModel.fRequiredFunctionList != null) {
			// Type 4 is passed for single methods; the returned class names still have to be
			// imported here.
			Set<String> classesToImport = FlexUnitUtil.insertFunctionsInSuiteFunction(
					out, 4,
					asProjectFUApplicationClassModel.fRequiredFunctionList,
					asProjectFUApplicationClassModel.getEclipseProject());

			if (classesToImport != null) {
				for (String classQualifiedName : classesToImport) {
					addImport(classQualifiedName);
				}
			}
		}

		out.append(
				newLine + getTabs(tabDepth) + "return testsToRun;").append(
				newLine + getTabs(--tabDepth) + "}");
	}

	/*
	 * Takes a name in split form, resolves package, class and method name from
	 * it and inserts the text in the currentRunTestSuite() function
	 * 
	 * For type 3 (test method), inserts
	 * testsToRun.push(Request.method( packageName.className,"methodName"));
	 * 
	 * For any other type, inserts
	 * testsToRun.push(packageName.className);
	 */

	private void insertInSuiteFunction(int type, String nameInSplitForm,
			StringBuffer suiteFunctionContent, int tabDepth) {
		// Parts come as package, class and method; an empty or blank package leaves the class name
		// unqualified.
		ArrayList<String> completeDetails = FlexUnitUtil.getPartsOfName(type,
				nameInSplitForm);

		String packageName = completeDetails.get(0); // get package name
		String className = completeDetails.get(1); // get className
		String functionName = completeDetails.get(2); // get functionName

		String classFullyQualifiedName = "";

		if (packageName != null && !packageName.trim().equals("")) {
			classFullyQualifiedName = packageName + "." + className;
		} else {
			classFullyQualifiedName = className;
		}

		addImport(classFullyQualifiedName);

		String addTestLine = null;

		// Type 3 wraps a single method in Request.method, which needs the Request import.
		if (type == 3) {

			addImport("org.flexunit.runner.Request");
			addTestLine = newLine + getTabs(tabDepth) + "testsToRun.push(Request.method( "
					+ classFullyQualifiedName + "," + doubleQuotes
					+ functionName + doubleQuotes + "));";
			suiteFunctionContent.append(addTestLine);

		} else { // for test suite or test case class

			String addTestSuiteLine = null;
			addTestSuiteLine = newLine + getTabs(tabDepth) + "testsToRun.push("
					+ classFullyQualifiedName + ");";

			suiteFunctionContent.append(addTestSuiteLine);
		}
		
	}
}
