package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * An interface supported by the breakpoints of the ActionScript debugging plugin.
 * It extends IBreakpoint with instantiation on debug targets, instantiation status
 * counts, hit counts and conditions.
 */
public interface IFlexBreakpoint extends IBreakpoint
{
	/** Marker attribute key for the count of OK instantiation statuses. */
	public static final String INSTANTIATION_OK_COUNT =
		"com.adobe.flexbuilder.debug.flash.instantiationOkCount";

	/** Marker attribute key for the count of informational instantiation statuses. */
	public static final String INSTANTIATION_INFO_COUNT =
		"com.adobe.flexbuilder.debug.flash.instantiationInfoCount";

	/** Marker attribute key for the count of warning instantiation statuses. */
	public static final String INSTANTIATION_WARNING_COUNT =
		"com.adobe.flexbuilder.debug.flash.instantiationWarningCount";

	/** Marker attribute key for the count of error instantiation statuses. */
	public static final String INSTANTIATION_ERROR_COUNT =
		"com.adobe.flexbuilder.debug.flash.instantiationErrorCount";

	/** Marker attribute key for the hidden flag of a Flex breakpoint. */
	public static final String HIDDEN =
		"com.adobe.flexbuilder.debug.flash.hiddenBreakpoint";

	/** Marker attribute key for the hit count. */
	public static final String HIT_COUNT =
		"com.adobe.flexbuilder.debug.flash.hitCount";

	/**
	 * Sets this breakpoint on the passed in debug target and records the result
	 * in the passed in breakpoint map.
	 */
	public void instantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException;

	/**
	 * Removes this breakpoint from the passed in debug target and from the passed
	 * in breakpoint map.
	 */
	public void uninstantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException;

	/**
	 * Gets the number of debug targets which have the passed in instantiation status.
	 *
	 * @param status The status to test for.
	 */
	public int getInstantiationStatusCount(FlexBreakpointStatus status);

	/**
	 * Gets the number of debug targets which have an instantiation status of the
	 * passed in severity.
	 *
	 * @param severity The severity to count.
	 */
	public int getInstantiationSeverityCount(int severity);

	/**
	 * Adds a status result to the instantiation status counts.
	 *
	 * @param status The status to add.
	 * @exception CoreException
	 */
	public void addInstantiationStatus(FlexBreakpointStatus status) throws CoreException;

	/**
	 * Removes a status result from the instantiation status counts.
	 *
	 * @param status The status to remove.
	 * @exception CoreException
	 */
	public void removeInstantiationStatus(FlexBreakpointStatus status) throws CoreException;

	/**
	 * Tests whether the debugger should skip this breakpoint instead of suspending on it.
	 *
	 * @return true if the breakpoint should be skipped, false otherwise.
	 * @exception CoreException If this operation has a problem
	 */
	public boolean shouldSkipBreakpoint() throws CoreException;

	/**
	 * A string which represents this breakpoint in the IDE.
	 */
	public String getText();

	/**
	 * Gets the value of the HIT_COUNT attribute on this breakpoint.
	 *
	 * @exception CoreException if unable to access the property on the associated marker
	 */
	public int getHitCount() throws CoreException;

	/**
	 * Sets the value of the HIT_COUNT attribute on this breakpoint.
	 *
	 * @param hitCount The new value of the HIT_COUNT attribute
	 * @exception CoreException if unable to access the property on the associated marker
	 */
	public void setHitCount(int hitCount) throws CoreException;

	/**
	 * Gets the current number of times this breakpoint has been hit on the passed
	 * in debug target.
	 *
	 * @param debugTarget The debug target to get the hit count for.
	 */
	public int getCurrentHitCount(FlexDebugTarget debugTarget);

	/**
	 * Sets the current number of times this breakpoint has been hit on the passed
	 * in debug target.
	 *
	 * @param debugTarget The debug target to set the hit count for.
	 * @param hitCount The new hit count for the breakpoint on the passed in debugTarget.
	 */
	public void setCurrentHitCount(FlexDebugTarget debugTarget, int hitCount);

	/**
	 * Tests the condition of this breakpoint on the passed in debug target.
	 *
	 * @param debugTarget The debug target to test the breakpoint against.
	 * @return true if the breakpoint's condition is met.
	 * @exception CoreException if the evaluation fails.
	 */
	public boolean testCondition(FlexDebugTarget debugTarget) throws CoreException;
}
