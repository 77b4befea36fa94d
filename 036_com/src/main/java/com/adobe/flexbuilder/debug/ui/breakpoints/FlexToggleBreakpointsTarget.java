/*
 * Toggles Flex breakpoints from an editor selection. A line breakpoint is toggled by scanning the
 * breakpoint manager's "com.adobe.flexbuilder.debug" breakpoints for a FlexLineBreakpoint at the
 * same absolute path and line. A match is deleted; otherwise a new one is created and registered.
 * Method breakpoints are not supported, and watchpoint toggling is passed to
 * ToggleWatchpointAction.
 */
package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexbuilder.debug.ui.actions.ToggleWatchpointAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;

public class FlexToggleBreakpointsTarget extends AbstractFlexBreakpointAdapter implements IToggleBreakpointsTarget
{
	/**
	 * @see IToggleBreakpointsTarget#toggleLineBreakpoints(IWorkbenchPart, ISelection)
	 */
	public void toggleLineBreakpoints(IWorkbenchPart part,
			ISelection selection) throws CoreException
	{
		AbstractFlexBreakpointAdapter.BreakpointInfo bpInfo =
			getBreakpointInfo(part, selection);

		if (bpInfo != null)
		{
			// see if a breakpoint exists
			IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager()
				.getBreakpoints("com.adobe.flexbuilder.debug"); //$NON-NLS-1$

			// A breakpoint matches when its path is equal and its line number is the same. The
			// first match is deleted and the method returns, so each toggle removes at most one
			// breakpoint.
			for (IBreakpoint breakpoint : breakpoints)
			{
				if (breakpoint instanceof FlexLineBreakpoint)
				{
					FlexLineBreakpoint lineBreakpoint = (FlexLineBreakpoint)breakpoint;
					if (bpInfo.path.equals(lineBreakpoint.getAbsolutePath()) &&
						bpInfo.lineNumber == lineBreakpoint.getLineNumber())
					{
						// we have a breakpoint at this location - remove it
						breakpoint.delete();
						return;
					}
				}
			}

			// This is reached only when the scan found no match. Passing null attributes creates
			// it without the temporary, hidden settings that run-to-line uses.
			FlexLineBreakpoint lineBreakpoint = createLineBreakpoint(bpInfo, null);
			// Adding it to the global breakpoint manager lets the next toggle on this line find
			// and delete it.
			DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(lineBreakpoint);
		}
	}

	/**
	 * @see IToggleBreakpointsTarget#canToggleLineBreakpoints(IWorkbenchPart, ISelection)
	 */
	public boolean canToggleLineBreakpoints(IWorkbenchPart part,
			ISelection selection)
	{
		// Enablement uses the same selection lookup as toggleLineBreakpoints, so the action is
		// offered exactly when a location resolves.
		if(getBreakpointInfo(part, selection) != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * @see IToggleBreakpointsTarget#toggleMethodBreakpoints(IWorkbenchPart, ISelection)
	 */
	public void toggleMethodBreakpoints(IWorkbenchPart part,
			ISelection selection) throws CoreException
	{
	}

	/**
	 * @see IToggleBreakpointsTarget#canToggleMethodBreakpoints(IWorkbenchPart, ISelection)
	 */
	public boolean canToggleMethodBreakpoints(IWorkbenchPart part,
			ISelection selection)
	{
		// This always returns false, matching the empty toggleMethodBreakpoints above.
		return false;
	}

	/**
	 * @see IToggleBreakpointsTarget#toggleWatchpoints(IWorkbenchPart, ISelection)
	 */
	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) throws CoreException
	{
		ToggleWatchpointAction.run(part, selection);
	}

	/**
	 * @see IToggleBreakpointsTarget#canToggleWatchpoints(IWorkbenchPart, ISelection)
	 */
	public boolean canToggleWatchpoints(IWorkbenchPart part,
			ISelection selection)
	{
		// don't bother with an expensive check - create a watch point if the
		// selection represents a valid variable
		try
		{
			// A selection that yields at least one variable is enough to enable the action. A
			// CoreException while reading the selection is swallowed, so the check falls through
			// to false.
			if (ToggleWatchpointAction.getVariablesFromSelection(selection).length > 0)
			{
				return true;
			}
		}
		catch (CoreException ignore)
		{
		}

		return false;
	}
}
