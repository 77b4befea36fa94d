package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;

import org.eclipse.debug.core.model.IWatchpoint;

/**
 * An interface supported by watchpoints added by the ActionScript debugging plugin.
 * It combines IFlexBreakpoint and IWatchpoint and tracks the value of the watched
 * member variable.
 */
public interface IFlexWatchpoint extends IFlexBreakpoint, IWatchpoint
{
	/** The watchpoint marker type. */
	public static final String FLASH_WATCHPOINT_MARKER_TYPE =
		"com.adobe.flexbuilder.debug.flash.watchpoint.marker";

	/** Return the variable wrapped by this watchpoint. */
	public IFlexMemberVariable getVariable();

	/** Test whether the value of the member variable changed since the previous update. */
	public boolean hasValueChanged();

	/** Update the watchpoint value from the underlying variable it watches. */
	public void updateValue();
}
