/*
 * Implements a modification-only watchpoint on a member variable of a Flash debugger value. The
 * constructor reads the variable's value, then creates a non-persisted marker on the workspace
 * root inside a workspace runnable. instantiate sets a Watch on the debug session while holding
 * the target's lock and records the result in the breakpoint map. uninstantiate clears the session
 * watch only when no other watchpoint sharing that Watch still reports an OK instantiation.
 * updateValue shifts the current reading into the previous one before reading again, and
 * hasValueChanged compares the two; static helpers build the label and decide whether a variable
 * may be watched.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugElement;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexMemberVariable;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.debug.model.IFlexMemberVariable;
import com.adobe.flexbuilder.debug.model.IFlexValue;
import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.preferences.IFlexDebugUIPreferences;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.NotSupportedException;
import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.Watch;

import java.text.MessageFormat;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchpoint;

public class FlexWatchpoint extends FlexBreakpoint implements IFlexWatchpoint
{
	public enum MessageLength
	{
		Terse,
		Verbose
	}

	/**
	 * The watched member; only the one-argument constructor sets it, so the no-argument
	 * constructor leaves it null.
	 */
	private IFlexMemberVariable m_variable;
	/**
	 * Kept after instantiate so a later instantiate re-sets the same Watch instead of creating a
	 * new one; uninstantiate replaces it with the Watch recorded in the map.
	 */
	private Watch m_watch;
	/**
	 * Readings are strings: display text for scalars, "typeName:id" for other values; both start
	 * empty.
	 */
	private String m_previousValue = "";
	private String m_currentValue = "";

	public FlexWatchpoint()
	{
		super();
	}

	public FlexWatchpoint(final IFlexMemberVariable variable) throws DebugException
	{
		super();

		m_variable = variable;
		updateValue();
		// Copying the first reading into the previous one makes hasValueChanged return false until
		// the next updateValue.
		m_previousValue = m_currentValue;

		// The marker goes on the workspace root and is created inside a runnable run with that
		// root's marker rule, so the marker is set before its attributes are written.
		final IResource resource = ResourcesPlugin.getWorkspace().getRoot();
		IWorkspaceRunnable wr = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				IMarker marker = resource.createMarker(FLASH_WATCHPOINT_MARKER_TYPE);
				setMarker(marker);
				setEnabled(true);
				marker.setAttribute(IBreakpoint.ID, "com.adobe.flexbuilder.debug");
				// Not persisted, so the marker is not kept when the workspace is saved and
				// reopened.
				marker.setAttribute(IBreakpoint.PERSISTED, false);
				// Called last, after setMarker and the ID and PERSISTED attributes have been set.
				updateMessageAttribute();
			}
		};
		run(getMarkerRule(resource), wr);
	}

	public boolean isAccess() throws CoreException
	{
		return false;
	}

	public void setAccess(boolean access) throws CoreException
	{
		// Only a request to turn access on is rejected; passing false succeeds and changes
		// nothing.
		if (access)
		{
			throw new CoreException(new Status(IStatus.ERROR, FlexDebugPlugin.getUniqueIdentifier(),
				0, "Access watchpoints not supported", null));
		}
	}

	public boolean isModification() throws CoreException
	{
		return true;
	}

	/**
	 * Modification is always on, so this setter ignores its argument.
	 */
	public void setModification(boolean modification) throws CoreException { }

	public boolean supportsAccess()
	{
		return false;
	}

	public boolean supportsModification()
	{
		return true;
	}

	public void instantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException
	{
		synchronized (debugTarget.getLock())
		{
			Session session = null;

			try
			{
				session = debugTarget.getSession();
			}
			catch (DebugElementNoLongerExistsException exdelne)
			{
				// The target is gone, so nothing is set and nothing is recorded in the map.
				return;
			}

			FlexValue parent =
				(FlexValue) ((FlexMemberVariable) m_variable).getParent();

			try
			{
				// Re-set a previously created watch, otherwise create a new one on the
				// member of the parent value.
				if (m_watch != null) m_watch = session.setWatch(m_watch);
				else m_watch = session.setWatch(parent.getFlashValue(), m_variable.getName(), 2);

				// A null Watch from the session means the set failed, which is recorded as an
				// error status instead of a location.
				if (m_watch != null) breakpointMap.setWatchpointLocation(this, m_watch);
				else
				{
					breakpointMap.setBreakpointError(this,
						FlexBreakpointStatus.ERROR_ATTEMPT_TO_SET_WATCHPOINT_FAILED);
				}
			}
			catch (NotSupportedException e)
			{
				// The player cannot set watches, so this target gets the not-supported error
				// instead of an exception.
				breakpointMap.setBreakpointError(this,
					FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_SUPPORTED);
			}
		}
	}

	public void uninstantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
		throws NoResponseException, NotConnectedException, CoreException
	{
		synchronized (debugTarget.getLock())
		{
			Session session = null;
			// The location exists only after a successful instantiate; with none, only the error
			// entry below is cleared.
			Watch watch = breakpointMap.getWatchpointLocation(this);
			if (watch != null)
			{
				m_watch = watch;

				boolean otherWatchpointsAtMyLocation = false;
				// Another watchpoint on the same Watch that still counts an OK instantiation keeps
				// the session watch alive; in that case only this watchpoint's map entry is
				// removed.
				IWatchpoint[] watchpoints = breakpointMap.findWatchpointMatches(watch);
				for (IWatchpoint watchpoint : watchpoints)
				{
					if (watchpoint == this) continue;
					if (watchpoint instanceof IFlexBreakpoint)
					{
						IFlexBreakpoint fbp = (IFlexBreakpoint) watchpoint;
						if (fbp.getInstantiationStatusCount(FlexBreakpointStatus.OK) > 0)
						{
							otherWatchpointsAtMyLocation = true;
							break;
						}
					}
				}

				if (!otherWatchpointsAtMyLocation)
				{
					try
					{
						session = debugTarget.getSession();
						// A null result is logged, not thrown, so uninstantiation still goes on to
						// clear the map.
						if (session.clearWatch(watch) == null)
						{
							// Technically we have a problem here but it's not the user's fault.
							GlobalLog.log(MessageFormat.format("Could not remove watchpoint: {0}",
								getText()), null);
						}
					}
					catch (DebugElementNoLongerExistsException exdelne) {}
				}

				// Remove the watch location of this watchpoint from the breakpoint map.
				breakpointMap.clearWatchpointLocation(this);
			}

			// Clear any previous error for this watchpoint.
			if (breakpointMap.getBreakpointError(this) != null)
			{
				breakpointMap.clearBreakpointError(this);
			}
		}
	}

	public static String getWatchpointText(IFlexMemberVariable variable)
	{
		// If reading the name fails, the label uses an empty name. Missing preferences default to
		// unqualified type names and no hex display.
		FlexValue parent = (FlexValue) variable.getParent();
		String name;
		try
		{
			name = variable.getName();
		}
		catch (DebugException e)
		{
			GlobalLog.log("Error getting name of watchpoint variable", e);
			name = "";
		}
		IFlexDebugUIPreferences prefs = FlexDebugPlugin.getFlexDebugUIPreferences();
		boolean displayQualifiedTypeNames =
			(prefs != null) ? prefs.isDisplayQualifiedTypeNames() : false;
		boolean displayHex =
			(prefs != null) ? prefs.isDisplayHex() : false;
		String parentDisplayName =
			parent.getDisplayValue(false, displayQualifiedTypeNames, displayHex, false);
		return MessageFormat.format(
			Messages.getString("FlexWatchpoint.watchpointDisplayText"),
			name, parentDisplayName);
	}

	@Override
	protected String getTextWithoutStatus()
	{
		// The localized label followed by the member name and parent text.
		return Messages.getString("FlexWatchpoint.watchpointLabel") + " " +
			getWatchpointText(m_variable);
	}

	@Override
	protected String getMessage()
	{
		return getText();
	}

	public IFlexMemberVariable getVariable()
	{
		return m_variable;
	}

	/**
	 * Checks run in a fixed order and the first failure is returned: non-Flex variable, XML inside
	 * XML, dynamic, constant, local or non-member, getter, setter. For example, a variable that is
	 * both dynamic and constant gets the dynamic error. The length only picks the message variant
	 * for the XML, dynamic and local errors. On success the status message is the watchpoint
	 * label.
	 */
	public static IStatus getWatchpointCompatibilityStatus(IVariable variable,
		MessageLength messageLength)
	{
		String pluginId = FlexDebugPlugin.getUniqueIdentifier();

		if (!(variable instanceof IFlexVariable))
			return FlexBreakpointStatus.ERROR_WATCHPOINTS_ON_MEMBERS_ONLY;

		IFlexVariable flexVar = (IFlexVariable) variable;

		try
		{
			IFlexValue flexValue = flexVar.getFlexValue();
			if (flexValue.isXml())
			{
				FlexDebugElement parent = flexVar.getParent();
				if ((parent instanceof IFlexValue) && ((IFlexValue) parent).isXml())
				{
					if (messageLength == MessageLength.Terse)
						return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_XML_TERSE;
					else
						return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_XML_VERBOSE;
				}
			}
		}
		catch (DebugElementNoLongerExistsException exdelne)
		{
		}

		// If the value no longer exists, only the XML check is skipped; the later checks still
		// run.
		if (flexVar.isDynamic())
		{
			if (messageLength == MessageLength.Terse)
				return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES_TERSE;
			else
				return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_DYNAMIC_VARIABLES_VERBOSE;
		}
		if (flexVar.isConst())
		{
			return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_CONSTANTS;
		}
		// A variable that cannot adapt to a member variable is rejected like a local.
		IFlexMemberVariable memberVar =
			flexVar.getAdapter(IFlexMemberVariable.class);
		if (flexVar.isLocal() || (memberVar == null))
		{
			if (messageLength == MessageLength.Terse)
				return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES_TERSE;
			else
				return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_LOCAL_VARIABLES_VERBOSE;
		}
		if (flexVar.hasGetter())
		{
			return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_GETTERS;
		}
		if (flexVar.hasSetter())
		{
			return FlexBreakpointStatus.ERROR_WATCHPOINTS_NOT_ALLOWED_ON_SETTERS;
		}
		// memberVar is non-null here because the local check returned for null.
		return new Status(IStatus.OK, pluginId, getWatchpointText(memberVar));
	}

	/**
	 * Returns true if the current value of the variable wrapped by this watchpoint
	 * is different from the previous value (i.e., the value that was found for the
	 * variable at the previous update).
	 */
	public boolean hasValueChanged()
	{
		// Example: readings "5" then "6" give true; a further update that still reads "6" makes
		// previous and current both "6", so the result becomes false.
		return !m_previousValue.equals(m_currentValue);
	}

	/**
	 * Updates this watchpoint's value from the underlying watched variable's value,
	 * keeping the old value as the previous value.
	 */
	public void updateValue()
	{
		try
		{
			// The shift happens before the read, so if the read fails both fields hold the same
			// string and no change is reported.
			m_previousValue = m_currentValue;

			if (m_variable instanceof FlexDebugElement)
			{
				FlexDebugTarget flexDebugTarget = ((FlexDebugElement) m_variable).getFlexDebugTarget();
				FlexDebugElement parent = m_variable.getParent();
				if (parent instanceof FlexValue)
				{
					// The parent is looked up in the session by its id, and then the member is
					// read from it by name.
					long parentId = ((FlexValue)parent).getFlashValue().getId();
					Session session = flexDebugTarget.getSession();
					Value pvalue = session.getValue(parentId);
					Variable mvalue = pvalue.getMemberNamed(session, m_variable.getName());
					Value value = mvalue.getValue();
					FlexValue flexValue = new FlexValue(flexDebugTarget, value);
					// Scalars compare by display text with qualified type names. Other values
					// compare by type and id, so "Object:12" changing to "Object:15" counts as a
					// change, but a change inside the same object does not.
					if (flexValue.isScalar())
					{
						m_currentValue = flexValue.getDisplayValue(false, true, false, false);
					}
					else m_currentValue = flexValue.getReferenceTypeName() + ":" + flexValue.getFlashValue().getId();
				}
			}
		}
		catch (DebugException e)
		{
			GlobalLog.log("Error updating watchpoint value", e);
		}
		catch (PlayerDebugException e)
		{
			GlobalLog.log("Error updating watchpoint value", e);
		}
	}
}
