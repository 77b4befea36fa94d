package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * A class which forwards index debugging statements to registered listeners.
 * 
 */
public class IndexLogger
{

	/**
	 * Single shared instance; all listeners are registered on it.
	 */
	protected static IndexLogger fDebugger = new IndexLogger();

	private ArrayList fListeners = new ArrayList();

	/**
	 * Does nothing; calling it only forces the class to load.
	 */
	public static void initialize()
	{
	}

	private IndexLogger()
	{
	}

	public static void addListener(IIndexLoggerListener listener)
	{
		fDebugger.fListeners.add(listener);
	}

	public static void removeListener(IIndexLoggerListener listener)
	{
		fDebugger.fListeners.remove(listener);
	}

	/**
	 * Debug level for informational statements.
	 */
	public static final int LEVEL_INFORMATION = 0;

	/**
	 * Debug level for error statements.
	 */
	public static final int LEVEL_ERROR = 1;

	/**
	 * Debug level for critical statements.
	 */
	public static final int LEVEL_CRITICAL = 2;

	/**
	 * Passes a debug message to every registered listener via
	 * indexDebugMessage.
	 */
	public static void debug(IIndex index, int level, String message)
	{
		Iterator iter = fDebugger.fListeners.iterator();
		while(iter.hasNext())
		{
			IIndexLoggerListener listener = (IIndexLoggerListener)iter.next();
			listener.indexDebugMessage(index, level, message);
		}
	}

}
