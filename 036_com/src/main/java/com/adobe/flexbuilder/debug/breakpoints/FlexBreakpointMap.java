/*
 * Records, for each breakpoint or watchpoint, what the debugger produced when it tried to
 * instantiate it: an array of Locations, a single Watch, or an error status. Each key holds one
 * value, so an entry is only ever one of these. The set and clear methods keep the breakpoint's
 * own instantiation status counts in step by adding or removing OK or the error status, so each
 * set must later be matched by one clear, which the asserts check. Break events and watch triggers
 * are matched against the stored entries to find which breakpoints fired.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.Location;
import flash.tools.debugger.Watch;
import flash.tools.debugger.events.BreakEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IWatchpoint;

/**
 * A mapping of Flex breakpoints and watchpoints to their debugger-core Locations,
 * Watches or instantiation errors, keeping the instantiation status of each
 * breakpoint up to date.
 */
public class FlexBreakpointMap
{
	// This field stores:
	//     Key: a Flex breakpoint or watchpoint.
	//     Value: the Locations of a line breakpoint, the Watch of a watchpoint,
	//            or the FlexBreakpointStatus of an instantiation error.

	private Map<IFlexBreakpoint, Object> fBreakpointMap = new HashMap<IFlexBreakpoint, Object>();
	/**
	 * Shared empty result, so callers can read length without checking for null.
	 */
	private static final Location[] EMPTY_LOCATION_ARRAY = new Location[0];

	public Location[] getBreakpointLocations(IFlexLineBreakpoint breakpoint)
	{
		Object value = fBreakpointMap.get(breakpoint);
		// An entry holding a Watch or an error status gives the empty array, the same as having no
		// entry.
		if (value instanceof Location[])
			return (Location[]) value;
		return EMPTY_LOCATION_ARRAY;
	}

	public Watch getWatchpointLocation(IFlexWatchpoint watchpoint)
	{
		Object value = fBreakpointMap.get(watchpoint);
		if (value instanceof Watch)
			return (Watch) value;
		return null;
	}

	/**
	 * Returns true if the breakpoint has at least one location, or the watchpoint has a watch.
	 */
	public boolean isBreakpointInstantiated(IFlexBreakpoint breakpointOrWatchpoint)
	{
		Object value = fBreakpointMap.get(breakpointOrWatchpoint);

		// A stored but empty Location array counts as not instantiated.
		if (value instanceof Location[])
		{
			if (((Location[]) value).length > 0)
				return true;
			return false;
		}

		if (value instanceof Watch)
			return true;

		return false;
	}

	public void setBreakpointLocations(IFlexLineBreakpoint breakpoint, Location[] locations)
		throws CoreException
	{
		assert locations != null;

		// OK is counted only on the change from no locations to some. For example, two calls with
		// non-empty arrays add OK once: the second call sees length > 0 and skips the add, and
		// only replaces the stored array.
		boolean wasAlreadyInstantiated = (getBreakpointLocations(breakpoint).length > 0);
		FlexBreakpointStatus error = getBreakpointError(breakpoint);
		if (error != null)
			clearBreakpointError(breakpoint);
		// This put also replaces any error entry, whose count was already removed just above.
		fBreakpointMap.put(breakpoint, locations);

		if (!wasAlreadyInstantiated)
			breakpoint.addInstantiationStatus(FlexBreakpointStatus.OK);
	}

	public void setWatchpointLocation(IFlexWatchpoint watchpoint, Watch watch) throws CoreException
	{
		assert watch != null;
		// Unlike a line breakpoint, a watchpoint may be set only once, so OK is added on every
		// call.
		assert getWatchpointLocation(watchpoint) == null : "Watchpoint instantiated twice";
		FlexBreakpointStatus error = getBreakpointError(watchpoint);
		if (error != null)
			clearBreakpointError(watchpoint);
		fBreakpointMap.put(watchpoint, watch);
		watchpoint.addInstantiationStatus(FlexBreakpointStatus.OK);
	}

	public void clearBreakpointLocations(IFlexLineBreakpoint breakpoint) throws CoreException
	{
		// Removes the entry and one OK count. Calling it when no locations are stored trips the
		// assert if assertions are enabled.
		assert getBreakpointLocations(breakpoint).length > 0 : "Breakpoint removed twice";
		fBreakpointMap.remove(breakpoint);
		breakpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
	}

	public void clearWatchpointLocation(IFlexWatchpoint watchpoint) throws CoreException
	{
		assert getWatchpointLocation(watchpoint) != null : "Breakpoint removed twice";
		fBreakpointMap.remove(watchpoint);
		watchpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
	}

	public FlexBreakpointStatus getBreakpointError(IFlexBreakpoint breakpoint)
	{
		Object error = fBreakpointMap.get(breakpoint);
		// Both a missing entry and a Locations or Watch entry give null.
		if (!(error instanceof FlexBreakpointStatus))
			return null;
		return (FlexBreakpointStatus)error;
	}

	public void setBreakpointError(IFlexBreakpoint breakpoint, FlexBreakpointStatus status)
		throws CoreException
	{
		// OK is not an error. A breakpoint holding locations or a watch must be cleared before an
		// error can be stored for it.
		assert !status.isOK();
		{
			Object value = fBreakpointMap.get(breakpoint);
			assert !(value instanceof Location[]) && !(value instanceof Watch)
				: "Breakpoint cannot have both a location and an error";
		}

		FlexBreakpointStatus previousStatus = getBreakpointError(breakpoint);
		// Any previous error is cleared first, so a repeated identical error is counted only once.
		if(previousStatus != null)
			clearBreakpointError(breakpoint);

		// The new error is stored and counted once on the breakpoint under its own severity.
		fBreakpointMap.put(breakpoint, status);
		breakpoint.addInstantiationStatus(status);
	}

	public void clearBreakpointError(IFlexBreakpoint breakpoint) throws CoreException
	{
		// The exact status object that was added is removed, so its count goes back down.
		FlexBreakpointStatus status = getBreakpointError(breakpoint);
		assert status != null : "Breakpoint error removed twice";

		fBreakpointMap.remove(breakpoint);
		breakpoint.removeInstantiationStatus(status);
	}

	public void clearAll()
	{
		// The iterator only reads; the map is emptied after the loop, so no entry is removed while
		// iterating.
		Iterator<IFlexBreakpoint> iterator = fBreakpointMap.keySet().iterator();
		while (iterator.hasNext())
		{
			IFlexBreakpoint breakpoint = iterator.next();
			Object value = fBreakpointMap.get(breakpoint);

			try
			{
				// Entries with locations or a watch were counted as OK; any other entry holds the
				// error status it was counted under.
				if (value instanceof Location[] || value instanceof Watch)
					breakpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
				else
					breakpoint.removeInstantiationStatus((FlexBreakpointStatus)value);
			}
			catch (CoreException e)
			{
				// Errors clearing a breakpoint's information are only logged.
				GlobalLog.log("Error clearing breakpoint info", e);
			}
		}
		// All entries are dropped, even those whose status removal failed and was only logged.
		fBreakpointMap.clear();
	}

	// Get the line breakpoints which have a location at the event's file and line number,
	// plus the watchpoints whose value has changed.
	public IBreakpoint[] findBreakpointMatches(BreakEvent e)
	{
		ArrayList<IBreakpoint> matches = new ArrayList<IBreakpoint>();
		for (IFlexBreakpoint bp : fBreakpointMap.keySet())
		{
			if (bp instanceof IFlexLineBreakpoint)
			{
				IFlexLineBreakpoint lineBp = (IFlexLineBreakpoint)bp;
				for (Location location : getBreakpointLocations(lineBp))
				{
					// A line breakpoint is added at most once, on its first location matching both
					// the event's file id and its line.
					if (location.getFile().getId() == e.fileId && location.getLine() == e.line)
					{
						matches.add(lineBp);
						break;
					}
				}
			}
			else if (bp instanceof IFlexWatchpoint && ((IFlexWatchpoint)bp).hasValueChanged())
			{
				// Watchpoints match whenever they report a changed value, whatever the event's
				// file or line.
				matches.add(bp);
			}
		}
		return matches.toArray(new IBreakpoint[matches.size()]);
	}

	public IWatchpoint[] findWatchpointMatches(Watch w)
	{
		ArrayList<IWatchpoint> matches = new ArrayList<IWatchpoint>();
		for (Iterator<IFlexBreakpoint> iterator = fBreakpointMap.keySet().iterator();
			 iterator.hasNext();)
		{
			Object next = iterator.next();
			if (next instanceof IFlexWatchpoint)
			{
				IFlexWatchpoint watchpoint = (IFlexWatchpoint)next;
				// Only watchpoints with a stored Watch can match. A match needs the same value id
				// and an equal member name.
				Watch w2 = getWatchpointLocation(watchpoint);
				if (w2 != null && w2.getValueId() == w.getValueId() &&
					w2.getMemberName().equals(w.getMemberName()))
				{
					matches.add(watchpoint);
				}
			}
		}
		return matches.toArray(new IWatchpoint[matches.size()]);
	}
}
