/*
 * Static logging entry point whose body is empty, so any message passed in is discarded.
 */
package com.adobe.flexbuilder.monitors.network.util;

public class DebugLog {

	public static void logInfo(String msg) {
	}
}
