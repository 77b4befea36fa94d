/*
 * Implements the workbench early-startup callback with an empty body and holds the plugin
 * identifier constant.
 */
package com.adobe.flexbuilder.debug.e33;

import org.eclipse.ui.IStartup;

public class FlexDebugE33 implements IStartup
{

	public void earlyStartup()
	{
	}

	public static final String PLUGIN_ID = "com.adobe.flexbuilder.debug.e33";
}
