package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;

public abstract class FlexBreakpoint extends Breakpoint implements IFlexBreakpoint
{
	/**
	 * Empty array of status messages.
	 */
	private static final String[] EMPTY_STATUS_LIST = new String[0];

	/**
	 * Stores the count of each status that the breakpoint has.
	 */
	private Map statusCounts;

	public FlexBreakpoint()
	{
		super();
		statusCounts = new HashMap();
	}

	/**
	 * The model identifier must be exactly the same as the model identifier for
	 * the launch configuration that the breakpoint will be used in.
	 * */
	public String getModelIdentifier() {
		return "com.adobe.flexbuilder.debug";
	}
	
	/**
	 * Gets the marker attribute that stores the count of instantiation
	 * statuses at the given severity level.
	 * 
	 * @param severity
	 *            One of {@link IStatus#OK}, {@link IStatus#INFO},
	 *            {@link IStatus#WARNING} or {@link IStatus#ERROR}.
	 * @return The corresponding marker attribute.
	 */
	private String getMarkerAttributeForSeverity(int severity)
	{
		switch (severity)
		{
		case IStatus.OK:
			return "com.adobe.flexbuilder.debug.flash.instantiationOkCount";
		case IStatus.INFO:
			return "com.adobe.flexbuilder.debug.flash.instantiationInfoCount";
		case IStatus.WARNING:
			return "com.adobe.flexbuilder.debug.flash.instantiationWarningCount";
		case IStatus.ERROR:
			return "com.adobe.flexbuilder.debug.flash.instantiationErrorCount";
		}
		// Any severity outside the four handled values yields null, and getCount with a null name
		// falls back to 0.
		assert (false);
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint#
	 * getInstantiationStatusCount(com.adobe.flexbuilder.debug.breakpoints.
	 * FlexBreakpointStatus)
	 */
	public int getInstantiationStatusCount(FlexBreakpointStatus status){
		Integer i = (Integer) statusCounts.get(status);
		return (i == null) ? 0 : i.intValue();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint#
	 * getInstantiationSeverityCount(int)
	 */
	public int getInstantiationSeverityCount(int severity)
	{
		return getCount(getMarkerAttributeForSeverity(severity));
	}

	public void addInstantiationStatus(FlexBreakpointStatus status)
			throws CoreException
	{
		changeInstantiationStatusCount(status, 1);
	}

	public void removeInstantiationStatus(FlexBreakpointStatus status)
			throws CoreException
	{
		changeInstantiationStatusCount(status, -1);
	}

	private void changeInstantiationStatusCount(
			final FlexBreakpointStatus status, final int byHowMuch)
			throws CoreException
	{
		// Obtain the marker. Do this ahead of time so the job doesn't throw
		final IMarker marker = ensureMarker();

		// We modify the attributes of our marker through a job, scheduled
		// with the marker rule, so that the update stays serialized with
		// respect to other marker modifications.
		Job job = new Job("Updating breakpoint status")
		{
			public IStatus run(IProgressMonitor monitor)
			{
				// Update the count of the breakpoint status.
				synchronized (statusCounts)
				{
					// statusCounts holds only positive counts; an entry whose count reaches zero
					// is removed, so getStatusMessages sees only active statuses.
					int newCount = getInstantiationStatusCount(status);
					newCount += byHowMuch;
					assert (newCount >= 0);
					if (newCount == 0)
					{
						statusCounts.remove(status);
					}
					else
					{
						statusCounts.put(status, new Integer(newCount));
					}
				}

				// Use the 'generic' severity count marker attributes to
				// communicate the breakpoint status, so that the IDE can
				// properly color the breakpoint.
				try
				{
					synchronized (marker)
					{
						String attr = getMarkerAttributeForSeverity(status
								.getSeverity());
						// The severity count is read from the marker, not from statusCounts. For
						// example, two WARNING statuses give instantiationWarningCount = 2.
						int value = getCount(attr);
						value += byHowMuch;
						marker.setAttribute(attr, value);
					}
					updateMessageAttribute();
				}
				catch (Exception ex)
				{
					// Ignore.
				}

				return Status.OK_STATUS;
			}
		};

		// A marker rule serializes this job with other changes to markers on the same resource. A
		// null resource gives a null rule, so the job runs unserialized.
		ISchedulingRule rule = getMarkerRule(marker.getResource());
		job.setRule(rule);
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Get the resource rule.
	 * 
	 * @return the ISchedulingRule for this breakpoint, or <code>null</code>.
	 */
	protected ISchedulingRule getMarkerRule(IResource resource)
	{
		ISchedulingRule rule = null;
		if (resource != null)
		{
			IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace()
					.getRuleFactory();
			rule = ruleFactory.markerRule(resource);
		}
		return rule;
	}

	/**
	 * Get the resource rule.
	 * 
	 * @return the ISchedulingRule for this breakpoint, or <code>null</code>.
	 */
	protected ISchedulingRule getMarkerRule()
	{
		ISchedulingRule rule = null;
		IMarker marker = getMarker();
		if (marker != null)
		{
			IResource resource = marker.getResource();
			if (resource != null)
			{
				IResourceRuleFactory ruleFactory = ResourcesPlugin
						.getWorkspace().getRuleFactory();
				rule = ruleFactory.markerRule(resource);
			}
		}
		return rule;
	}

	/**
	 * Run a workspace runnable under the given scheduling rule.
	 * 
	 * @param rule
	 *            scheduling rule to run under
	 * @param wr
	 *            workspace runnable to run
	 * @throws DebugException
	 *             if an error occurs running the runnable
	 */
	protected void run(ISchedulingRule rule, IWorkspaceRunnable wr)
			throws DebugException
	{
		try
		{
			FlexWorkspaceRunner.run(wr, rule,
					IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		}
		catch (CoreException e)
		{
			throw new DebugException(e.getStatus());
		}
	}

	/**
	 * @param attributeName
	 *            An attribute name.
	 * @return The value of the corresponding 'count' marker attribute.
	 */
	protected int getCount(String attributeName)
	{
		int count = 0;
		IMarker marker = getMarker();
		if (marker != null)
		{
			count = marker.getAttribute(attributeName, 0/* default */);
		}
		return count;
	}

	/**
	 * Returns whether or not the breakpoint should be skipped. This is a
	 * convenience method intended to surface logic duplicated by the individual
	 * breakpoint classes.
	 * 
	 * @return Whether or not the breakpoint should be skipped.
	 * @throws CoreException
	 *             if throws by Breakpoint
	 */
	public boolean shouldSkipBreakpoint() throws CoreException
	{
		if ((isRegistered() && !DebugPlugin.getDefault().getBreakpointManager()
				.isEnabled()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Updates the breakpoint message attribute. Call this after updating the
	 * instantiation status, or whenever the breakpoint message changes.
	 */
	protected void updateMessageAttribute() throws CoreException
	{
		IMarker marker = ensureMarker();
		String msg = marker.getAttribute(IMarker.MESSAGE, null);
		String nmsg = getMessage();
		// getMessage() must never return null, or this throws NullPointerException. The marker is
		// written only when its text actually changes.
		if (!nmsg.equals(msg))
		{
			marker.setAttribute(IMarker.MESSAGE, nmsg);
		}
	}

	/**
	 * Gets the list of status messages for this breakpoint,
	 * in decreasing order of severity.
	 * 
	 * @return The messages (may be empty).
	 */
	protected String[] getStatusMessages()
	{
		// An empty map returns the shared empty array instead of allocating a new one.
		if (statusCounts.size() == 0)
			return EMPTY_STATUS_LIST;
		
		Set states = statusCounts.keySet();
		FlexBreakpointStatus[] sortedStates = 
			(FlexBreakpointStatus[]) states.toArray(new FlexBreakpointStatus[states
				.size()]);
		Arrays.sort(sortedStates, new Comparator()
		{

			public int compare(Object o1, Object o2)
			{
				FlexBreakpointStatus s1 = (FlexBreakpointStatus) o1;
				FlexBreakpointStatus s2 = (FlexBreakpointStatus) o2;
				int sev1 = s1.getSeverity();
				int sev2 = s2.getSeverity();
				if (sev1 != sev2)
				{
					// Higher severity sorts first, so ERROR (4) precedes WARNING (2). Subtraction
					// is safe because IStatus severities are small values.
					return sev2 - sev1;
				}

				// If the severity is the same, then sort the messages in
				// reverse alphabetical order (ignoring case) so that the
				// ordering is deterministic.
				String msg1 = s1.getMessage();
				String msg2 = s2.getMessage();
				if (msg1 == null)
					msg1 = "";
				if (msg2 == null)
					msg2 = "";
				return msg2.compareToIgnoreCase(msg1);
			}
			
		});
		
		List msgs = new ArrayList(sortedStates.length);
		for (int i = 0; i < sortedStates.length; ++i)
		{
			String s = sortedStates[i].getMessage();
			// Statuses with a null or empty message take part in the sort but produce no entry.
			if (s != null && s.length() > 0)
				msgs.add(s);
		}
		return (String[]) msgs.toArray(new String[msgs.size()]);
	}

	/**
	 * Gets the message to store in this breakpoint's marker.
	 */
	protected abstract String getMessage();
}
