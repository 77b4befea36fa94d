package com.adobe.flexbuilder.debug.breakpoints;

import org.eclipse.debug.core.model.IWatchpoint;

/**
 * An interface for breakpoints which cause the debugger to pause 
 * execution when some object data has changed in the context 
 * of interest. (This differs from breakpoints which pause on 
 * the execution of code in a particular line). 
 */
public interface IFlexWatchpoint extends IFlexBreakpoint, IWatchpoint {
	
	/**
	 * Marker type of watchpoints.
	 */
	 public static final String FLASH_WATCHPOINT_MARKER_TYPE = 
		 "com.adobe.flexbuilder.debug.flash.watchpoint.marker"; //$NON-NLS-1$

	/**
	 * Marker attribute holding the watched expression.
	 */
	 public static final String WATCHPOINT_EXPRESSION_MARKER_ATTRIBUTE
	  = "com.adobe.flexbuilder.debug.flash.watchpointExpression";	 //$NON-NLS-1$
	
}
