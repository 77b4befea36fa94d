package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Contract for debugger breakpoints that can be set into and removed from a live session, keeping
 * a count of per-status results on the marker.
 */
public interface IFlexBreakpoint extends IBreakpoint {
    /**
     * Marker attribute names for the status counts; these are transient and reset whenever a
     * marker is attached.
     */
    public static final String INSTANTIATION_OK_COUNT 
    	= "com.adobe.flexbuilder.debug.flash.instantiationOkCount"; //$NON-NLS-1$
    public static final String INSTANTIATION_INFO_COUNT 
    	= "com.adobe.flexbuilder.debug.flash.instantiationInfoCount"; //$NON-NLS-1$
    public static final String INSTANTIATION_WARNING_COUNT 
    	= "com.adobe.flexbuilder.debug.flash.instantiationWarningCount"; //$NON-NLS-1$
    public static final String INSTANTIATION_ERROR_COUNT 
    	= "com.adobe.flexbuilder.debug.flash.instantiationErrorCount"; //$NON-NLS-1$

	void instantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException;

	void uninstantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException;

	/**
	 * 
	 * @param status one of the singleton FlexBreakpointStatus instances
	 * @return 0 or more (typically 1) messages describing the immediate success or failure of
	 * this breakpoint at being generated
	 */
	int getInstantiationStatusCount(FlexBreakpointStatus status);
	/**
	 * 
	 * @param severity an arbitrary severity such as IStatus.OK
	 * 
	 * @return the number of messages with specified severity
	 */
	int getInstantiationSeverityCount(int severity);

	/**
	 * Callers pass the FlexBreakpointStatus singletons, which are compared by identity.
	 */
	void addInstantiationStatus(FlexBreakpointStatus status) throws CoreException;

	void removeInstantiationStatus(FlexBreakpointStatus status) throws CoreException;

	boolean shouldSkipBreakpoint() throws CoreException;

	/**
	 * Persistent text describing this breakpoint.
	 */
	String getText();
}
