/*
 * Runs a suspended Flex debug target to the line at the current selection. The selection is
 * resolved to a file and line by the inherited getBreakpointInfo. A temporary FlexLineBreakpoint
 * is built there, marked not persisted and hidden from the Breakpoints view, and handed to
 * Eclipse's RunToLineHandler.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.ISuspendResume;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.RunToLineHandler;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class FlexRunToLineTarget extends AbstractFlexBreakpointAdapter implements IRunToLineTarget
{
	/**
	 * The target argument is ignored, so the action is enabled only by whether the selection
	 * resolves to a breakpoint location.
	 */
	public boolean canRunToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target)
	{
		if(getBreakpointInfo(part, selection) != null)
		{
			return true;
		}

		return false;
	}

	public void runToLine(IWorkbenchPart part, ISelection selection, ISuspendResume target) throws CoreException
	{
		AbstractFlexBreakpointAdapter.BreakpointInfo bpInfo = getBreakpointInfo(part, selection);
		if (bpInfo != null)
		{
			Map<String, Object> attributes = new HashMap<String, Object>();

			// Don't persist temp breakpoints
			attributes.put(IBreakpoint.PERSISTED, Boolean.FALSE);
			// Hide temp breakpoints from the Breakpoints view
			attributes.put("com.adobe.flexbuilder.debug.flash.hiddenBreakpoint", Boolean.TRUE); //$NON-NLS-1$

			// always create temp breakpoints
			FlexLineBreakpoint lineBreakpoint = createLineBreakpoint(bpInfo, attributes);

			// The handler needs an IDebugTarget, so one is taken from the suspend/resume target
			// through its IAdaptable adapter.
			if( target instanceof IAdaptable )
			{
				IDebugTarget debugTarget = ((IAdaptable) target ).getAdapter(IDebugTarget.class);
				if (debugTarget != null) 
				{
					RunToLineHandler handler = new RunToLineHandler(debugTarget, target, lineBreakpoint);
					// With a NullProgressMonitor, the run reports no progress and cannot be
					// cancelled from here.
					handler.run(new NullProgressMonitor());
				}
			}
		}
	}	
}
