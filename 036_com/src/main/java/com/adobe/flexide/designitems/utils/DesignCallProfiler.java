/*
 * Times instrumented calls by name and times each artboard refresh in two phases. Callers bracket
 * a call with enterFunction and exitFunction; each name keeps one FunctionRecord in the shared
 * map, which gathers count, total, min and max in nanoseconds. A refresh must go in this order:
 * artboardWillRefresh arms both flags, beginVisitModel clears the map and stamps the start,
 * endVisitModel stamps the stop, and onEndUpdate turns the gaps into milliseconds and may print
 * them with the per-function dump. The single instance is created on the first get().
 */
package com.adobe.flexide.designitems.utils;

import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.surface.DesignSurface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 *   Utility class for collecting accumulated profile data for a set of instrumented "hot" calls.
 */
public class DesignCallProfiler
{
	public static DesignCallProfiler get()
	{
		if (_instance == null)
			_instance = new DesignCallProfiler();
		return _instance;
	}
	
	public void enterFunction(String functionName)
	{
		if (!DesignViewDebug.option_EnableProfileFunctionTiming)
			return;
		
		// The first enter for a name creates its record, so later calls add to the same totals.
		FunctionRecord record = findOrCreate(functionName);
		record.start();
	}
	
	public void exitFunction(String functionName)
	{
		if (!DesignViewDebug.option_EnableProfileFunctionTiming)
			return;
		
		// Uses a plain lookup rather than findOrCreate, so an exit with no matching enter prints a
		// message and creates no record.
		FunctionRecord record = data.get(functionName);
		if (record == null)
		{
			System.out.println("exitFunction called when not entered");
			return;
		}
		record.stop();
	}
	
	public void dump()
	{
		// create sorted array
		TreeSet<String> sorted = new TreeSet<String>(data.keySet());
		
		// The TreeSet gives the names in alphabetical order, so the dump lists functions in a
		// stable order.
		Iterator<String> iterator = sorted.iterator();
		while (iterator.hasNext()) {
		  String functionName = iterator.next();
		  FunctionRecord record = data.get(functionName);
		  record.dump(functionName);
		}
	}
	
	// these methods correlate the "hot function" instrumentation to the artboard refresh:
	// the block around visitModel is timed as set-up, the rest until onEndUpdate as layout.
	public void beginVisitModel(DesignSurface surface)
	{
		// Acts only after artboardWillRefresh; a model visit outside a refresh leaves the
		// collected data and timings alone.
		if (aboutToRefresh)
		{
			// Clearing here means a later dump shows only the calls made during this refresh.
			clearData();
			if (artboardDoNothingOnRefresh)
				setArtBoardDoNothingMode(true, surface);
			visitModelStart = System.nanoTime();
		}
	}
	
	public void endVisitModel(DesignSurface surface)
	{
		if (aboutToRefresh)
		{
			visitModelStop = System.nanoTime();
			if (artboardDoNothingOnRefresh)
				setArtBoardDoNothingMode(false, surface);
			// Disarms begin and end, so further visits wait for the next artboardWillRefresh.
			aboutToRefresh = false;
		}
	}	
	
	public void artboardWillRefresh()
	{ 
		aboutToRefresh = true; // this will get cleared at end of visitModel (above)
		waitingForUpdateComplete = true;
	}
	
	public void onEndUpdate()
	{ 
		if (!waitingForUpdateComplete)
			return;
		long endUpdateTime = System.nanoTime();
		
		// Nanoseconds divided by one million give milliseconds, e.g. a start of 1,000,000 and a
		// stop of 4,500,000 give 3.5 ms.
		lastTimes.setupTime = (visitModelStop-visitModelStart)/1000000.0;
		// Layout time runs from the end of the model visit up to now, the end of the update.
		lastTimes.layoutTime = (endUpdateTime-visitModelStop)/1000000.0;
		
		if (DesignViewDebug.option_EnableProfileLogging)
		{
			String sSetup = Double.toString(lastTimes.setupTime);
			String sLayout = Double.toString(lastTimes.layoutTime);
			
			System.out.println("\n\n*************** Art Board refresh profile ***************");
			System.out.println(artboardDoNothingOnRefresh? "ArtBoard return immediately mode": "Normal mode");
			System.out.println("Object set-up time: "+sSetup+" ms.");
			System.out.println("Flex layout time: "+sLayout+" ms.");
			dump();
		}

		waitingForUpdateComplete = false;
	}
	
	public void reset()
	{
	}
	
	public void setArtboardDoNothingOnRefresh(boolean b)
	{
		artboardDoNothingOnRefresh = b;
	}
	
	public boolean waitingForRefresh()
	{
		return waitingForUpdateComplete;
	}
	
	public static class RefreshTimes
	{
		public double setupTime;
		public double layoutTime;		
	}
	
	public RefreshTimes getLastResults()
	{
		// Returns the shared object itself, so its values are overwritten by the next onEndUpdate.
		return lastTimes;
	}
	
	//
	// private interface
	//
	
	// overall refresh workflow time metering variables (artboard)
	private boolean aboutToRefresh = false;
	private boolean waitingForUpdateComplete = false;
	private long visitModelStart;
	private long visitModelStop;
	private boolean artboardDoNothingOnRefresh = false;
	private RefreshTimes lastTimes = new RefreshTimes(); 
		
	private static class FunctionRecord
	{
		boolean isStarted = false;
	
		public void start()
		{
			// A second start before stop only prints a message and restarts the clock, so the
			// pending interval is dropped.
			if (isStarted)
			{
				System.out.println("still profiling last call to");
			}
			startTime = System.nanoTime();
			isStarted = true;
		}
		
		public void stop()
		{
			if (!isStarted)
			{
				System.out.println("exitFunction called when not entered");
				return;
			}
			long t = System.nanoTime();
			long delta = t-startTime;
			
			// Each completed enter and exit pair adds one sample. min and max start at the
			// opposite extremes, so the first sample sets both.
			numSamples++;
			totalSamples += delta;
			min = Math.min(min,delta);
			max = Math.max(max,delta);
			
			isStarted = false;
		}
		
		public void dump(String functionName)
		{
			// Dividing by at least one avoids a divide by zero. A record with no samples shows an
			// average of 0, but min and max still hold their start values.
			double average = (double)totalSamples / Math.max(numSamples,1);
			String sAvg = Double.toString(average/1000000.0);
			String sMin = Double.toString(min/ 1000000.0);
			String sMax = Double.toString(max/1000000.0);
			String sTotal = Double.toString(totalSamples/1000000.0);
			System.out.println(functionName+": count="+numSamples+" avgMS="+sAvg+
				" totalTime="+sTotal+" min="+sMin+" max="+sMax);
		}
		
		int numSamples;
		long totalSamples;
		long min = Long.MAX_VALUE;
		long max = Long.MIN_VALUE;
		long startTime;
	}

	private FunctionRecord findOrCreate(String functionName)
	{
		FunctionRecord ret = data.get(functionName);
		if (ret == null)
		{
			ret = new FunctionRecord();
			data.put(functionName,ret);
		}
		return ret;
	}
	
	private void setArtBoardDoNothingMode(boolean flag, DesignSurface surface)
	{
		// Passes the flag to the player through the surface's commander, which switches the
		// player's do-nothing mode on or off around the timed visit.
		surface.getCommander().callPlayerFunctionNoStrip("_setDoNothingMode", flag);		
	}
		
	private void clearData()
	{
		data.clear();
	}
		
	private static DesignCallProfiler _instance;
	
	private HashMap<String,FunctionRecord> data = new HashMap<String,FunctionRecord>();
}
