package com.adobe.flexbuilder.debug.breakpoints;

import flash.tools.debugger.expression.ValueExp;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.model.ILineBreakpoint;

/**
 * An interface supported by breakpoints set on a line of an ActionScript or MXML
 * source file.
 *
 * @see FlexBreakpoint
 */
public interface IFlexLineBreakpoint extends IFlexBreakpoint, ILineBreakpoint
{
	/**
	 * Marker type under which line breakpoint markers are created.
	 */
	public static final String FLASH_LINE_BREAKPOINT_MARKER_TYPE =
		"com.adobe.flexbuilder.debug.flash.lineBreakpoint.marker";

	/**
	 * Marker attribute key for the condition expression of a conditional breakpoint.
	 */
	public static final String CONDITION =
		"com.adobe.flexbuilder.debug.flash.condition";

	/**
	 * Marker attribute key for whether the condition is enabled or disabled.
	 */
	public static final String CONDITION_ENABLED =
		"com.adobe.flexbuilder.debug.flash.condition_enabled";

	/**
	 * Marker attribute key for the suspend when setting.
	 */
	public static final String SUSPEND_WHEN =
		"com.adobe.flexbuilder.debug.flash.suspend_when";

	/**
	 * Returns the absolute path of the source of this breakpoint.
	 */
	public IPath getAbsolutePath() throws CoreException;

	/**
	 * Tests whether the condition is enabled on this breakpoint.
	 *
	 * @return true if the condition is enabled for this breakpoint or
	 * 	false if it is not.
	 * @exception CoreException If the operation fails.
	 */
	public boolean isConditionEnabled() throws CoreException;

	/**
	 * Sets whether the condition is enabled.
	 *
	 * @param conditionEnabled true to enable and false to disable the condition
	 * for the breakpoint.
	 * @exception CoreException If the operation fails.
	 */
	public void setConditionEnabled(boolean conditionEnabled) throws CoreException;

	/**
	 * Gets the condition String for this breakpoint.
	 *
	 * @exception CoreException If the operation fails.
	 */
	public String getCondition() throws CoreException;

	/**
	 * Sets the condition String for this breakpoint.
	 *
	 * @param condition The expression that represents the condition
	 * 	for this breakpoint.
	 * @exception CoreException If the operation fails.
	 */
	public void setCondition(String condition) throws CoreException;

	/**
	 * Gets the value of the suspend when attribute on this breakpoint.
	 *
	 * @exception CoreException If the operation fails.
	 */
	public boolean getSuspendWhen() throws CoreException;

	/**
	 * Sets the value of the suspend when attribute.
	 *
	 * @param suspendWhen The new value of the attribute.
	 * @exception CoreException If the operation fails.
	 */
	public void setSuspendWhen(boolean suspendWhen) throws CoreException;

	/**
	 * Parses a breakpoint's condition expression.
	 *
	 * @param conditionText The condition text to parse.
	 * @return A ValueExp that represents the parsed condition expression.
	 */
	public ValueExp parseConditionExpression(String conditionText)
		throws FlexBreakpointConditionEvaluationException;
}
