/*
 * Defines the fixed set of instantiation results a breakpoint or watchpoint can carry: a shared
 * OK, an info status for an unknown file, and error statuses whose text is looked up by message
 * key. The constructor is private, so these constants are the only instances, and callers store,
 * count and compare these shared objects. The watchpoint errors carry numeric codes from 100
 * upward so callers can tell the kind of rejection apart. Severity decides which marker counter a
 * status feeds and how statuses are ordered for display.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Encapsulates the result of the debugger's attempt to instantiate the user's chosen
 * breakpoint (success or an error message).
 */
public class FlexBreakpointStatus extends Status
{
	/**
	 * Its message is empty, and the breakpoint's message list skips empty messages, so OK never
	 * appears in a breakpoint's text; it only counts toward the OK severity counter.
	 */
	public static final FlexBreakpointStatus OK = new FlexBreakpointStatus(IStatus.OK, 0, "");

	/**
	 * General errors share code 0 and are told apart by which constant they are.
	 */
	public static final FlexBreakpointStatus ERROR_NO_CODE_AT_SPECIFIED_LINE =
		new FlexBreakpointStatus(IStatus.ERROR, 0,
								 Messages.getString(
									 "FlexBreakpointStatus.ErrorWhenUserSetsBreakpointAtLineWithNoCode"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_SUPPORTED =
		new FlexBreakpointStatus(IStatus.ERROR, 0,
								 Messages.getString("FlexBreakpointStatus.ErrorWatchpointsNotSupported"));

	/**
	 * Also has an empty message, so like OK it is counted by severity but not shown as text.
	 */
	public static final FlexBreakpointStatus INFO_UNKNOWN_FILE =
		new FlexBreakpointStatus(IStatus.INFO, 0, "");

	// Status codes used only by Watchpoints:
	public static final int CODE_WATCHPOINTS_ON_MEMBERS_ONLY = 100;
	/**
	 * Codes used to tell the kinds of watchpoint rejection apart.
	 */
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES = 101;
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_CONSTANTS = 102;
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES = 103;
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_GETTERS = 104;
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_SETTERS = 105;
	public static final int CODE_WATCHPOINTS_NOT_ALLOWED_ON_XML = 106;

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_ON_MEMBERS_ONLY =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_ON_MEMBERS_ONLY,
			                     Messages.getString("FlexWatchpoint.watchpointsOnMembersOnly"));

	/**
	 * The terse and verbose forms share one code and differ only in their message text.
	 */
	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES_TERSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnDynamicVariables_Terse"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES_VERBOSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnDynamicVariables_Verbose"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_CONSTANTS =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_CONSTANTS,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnConstants"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES_TERSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnLocalVariables_Terse"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES_VERBOSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnLocalVariables_Verbose"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_GETTERS =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_GETTERS,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnGetters"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_SETTERS =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_SETTERS,
			                     Messages.getString(
			                    		 "FlexWatchpoint.watchpointsNotAllowedOnSetters"));

	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_XML_TERSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES,
			                     Messages.getString(
			                    		 "FlexBreakpointStatus.watchpointsNotAllowedOnXml_Terse"));
	public static final FlexBreakpointStatus ERROR_WATCHPOINTS_NOT_ALLOWED_ON_XML_VERBOSE =
		new FlexBreakpointStatus(IStatus.ERROR, CODE_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES,
			                     Messages.getString(
			                    		 "FlexBreakpointStatus.watchpointsNotAllowedOnXml_Verbose"));

	public static final FlexBreakpointStatus ERROR_ATTEMPT_TO_SET_WATCHPOINT_FAILED =
		new FlexBreakpointStatus(IStatus.ERROR, 0,
			                     Messages.getString(
			                    		 "FlexBreakpointStatus.attemptToSetWatchpointFailed"));

	/**
	 * Private, so no statuses exist beyond these constants. Each one carries the plugin's
	 * identifier and no exception.
	 */
	private FlexBreakpointStatus(int severity, int code, String message)
	{
		super(severity, FlexDebugPlugin.getUniqueIdentifier(), code, message, null);
		// Only the four severities that the breakpoint's marker attribute switch maps to a counter
		// are allowed.
		assert(severity == IStatus.OK || severity == IStatus.INFO || severity == IStatus.WARNING ||
			   severity == IStatus.ERROR);
	}
}
