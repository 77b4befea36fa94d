package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;

/**
 * Base for Flex breakpoints; keeps a per-status instantiation count in memory and a per-severity
 * count on the marker, and folds the most severe status message into the display text.
 */
public abstract class FlexBreakpoint extends Breakpoint implements IFlexBreakpoint
{
	@Override
	public String getModelIdentifier()
	{
		return "com.adobe.flexbuilder.debug";
	}

	/**
	 * Maps a status severity to the marker attribute holding its count; any other severity trips
	 * the assertion and yields null.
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
		assert false;
		return null;
	}

	public int getInstantiationStatusCount(FlexBreakpointStatus status)
	{
		Integer ret = statusCounts.get(status);
		if (ret == null)
			return 0;
		return ret;
	}

	/**
	 * Read from the marker, so this count survives while the in-memory map holds only the current
	 * session's statuses.
	 */
	public int getInstantiationSeverityCount(int severity)
	{
		String attributeName = getMarkerAttributeForSeverity(severity);
		return getCount(attributeName);
	}

	public void addInstantiationStatus(FlexBreakpointStatus status) throws CoreException
	{
		changeInstantiationStatusCount(status, 1);
	}

	public void removeInstantiationStatus(FlexBreakpointStatus status) throws CoreException
	{
		// The underlying marker may already have been deleted; only update the count
		// while the marker still exists.
		IMarker marker = getMarker();
		if(marker != null && marker.exists())
			changeInstantiationStatusCount(status, -1);
	}

	/* Implementation of changes to instantiation status counts, shared by addInstantiationStatus
	 * and removeInstantiationStatus.
	 */
	private void changeInstantiationStatusCount(FlexBreakpointStatus status, int byHowMuch)
		throws CoreException
	{
		// The workspace scheduling rule is held across both the map and marker updates so the two
		// counts change together.
		IMarker marker = ensureMarker();
		ISchedulingRule rule = getMarkerRule(marker.getResource());

		Job.getJobManager().beginRule(rule, null);
		try
		{
			// Update statusCounts map.
			synchronized (statusCounts)
			{
				int statusCount = getInstantiationStatusCount(status);
				statusCount += byHowMuch;
				// A removal without a matching add would go negative; the entry is dropped at zero
				// so getStatusMessages never lists a status with no instances.
				assert statusCount >= 0;
				if (statusCount == 0)
					statusCounts.remove(status);
				else
					statusCounts.put(status, new Integer(statusCount));
			}

			// Update the marker. If this fails, just log the problem.
			try
			{
				// Read-modify-write of the marker count; for example a stored 2 with byHowMuch -1
				// becomes 1.
				synchronized (marker)
				{
					String attributeName = getMarkerAttributeForSeverity(status.getSeverity());
					int count = getCount(attributeName);
					marker.setAttribute(attributeName, count + byHowMuch);
				}

				// The message depends on the counts just changed, so it is refreshed after them.
				updateMessageAttribute();
			}
			catch (CoreException ex)
			{
				// A marker failure is only logged, so the in-memory map can run ahead of the
				// marker counts.
				GlobalLog.log(null, ex);
			}
		}
		finally
		{
			Job.getJobManager().endRule(rule);
		}
	}

	/**
	 * Runs the workspace action with AVOID_UPDATE and wraps any CoreException's status in a
	 * DebugException.
	 */
	protected void run(ISchedulingRule rule, IWorkspaceRunnable wr) throws DebugException
	{
			try
			{
				FlexWorkspaceRunner.run(wr, rule, IWorkspace.AVOID_UPDATE,
				    new NullProgressMonitor());

			}
			catch (CoreException e)
			{
				 throw new DebugException(e.getStatus());
			}
	}

	/**
	 * Returns 0 when there is no marker or the attribute is unset.
	 */
	protected int getCount(String attributeName)
	{
		int count= 0;
		IMarker marker = getMarker();
		if (marker != null)
			count = marker.getAttribute(attributeName, 0);
		return count;
	}

	public boolean shouldSkipBreakpoint() throws CoreException
	{
		// A registered breakpoint is skipped while the breakpoint manager has breakpoints globally
		// disabled; an unregistered one is never skipped here.
		if (isRegistered() && !DebugPlugin.getDefault().getBreakpointManager().isEnabled())
			return true;

		return false;
	}

	/**
	 * Synchronized map, but compound read-update steps still lock it explicitly.
	 */
	private Map<FlexBreakpointStatus, Integer> statusCounts =
		Collections.synchronizedMap(new HashMap<FlexBreakpointStatus, Integer>());
	private static final String[] EMPTY_STATUS_LIST = new String[0];

	// Update the marker's message attribute with the latest state of the breakpoint.
	protected void updateMessageAttribute() throws CoreException
	{
		IMarker marker = ensureMarker();
		String oldMessage = marker.getAttribute(IMarker.MESSAGE, null);
		String newMessage = getMessage();

		// Writes only on change to avoid needless marker change notifications; getMessage must not
		// return null.
		if (!newMessage.equals(oldMessage))
			marker.setAttribute(IMarker.MESSAGE, newMessage);
	}

	// Get an array of all status messages for this breakpoint in descending order of severity.
	@SuppressWarnings("null")
	protected String[] getStatusMessages()
	{
		FlexBreakpointStatus[] statusList = null;
		// Keys are copied under the lock so sorting and message lookup run without holding it.
		synchronized (statusCounts)
		{
			if (statusCounts.size() == 0)
				return EMPTY_STATUS_LIST;

			Set<FlexBreakpointStatus> keys = statusCounts.keySet();
			statusList = keys.toArray(new FlexBreakpointStatus[keys.size()]);
		}

		Arrays.sort(statusList, new Comparator<FlexBreakpointStatus>()
		{
			public int compare(FlexBreakpointStatus status1, FlexBreakpointStatus status2)
			{
				int severity1 = status1.getSeverity();
				int severity2 = status2.getSeverity();
				if (severity1 != severity2)
					return severity2 - severity1;

				String message1 = status1.getMessage();
				String message2 = status2.getMessage();
				if (message1 == null)
					message1 = "";
				if (message2 == null)
					message2 = "";

				// Equal severities sort by message in reverse case-insensitive order, with null
				// treated as empty.
				return message2.compareToIgnoreCase(message1);
			}
		});

		List<String> messages = new ArrayList<String>(statusList.length);
		for (FlexBreakpointStatus status : statusList)
		{
			String message = status.getMessage();
			// Statuses with empty messages, such as OK and INFO_UNKNOWN_FILE, are counted but not
			// shown.
			if (message != null && message.length() > 0)
				messages.add(message);
		}

		return messages.toArray(new String[messages.size()]);
	}

	// The text representation of the most significant error that has occurred for this
	// breakpoint (or null if there have been no error messages).
	protected String getMostSeriousStatusMessage()
	{
		String[] statusMessages = getStatusMessages();
		if(statusMessages.length > 0)
			return statusMessages[0];
		return null;
	}

	public String getText()
	{
		String text = getTextWithoutStatus();
		String mostSeriousStatusMessage = getMostSeriousStatusMessage();
		if (mostSeriousStatusMessage != null)
			text = text + " - " + mostSeriousStatusMessage;
		return text;
	}

	// A text representation of the breakpoint for the UI (without adornments for state indicators).
	protected abstract String getTextWithoutStatus();

	// A text explanation of the breakpoint's condition (for changes to its state)
	protected abstract String getMessage();

	protected Map<FlexDebugTarget, Integer> fCurrentHitCountsMap = new HashMap<FlexDebugTarget, Integer>();

	/**
	 * Returns the hit count for this breakpoint.
	 *
	 * @return hit count - -1 if it has not been set
	 * @exception CoreException if unable to access the property
	 * on this breakpoint's underlying marker
	 */
	public int getHitCount() throws CoreException
	{
		// -1 means no hit count has been set.
		return ensureMarker().getAttribute("com.adobe.flexbuilder.debug.flash.hitCount", -1);
	}

	/**
	 * Sets the hit count on this breakpoint.
	 *
	 * @exception CoreException if unable to set the property
	 * on this breakpoint's underlying marker
	 */
	public void setHitCount(int count) throws CoreException
	{
		// The attribute is written only when it differs, but the message is refreshed either way.
		if (getHitCount() != count)
			setAttributes(new String[] {"com.adobe.flexbuilder.debug.flash.hitCount"},
					      new Object[]{new Integer(count)});

		updateMessageAttribute();
	}

	/**
	 * Returns the current hit count of this breakpoint (the number of times it has been
	 * encountered by its debug target), or 0 if this debug target does not know about it.
	 */
	public int getCurrentHitCount(FlexDebugTarget target)
	{
		Object tempObject = fCurrentHitCountsMap.get(target);
		return tempObject == null ? 0 : ((Integer) tempObject).intValue();
	}

	/**
	 * Sets the current hit count (the number of times this breakpoint has been
	 * encountered) for the given debug target; values below 1 are stored as 1.
	 */
	public void setCurrentHitCount(FlexDebugTarget target, int currentHitCount)
	{
		// they must want at least 1, else wise why stop?
		if (currentHitCount < 1)
			currentHitCount = 1;
		fCurrentHitCountsMap.put(target, currentHitCount);
	}

	/**
	 * Return true if all the conditions pass for this breakpoint to trigger
	 * a suspend and show source to user. Conditions are dependent on the breakpoint
	 * type and its configuration.
	 */
	public boolean testCondition(FlexDebugTarget target) throws CoreException
	{
		return testHitCount(target);
	}

	/** Utility routine to conditionally hit a breakpoint. Counts up from 1. */
	protected boolean testHitCount(FlexDebugTarget target) throws CoreException
	{
		// Test the hit count first.
		int hitCount = getHitCount();
		// A hit count of 0 or less means no hit condition, so every hit suspends.
		if (hitCount > 0)
		{
			int currentHitCount = getCurrentHitCount(target);
			// Counting starts at 1; with hitCount 3, the third hit returns true and later hits
			// return false as the counter keeps rising.
			setCurrentHitCount(target, ++currentHitCount);
			if (hitCount == currentHitCount)
				return true;
			return false;
		}
		return true;
	}
}
