package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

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
 * Holds breakpoint locations in actionscript. Breakpoint locations are either
 * deemed uninstantiatable (in which case an explanation is provided) or
 * instantiated (in which case a set of locations is provided).
 */
public class FlexBreakpointMap
{
	/**
	 * Shared instance of empty location array.
	 */
	private static final Location[] EMPTY_LOCATION_ARRAY = new Location[0];
	
	/**
	 * Maps each breakpoint to its locations, its watch, or its error status.
	 */
	private Map fBreakpointMap;

	public FlexBreakpointMap()
	{
		fBreakpointMap = new HashMap();
	}

	/**
	 * Return the breakpoint's location in ActionScript. Return an empty array
	 * if no location is known. Cannot return null.
	 * 
	 * @param breakpoint
	 *            A line breakpoint.
	 * @return Breakpoint locations, or an empty array when the breakpoint
	 *         cannot be instantiated or is not instantiated.
	 */
	public Location[] getBreakpointLocations(IFlexLineBreakpoint breakpoint)
	{
		Object value = fBreakpointMap.get(breakpoint);
		if (value instanceof Location[])
		{
			return (Location[]) value;
		}
		else
		{
			return EMPTY_LOCATION_ARRAY;
		}
	}
	
	/**
	 * Gets the watchpoint's location.
	 * 
	 * Return null if no location is known.
	 */
	public Watch getWatchpointLocation(IFlexWatchpoint watchpoint)
	{
		Object value = fBreakpointMap.get(watchpoint);
		if (value instanceof Watch)
		{
			return (Watch) value;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Check whether a breakpoint has been instantiated at a location. For a
	 * line breakpoint, this is the case if it has at least one location; for
	 * a watchpoint, if it has a watch.
	 *
	 * 	return <code>true</code> if the breakpoint is instantiated at a location.
	 *
	 */
	public boolean isBreakpointInstantiated(IFlexBreakpoint breakpoint)
	{
		Object value = fBreakpointMap.get(breakpoint);
		if (value instanceof Location[])
		{
			if (((Location[]) value).length > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (value instanceof Watch)
		{
			// A watchpoint is an object of the mapping when it the watch exists.
			return true;
		}
		return false;
	}

	/**
	 * Set a breakpoint's location.
	 */
	public void setBreakpointLocations(IFlexLineBreakpoint breakpoint,
			Location[] locations) throws CoreException
	{
		assert (locations != null);
		// Recorded before the put so that re-setting the locations of an instantiated breakpoint
		// does not add OK to its count a second time.
		boolean alreadyInstantiated = (getBreakpointLocations(breakpoint).length > 0);

		if (getBreakpointError(breakpoint) != null)
		{
			// Transitioning from error -> instantiated, must clear error as
			// breakpoints can have only instantiatability status, or a location.
			clearBreakpointError(breakpoint);
		}
		
		// Each breakpoint maps to exactly one of Location[], Watch or FlexBreakpointStatus.
		// Putting an empty array makes the breakpoint count as not instantiated.
		fBreakpointMap.put(breakpoint, locations);

		// Only update the count on a transition.
		if (!alreadyInstantiated)
		{
			// Instantiation statuses are added only on a transition, so the breakpoint holds at
			// most one OK while it is mapped.
			breakpoint.addInstantiationStatus(FlexBreakpointStatus.OK);
		}
	}
	
	/**
	 * Sets a watchpoint's location. A location must not already have been
	 * set for this watchpoint (watchpoints may not be "partially" instantiated,
	 * as is permitted for line breakpoints).
	 */
	public void setWatchpointLocation(IFlexWatchpoint watchpoint, Watch watch)
				throws CoreException
	{
		assert (watch != null);
		assert (getWatchpointLocation(watchpoint) == null) :
				"Watchpoint instantiated twice";

		if (getBreakpointError(watchpoint) != null)
		{
			// Transitioning from error -> instantiated, must clear error as
			// breakpoints can have only instantiatability status, or a location.
			clearBreakpointError(watchpoint);
		}
		
		fBreakpointMap.put(watchpoint, watch);
		watchpoint.addInstantiationStatus(FlexBreakpointStatus.OK);
	}

	/**
	 * Clear a breakpoint's location.
	 */
	public void clearBreakpointLocations(IFlexLineBreakpoint breakpoint)
			throws CoreException
	{
		assert (getBreakpointLocations(breakpoint).length > 0) : "Breakpoint removed twice";
		fBreakpointMap.remove(breakpoint);
		breakpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
	}

	/**
	 * Clear a watchpoint's location.
	 */
	public void clearWatchpointLocation(IFlexWatchpoint watchpoint)
			throws CoreException
	{
		assert (getWatchpointLocation(watchpoint) != null) : "Breakpoint removed twice";
		fBreakpointMap.remove(watchpoint);
		watchpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
	}

	/**
	 * Return null if no error.
	 */
	public FlexBreakpointStatus getBreakpointError(IFlexBreakpoint breakpoint)
	{
		Object s = fBreakpointMap.get(breakpoint);
		if (!(s instanceof FlexBreakpointStatus))
		{
			return null;
		}
		else
		{
			return (FlexBreakpointStatus) s;
		}
	}

	/**
	 * Mark a breakpoint as uninstantiatable for a given reason. Reason must not
	 * be OK.
	 * 
	 * If it was already error'd with a different status, the old status is removed from
	 * the breakpoint and the new status is added.
	 */
	public void setBreakpointError(IFlexBreakpoint breakpoint,
			FlexBreakpointStatus status) throws CoreException
	{
		assert (!status.isOK());
		Object value = fBreakpointMap.get(breakpoint);
		assert ((!(value instanceof Location[])) && (!(value instanceof Watch))) :
			"Breakpoint cannot have both a location and an error";

		FlexBreakpointStatus oldStatus = getBreakpointError(breakpoint);
		// Any previous error is cleared first, so a repeated identical error is counted only once.
		if (oldStatus != null)
		{
			clearBreakpointError(breakpoint);
		}
		fBreakpointMap.put(breakpoint, status);
		breakpoint.addInstantiationStatus(status);
	}

	/**
	 * Clear a breakpoint's error.
	 */
	public void clearBreakpointError(IFlexBreakpoint breakpoint)
			throws CoreException
	{
		FlexBreakpointStatus status = getBreakpointError(breakpoint);
		assert (status != null) : "Breakpoint error removed twice";
		fBreakpointMap.remove(breakpoint);
		breakpoint.removeInstantiationStatus(status);
	}

	/**
	 * Clear all breakpoints.
	 */
	public void clearAll()
	{
		Iterator breakpoints = fBreakpointMap.keySet().iterator();
		while (breakpoints.hasNext())
		{
			IFlexBreakpoint breakpoint = (IFlexBreakpoint) breakpoints.next();
			Object status = fBreakpointMap.get(breakpoint);
			try
			{
				if ((status instanceof Location[]) || (status instanceof Watch))
				{
					// Each entry's single status is removed from the breakpoint, so the marker
					// counts return to their state before this map.
					breakpoint.removeInstantiationStatus(FlexBreakpointStatus.OK);
				}
				else
				{
					breakpoint
							.removeInstantiationStatus((FlexBreakpointStatus) status);
				}
			}
			catch (CoreException ce)
			{
				FlexDebugPlugin.log(ce);
			}
		}
		// Entries are cleared even if removing a status failed; the failure is only logged.
		fBreakpointMap.clear();

	}

	/**
	 * Return an array of breakpoints that match the breakevent specified.
	 * The breakevent only tells which source line was hit, so more than one
	 * breakpoint may match - e.g., if you place two breakpoints on the same
	 * line.
	 */
	public IBreakpoint[] findBreakpointMatches(BreakEvent e)
	{
		ArrayList /* IBreakpoints */matches = new ArrayList();
		Iterator items = fBreakpointMap.keySet().iterator();
		while (items.hasNext())
		{
			Object k = items.next();
			if (!(k instanceof IFlexLineBreakpoint))
			{
				continue;
			}
			IFlexLineBreakpoint b = (IFlexLineBreakpoint) k;
			Location[] locs = getBreakpointLocations(b);
			for (int i = 0; i < locs.length; i++)
			{
				Location bl = locs[i];
				// Matching is by file id and line only, so every breakpoint on the same line
				// matches. Each breakpoint is added once because of the break.
				if ((bl.getFile().getId() == e.fileId)
						&& (bl.getLine() == e.line))
				{
					matches.add(b);
					break;
				}

			}
		}

		return (IBreakpoint[]) matches.toArray(new IBreakpoint[matches.size()]);
	}
	
	/**
	 * Find the watchpoints that match this watch event.
	 */
	public IWatchpoint[] findWatchpointMatches(Watch w)
	{
		ArrayList matches = new ArrayList();
		Iterator items = fBreakpointMap.keySet().iterator();
		while (items.hasNext())
		{
			Object k = items.next();
			if (!(k instanceof IFlexWatchpoint))
			{
				continue;
			}
			IFlexWatchpoint watchpoint = (IFlexWatchpoint) k;
			Watch bp = getWatchpointLocation(watchpoint);
			// A watch matches when both the value id and the member name are equal.
			if (bp != null &&
					(bp.getValueId() == w.getValueId()) &&
					(bp.getMemberName().equals(w.getMemberName())))
			{
				matches.add(watchpoint);
			}
		}
		return (IWatchpoint[]) matches.toArray(new IWatchpoint[matches.size()]);
	}

}
