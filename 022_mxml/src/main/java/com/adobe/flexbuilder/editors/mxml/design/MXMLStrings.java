/*
 * Holds fixed MXML markup snippets and component class name strings as static fields for other
 * code to use.
 */
package com.adobe.flexbuilder.editors.mxml.design;

public class MXMLStrings 
{
	public static String unitTestApp = "<obj xmlns:mx= \"http://www.adobe.com/2006/mxml\" pageTitle= \"Unit Test App\" _hasVisibleChildren= \"true\" width=\"400\" height=\"400\" ></obj>";
	public static String foobarButton = "<obj label=\"Foobar\" width=\"100\" height=\"100\" />";
	public static String mxCoreApplication = "mx.core.Application";
	public static String mxControlsButton = "mx.controls.button";	
}
