/*
 * Holds fixed MXML markup snippets and class name strings: an application element sized 400 by 400
 * and a labelled button element sized 100 by 100.
 */
package com.adobe.flexbuilder.mxml.editor.design;

public class MXMLStrings
{
	public static String unitTestApp = "<obj xmlns:mx= \"http://www.adobe.com/2006/mxml\" pageTitle= \"Unit Test App\" _hasVisibleChildren= \"true\" width=\"400\" height=\"400\" ></obj>";

	public static String foobarButton = "<obj label=\"Foobar\" width=\"100\" height=\"100\" />";
	
	public static String mxCoreApplication = "mx.core.Application";

	public static String mxControlsButton = "mx.controls.button";
}
