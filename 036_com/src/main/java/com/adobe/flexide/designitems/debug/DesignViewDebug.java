package com.adobe.flexide.designitems.debug;

import com.adobe.flexbuilder.util.DebugUtil;
import com.adobe.flexide.designitems.surface.DesignSurface;

public class DesignViewDebug
{
	/**
	 * Variable used to enable or disable players trace messages.
	 */
	static public boolean option_EnablePlayerTrace = false;
	
	public static boolean option_EnableActionScriptDebugging = false;
	
	public static boolean option_EnableThumbnails = true;
	
	/**
	 * Variable used to enable the tracer module of the player.
	 */
	public static boolean option_EnableOffscreenTracer = true;
	public static boolean option_DisableTraceCallsDuringUnitTests = false;
	
	// Global reference to the active design surface.
	public static DesignSurface ourActiveSurface = null;
	
	
	/**
	 * Generic host object reference.
	 */
	public static Object ourHostObject = null;
	
	/**
	 * Controls whether informational messages for the console will be logged.
	 */
	public static boolean option_EnableDebugLogging = false;

	/**
	 * Controls whether the global Object Tracker remembers every object that is created.
	 */
	public static boolean option_EnableObjectTracker = false;
	
	/**
	 * Controls whether profile messages will be logged.
	 */
	public static boolean option_EnableProfileLogging = false;
	public static boolean option_EnableProfileFunctionTiming = false;
	
	/**
	 * Logs an informational message when option_EnableDebugLogging is set and
	 * unit tests are not running.
	 */
	public static void logInfo(String inMessage)
	{
		// Unlike logWarning, info messages are also suppressed while unit tests run.
		if(option_EnableDebugLogging && !DebugUtil.isRunningThermoUnitTests())
			System.out.println("DesignViewDebug INFO:" + inMessage);
	}
	
	public static void logWarning(String inMessage)
	{
		if(option_EnableDebugLogging)
			System.out.println("DesignViewDebug WARNING: " + inMessage);
	}
	
	/**
	 * Starts at class-load time; resetElapsedTime moves the base forward.
	 */
	public static long ourElapsedTimeBase = System.currentTimeMillis();
	
	public static void resetElapsedTime()
	{
		ourElapsedTimeBase = System.currentTimeMillis();
	}
	
	public static long getElapsedTime()
	{
		return (System.currentTimeMillis() - ourElapsedTimeBase);
	}
}
