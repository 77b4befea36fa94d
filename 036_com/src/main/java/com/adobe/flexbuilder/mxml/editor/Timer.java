/*
 * Times steps with shared static state: start resets the total, and each snap adds the time since
 * the previous mark.
 */
package com.adobe.flexbuilder.mxml.editor;

public class Timer {

	private static long lastSnap;
	private static long totalElapsed;

	private static long now() {
		return System.currentTimeMillis();
	}

	public static void start(String what) {
		println("");
		println(what);
		totalElapsed = 0;
		lastSnap = now();
	}

	public static void snap(String what) {
		long elapsed = now() - lastSnap;
		totalElapsed += elapsed;
		println(what + " at " + totalElapsed + " milliseconds, delta is " + elapsed);
		// Taking the mark after printing keeps the printing time out of the next delta.
		lastSnap = now();
	}

	public static void println(String str) {
	}

}
