/*
 * Static stopwatch: start resets the total and marks the time, and each snap adds the time since
 * the last mark to the total and passes both values to println.
 */
package com.adobe.flexbuilder.editors.mxml;

public class Timer
{
	private static long lastSnap;
	private static long totalElapsed;

	private static long now() {
		return System.currentTimeMillis();
		}

	public static void start(String what)
	{
		println ("");
		println (what);
		totalElapsed = 0;
		lastSnap = now();
	}
	
	public static void snap(String what)
	{
		long elapsed = now() - lastSnap;
		totalElapsed += elapsed;
		println (what + " at " + totalElapsed + " milliseconds, delta is " + elapsed);
		lastSnap = now();
	}
	
	public static void println(String s) {
	}
}
