/*
 * Pieces of MXML and ActionScript text for a FlexUnit runner application: the tail of the
 * application's opening tag, the start tags of four application kinds, and script-block, import
 * and function fragments in a Flex 3/FlexUnit 1 form and a Flex 4/FlexUnit 4 form.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

public class ApplicationFileConstants
{
	/******************* constants for mainline string   *****************************/ 	
	public static final String mainlineEndString = " xmlns:flexunit=\"flexunit.flexui.*\"    creationComplete=\"onCreationComplete()\" > ";
	/**
	 * Same text as mainlineEndString but without the closing '>' and trailing space, which leaves
	 * the tag open; scriptlineEndIndicator is that '>' on its own.
	 */
	public static final String mainlineEndStringNew = " xmlns:flexunit=\"flexunit.flexui.*\"    creationComplete=\"onCreationComplete()\" ";
	public static final char scriptlineEndIndicator = '>';
	
	/******************* constants for app type *****************************/ 	
	public static final int AppTypeAirFlex3 = 1;
	public static final int AppTypeFlex3= 2;
	public static final int AppTypeFlex4 = 3;
	public static final int AppTypeAirFlex4 = 4;
	public static final String AirStartStringFlex3 = "<mx:WindowedApplication";
	public static final String AirStartStringFlex4 = "<s:WindowedApplication";
	public static final String Flex3StartString = "<mx:Application";
	public static final String Flex4StartString = "<s:Application";
	
	/******************* constants for script lines *****************************/
	
	public static final String ScriptStartString1 = "<mx:Script>"; // Flex 3
	public static final String ScriptEndString1 = "</mx:Script>"; // Flex3
	
	/**
	 * Suffix 1 is the Flex 3 mx:Script pair; suffix 2 is the Flex 4 fx:Script pair, which carries
	 * its own indentation.
	 */
	public static final String ScriptStartString2 = "\t <fx:Script>"; 	 // Flex4
	public static final String ScriptEndString2 = "\t </fx:Script>"; 
	
	public static final String ScriptBlockString1 = " \t  \t <![CDATA[";
	
	/**
	 * Ver1 imports TestSuite from the FlexUnit 1 package and Ver4 imports Request from the
	 * FlexUnit 4 package; the WithoutTab forms drop the indentation.
	 */
	public static final String ScriptBlockString2Ver1 = "\t\t\timport flexunit.framework.TestSuite;";
	public static final String ScriptBlockString2Ver4 = "\t \t \t import org.flexunit.runner.Request;";
	
	public static final String ScriptBlockString2Ver1WithoutTab = "import flexunit.framework.TestSuite;";
	public static final String ScriptBlockString2Ver4WithoutTab = "import org.flexunit.runner.Request;";
	
	public static final String ScriptBlockLastString = "\t \t  ]]>";
	
	/**
	 * In sequence, onCreationComplete1, onCreationComplete2, one Ver line, a quoted argument,
	 * onCreationComplete4 and onCreationComplete5 form the handler; onCreationComplete4 closes the
	 * string literal that the Ver line opens.
	 */
	public static final String onCreationComplete1 = "\tprivate function onCreationComplete():void";
	public static final String onCreationComplete2 = "\t{";
	public static final String onCreationComplete3Ver1 = "testRunner.run(currentRunTestSuite(), \"";
	public static final String onCreationComplete3Ver4 = "testRunner.runWithFlexUnit4Runner(currentRunTestSuite(), \"";
	
	public static final String onCreationComplete4 = "\");";
	public static final String onCreationComplete5 = "\t}";
	
	public static final String scriptline1 = "<flexunit:FlexUnitTestRunnerUI id=\"testRunner\" /> ";
	
	public static final String runnerId = "testsToRun";
	public static final String testFunctionName = "currentRunTestSuite";
		
	/**
	 * Ver1 returns a TestSuite and Ver4 an Array, matching the testsToRun declaration of the same
	 * version; functionStringLastLine1 returns that variable.
	 */
	public static final String functionStringLine1Ver1 = "private  function currentRunTestSuite():TestSuite";
	public static final String functionStringLine1Ver4 = "private  function currentRunTestSuite():Array";
	public static final String functionStringLine2 = "{";
	public static final String functionStringLine3Ver1 = "var testsToRun:TestSuite = new TestSuite();";
	
	public static final String functionStringLine3Ver4 = "var testsToRun:Array = new Array();";
	
	public static final String functionStringLastLine1 = "return testsToRun;";
	public static final String functionStringLastLine2 = "}";

	public static final String importString = "import ";	
	public static final String lineEndString = ";";
	
}
