package com.adobe.flexbuilder.debug.reversedebug;

import com.adobe.flexbuilder.debug.model.FlexThread;

import flash.tools.debugger.events.BreakEvent;

import java.util.List;

import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Lets the FDB decide whether a break event belongs to forward debugging or was already reported,
 * so reverse debugging does not move its position twice.
 */
public interface IReverseDebugFDBClient {

	  /**
	   * Returns whether or not the current break event was caught by the FDB.
	   * The result specifies whether the debugger should update the current
	   * reverse debug position. If the event is caught by the FDB, then
	   * either it was caused by forward usage of the debugger, or it has
	   * already been reported.
	   */
	  boolean handleBreakEvent(BreakEvent event, List<IBreakpoint> breakpoints, FlexThread targetThread);

}
