package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;

/**
 * This class is used to print out debug messages.
 */
public class DebugInfoPrinter {
	
	/** Instance */
	static DebugInfoPrinter gInstance;
	
	/** Flag that shows or hides the debug information */
	private boolean showDebugInfo;
	
	/**
	 * Returns the singleton instance.
	 */
	public static DebugInfoPrinter getInstance(){
		
		// Lazy creation is not synchronized, so two threads arriving at once can each build an
		// instance.
		if(gInstance == null)
			gInstance = new DebugInfoPrinter();
		return gInstance;
	}
	
	/**
	 * Private constructor as defined for a singleton.
	 */
	private DebugInfoPrinter(){

		String pluginIdentifier = FlexProjectCore.getDefault().getBundle().getSymbolicName();
		PluginProperties props = new PluginProperties(FlexProjectCore.getDefault().getBundle());
		// Output stays off unless the bundle's "<symbolic name>/debug" option is true.
		showDebugInfo = props.getBooleanOption(pluginIdentifier + "/debug", false);
	}
	
	/**
	 * Prints out the given info String if debug information printing is enabled.
	 */
	public void log(String info){
	
		if(!showDebugInfo)
			return;
		System.out.println(info);
	}

}
