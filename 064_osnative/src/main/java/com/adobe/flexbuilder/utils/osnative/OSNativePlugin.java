/*
 * Eclipse UI plugin whose constructor records the instance so getDefault can return it from
 * anywhere.
 */
package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.ui.plugin.AbstractUIPlugin;

public class OSNativePlugin extends AbstractUIPlugin {

	private static OSNativePlugin plugin;


	public OSNativePlugin() {
		plugin = this;

	}

	static public OSNativePlugin getDefault() {
		// Null until the constructor has run.
		return plugin;
	}
}
