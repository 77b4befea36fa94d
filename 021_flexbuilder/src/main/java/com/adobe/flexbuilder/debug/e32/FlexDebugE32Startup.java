/*
 * Implements the workbench early-startup hook with an empty body, so nothing runs here.
 */
package com.adobe.flexbuilder.debug.e32;

import org.eclipse.ui.IStartup;

public class FlexDebugE32Startup implements IStartup 
{
	public void earlyStartup() 
	{
	}

}
