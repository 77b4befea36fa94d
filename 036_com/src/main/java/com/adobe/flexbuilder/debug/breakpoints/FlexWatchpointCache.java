/*
 * Keeps a lazily built map from "parentId:memberName" to Flex watchpoints, so a member variable
 * can find its watchpoint and a debug target can list its own watchpoints. The instance registers
 * with the breakpoint manager in start and unregisters in stop. Adding, changing or removing a
 * Flex watchpoint drops the map and fires a change event on the watched variable. The next lookup
 * rebuilds the map from the breakpoints registered under this plugin's id. getDefault returns one
 * shared instance, created on first use.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;

/**
 * Cache of the Flex watchpoints, keyed by the id of the parent value and the name of
 * the watched member, so that member variables can look up their watchpoint.
 * <br><br>
 * The cache is built lazily and is invalidated when watchpoints are added, removed
 * or changed. Clients use the shared instance, for example:
 * <br><br>
 * IWatchpoint watchpoint = FlexWatchpointCache.getDefault().getVariableWatchpoint(variable);
 */
public class FlexWatchpointCache implements IBreakpointListener
{
	private static FlexWatchpointCache s_flexWatchpointCache;

	// Built lazily; null means the cache has to be rebuilt.
	private Map<String, IFlexWatchpoint> m_watchpointCache = null;

	public static FlexWatchpointCache getDefault()
	{
		if (s_flexWatchpointCache == null)
		{
			s_flexWatchpointCache = new FlexWatchpointCache();
		}
		return s_flexWatchpointCache;
	}

	public static void start()
	{
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(getDefault());
	}

	public static void stop()
	{
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(getDefault());
	}

	public IFlexWatchpoint getVariableWatchpoint(IFlexVariable variable)
	{
		IFlexWatchpoint watchpoint = null;
		// Non-member variables always get null, and the map is not built for them.
		if (variable instanceof IFlexMemberVariable)
		{
			updateWatchpointCache();
			if (m_watchpointCache != null)
			{
				String key = variableToKeyString((IFlexMemberVariable) variable);
				synchronized (this)
				{
					watchpoint = m_watchpointCache.get(key);
				}
			}
		}
		return watchpoint;
	}

	public IFlexWatchpoint[] getDebugTargetWatchpoints(FlexDebugTarget debugTarget)
	{
		updateWatchpointCache();
		List<IFlexWatchpoint> watchpoints =
			new ArrayList<IFlexWatchpoint>(m_watchpointCache.size());

		synchronized (this)
		{
			for (IFlexWatchpoint wp : m_watchpointCache.values())
			{
				IFlexMemberVariable variable = wp.getVariable();
				IDebugTarget wpDebugTarget = variable.getDebugTarget();
				// Keeps only watchpoints whose variable belongs to the given target.
				if (debugTarget.equals(wpDebugTarget))
				{
					watchpoints.add(wp);
				}
			}
		}
		return watchpoints.toArray(new IFlexWatchpoint[watchpoints.size()]);
	}

	private String variableToKeyString(IFlexMemberVariable v)
	{
		// -1 marks a parent that is not a FlexValue. Example: parent id 42 and member "x" give
		// "42:x"; with no FlexValue parent the key is "-1:x"; if the name cannot be read the key
		// is "42:".
		long parentId = -1;

		FlexDebugElement parent = v.getParent();
		if (parent instanceof FlexValue)
		{
			Value flashValue = ((FlexValue) parent).getFlashValue();
			parentId = flashValue.getId();
		}

		String name = "";
		try
		{
			name = v.getName();
		}
		catch (DebugException e)
		{
			GlobalLog.log("Error getting variable name", e);
		}
		return variableToKeyString(parentId, name);
	}

	private String variableToKeyString(long parentId, String memberName)
	{
		return parentId + ":" + memberName;
	}

	private void updateWatchpointCache()
	{
		if (m_watchpointCache == null)
		{
			// When two watchpoints produce the same key, the one listed later by the breakpoint
			// manager replaces the earlier one.
			Map<String, IFlexWatchpoint> cache = new LinkedHashMap<String, IFlexWatchpoint>();
			IBreakpoint[] breakpoints =
				DebugPlugin.getDefault().getBreakpointManager()
					.getBreakpoints("com.adobe.flexbuilder.debug");
			for (IBreakpoint breakpoint : breakpoints)
			{
				if (breakpoint instanceof IFlexWatchpoint)
				{
					IFlexWatchpoint wp = ((IFlexWatchpoint) breakpoint);
					IFlexMemberVariable v = wp.getVariable();
					cache.put(variableToKeyString(v), wp);
				}
			}
			// The complete map is swapped in under the lock, so readers see either no map or a
			// fully built one.
			synchronized (this)
			{
				m_watchpointCache = cache;
			}
		}
	}

	private void refreshVariableFromWatchpoint(IBreakpoint breakpoint)
	{
		if (breakpoint instanceof IFlexWatchpoint)
		{
			// Setting the map to null forces a rebuild on the next lookup.
			m_watchpointCache = null;
			IFlexWatchpoint wp = (IFlexWatchpoint) breakpoint;
			IFlexMemberVariable variable = wp.getVariable();
			// The change event is fired only when the variable is a DebugElement.
			if (variable instanceof DebugElement)
			{
				((DebugElement) variable).fireChangeEvent(256);
			}
		}
	}

	public void breakpointAdded(IBreakpoint breakpoint)
	{
		refreshVariableFromWatchpoint(breakpoint);
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		refreshVariableFromWatchpoint(breakpoint);
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta)
	{
		refreshVariableFromWatchpoint(breakpoint);
	}
}
