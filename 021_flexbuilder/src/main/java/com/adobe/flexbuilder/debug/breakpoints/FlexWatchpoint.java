package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexMemberVariable;
import com.adobe.flexbuilder.debug.model.FlexVariable;
import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Watch;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IWatchpoint;

/**
 * ActionScript watchpoint on a member variable.
 */
public class FlexWatchpoint extends FlexBreakpoint implements IFlexWatchpoint {

    /**
     * Set only by the variable constructor; a watchpoint restored from persistence keeps null
     * here, and instantiate then reports it as an error.
     */
    private IFlexMemberVariable fVariable;
  
    /**
     * Default constructor is required for the breakpoint manager to re-create
     * persisted breakpoints. After instantiating a breakpoint, the
     * <code>setMarker(...)</code> method is called to restore
     * this breakpoint's attributes.
     */
    public FlexWatchpoint() {
    }

    /**
     * Create a watchpoint on a member variable.
     * 
     * @param variable member variable to watch
     */
    public FlexWatchpoint(final IFlexMemberVariable variable) throws DebugException {
    	fVariable = variable;

    	String expressionText;
		try {
			// If the expression cannot be read, the watchpoint is still created, with an empty
			// expression as its text.
			expressionText = fVariable.getExpressionText();
		} catch (DebugException e) {
			FlexDebugPlugin.log("Error creating watchpoint", e);
			expressionText = "";  //$NON-NLS-1$
		}
		final String finalExpressionText = expressionText;
    	
    	// Watchpoints are not tied to a file, so the marker sits on the workspace root.
    	final IResource resource = ResourcesPlugin.getWorkspace().getRoot();    	
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                IMarker marker = resource
                        .createMarker(FLASH_WATCHPOINT_MARKER_TYPE);
                setMarker(marker);
                setEnabled(true);
                marker.setAttribute(WATCHPOINT_EXPRESSION_MARKER_ATTRIBUTE,  
                		              finalExpressionText);
                marker.setAttribute(IBreakpoint.ID, "com.adobe.flexbuilder.debug"); //$NON-NLS-1$
                
                // Initialize the persisted message attribute.
                updateMessageAttribute();
            }
        };
        // Same pattern as the line breakpoint: the marker is built in one workspace operation
        // under the root's rule.
        run(getMarkerRule(resource), wr);
    }

	/**
	 * @return whether or not a watchpoint instantiates on field read
	 */
	public boolean isAccess() throws CoreException {
		//Field reads do not instantiate the watchpoint
		return false;
	}

	/**
	 * Configures a watchpoint to instantiate on a field read. Only
	 * modification watchpoints are supported, so enabling access throws.
	 */
	public void setAccess(boolean access) throws CoreException {
		if (access)
		{
		// Rejects only true; setAccess(false) is accepted as a no-op, since access watchpoints are
		// never supported.
		throw new CoreException(new Status(Status.ERROR, FlexDebugPlugin.getUniqueIdentifier(),
			       Status.OK, "Access watchpoints not supported", null));
		}
	}

	/**
	 * @return whether or not a watchpoint instantiates on field modification
	 */
	public boolean isModification() throws CoreException {
		// Always true, matching supportsModification; there is no setting to change.
		return true;
	}

	/**
	 * Configures a watchpoint to instantiate on a field modification.
	 * Watchpoints always instantiate on modification, so this is ignored.
	 */
	public void setModification(boolean modification) throws CoreException {
	}

	/**
	 * @return whether or not a watchpoint can instantiate on field access in
	 * 		   any context.
	 */
	public boolean supportsAccess() {
		// Callers can check this before calling setAccess(true), which throws.
		return false;
	}

	/**
	 * @return whether or not a watchpoint can instantiate on field modification 
	 * 		   in any context.
	 */
	public boolean supportsModification() {
		return true;
	}

	/**
     * @see IFlexBreakpoint#instantiate
     * @see IFlexWatchpoint
     * @see FlexDebugTarget
     */
    public void instantiate(FlexDebugTarget debugTarget,
            FlexBreakpointMap breakpointMap) throws NoResponseException,
            NotConnectedException, CoreException {

        synchronized (debugTarget.getLock()) {
            Session session = null;
            try {
                 session = debugTarget
                        .getSession();
            } catch (DebugElementNoLongerExistsException e) {
                return;
            }
            
            // Assumes the watched variable is a FlexMemberVariable whose parent is a FlexVariable;
            // any other type throws ClassCastException.
            if (fVariable == null) {
                breakpointMap.setBreakpointError(this,
                		FlexBreakpointStatus.ERROR_NO_CODE_AT_SPECIFIED_LINE);
                return;
            }
            FlexVariable parent = (FlexVariable)((FlexMemberVariable)fVariable).getParent();
            
            // Watch kind 2: modification.
            Watch watch = session.setWatch(parent.getFlashVariable().getValue(),
                                           fVariable.getName(),
                                           2);
            
            // A null watch is reported with the line breakpoint's no-code error, since no
            // watch-specific status exists.
            if (watch != null) {
                breakpointMap.setWatchpointLocation(this, watch);
            }
            else {
                breakpointMap.setBreakpointError(this,
                		FlexBreakpointStatus.ERROR_NO_CODE_AT_SPECIFIED_LINE);
            }
        }
    }

    /**
     * @see IFlexBreakpoint#uninstantiate(FlexDebugTarget,
	 *      FlexBreakpointMap)
     */
    public void uninstantiate(FlexDebugTarget debugTarget,
            FlexBreakpointMap breakpointMap) throws NoResponseException,
            NotConnectedException, CoreException {

        // Same lock as instantiate, so the two never interleave on one target.
        synchronized (debugTarget.getLock()) {
            Session session = null;

            // The watch at which this watchpoint may have been
            // instantiated, or null.
            Watch watch = breakpointMap.getWatchpointLocation(this);

            // Clear this watchpoint in the runtime.
            if (watch != null) {
            	
            	boolean otherWatchpointsAtMyLocation = false;
            	// Several watchpoints can share one session watch, and clearing it would disable
            	// the others.
            	IWatchpoint[] watchpoints = breakpointMap.findWatchpointMatches(watch);
            	for (int i = 0; i < watchpoints.length; i++) {
        			IWatchpoint watchpoint = watchpoints[i];		
        			if (watchpoint != this 
        					&& watchpoint instanceof IFlexBreakpoint) {
        				IFlexBreakpoint fbp = (IFlexBreakpoint) watchpoint;
        				if (fbp.getInstantiationStatusCount(FlexBreakpointStatus.OK) > 0) {
        					otherWatchpointsAtMyLocation = true;
        					break;
        				}
        			}
        		}

            	//Remove a watchpoint from the session only if there are no other
            	//watchpoints at the location.
            	if (!otherWatchpointsAtMyLocation) {
            		try {
						// A target that no longer exists skips the clear, but the map entry is
						// still removed.
						session = debugTarget.getSession();
						// Returns null if the watch was not set in the
						// Session.
						Watch watch2 = session.clearWatch(watch);
						if (watch2 == null) {
							FlexDebugPlugin
								    .log(MessageFormat
								            .format(
								                Messages
								                        .getString("FlexLineBreakpoint.followedByTextOfBreakpoint"), //$NON-NLS-1$
								                new Object[] { getText() }));
						}
            	    } catch (DebugElementNoLongerExistsException e) {}
            	}
                // The location is dropped even if the session clear was skipped or failed.
                breakpointMap.clearWatchpointLocation(this);
            }
            if (breakpointMap.getBreakpointError(this) != null) {
                breakpointMap.clearBreakpointError(this);
            }
        }
    }
    
    /**
     * @see IFlexBreakpoint#getText()
     * @see IFlexWatchpoint
     */
    public String getText() {
    	// Throws NullPointerException if no marker is attached.
    	return getMarker().getAttribute(WATCHPOINT_EXPRESSION_MARKER_ATTRIBUTE, 
    			"");
    }
    
    protected String getMessage() {
      return getText();
    }
}
