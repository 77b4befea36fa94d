package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.expression.FlexStackContext;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.model.FlexValue;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.InProgressException;
import flash.tools.debugger.Location;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.PlayerDebugException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.events.BreakEvent;
import flash.tools.debugger.expression.ASTBuilder;
import flash.tools.debugger.expression.ECMA;
import flash.tools.debugger.expression.NoSuchVariableException;
import flash.tools.debugger.expression.PlayerFaultException;
import flash.tools.debugger.expression.ValueExp;
import flash.tools.debugger.threadsafe.ThreadSafeSession;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;

public class FlexLineBreakpoint extends FlexBreakpoint implements IFlexLineBreakpoint
{
	/**
	 * Last condition values are kept per debug target, so change detection in one session is not
	 * affected by another. Entries are never removed here.
	 */
	protected  Map<FlexDebugTarget, Object> fParsedConditionLastValues = new HashMap<FlexDebugTarget, Object>();
	
	protected ValueExp fParsedConditionValueExpression;

	static public class RelativePath
	{
		public RelativePath() {}
		
		public RelativePath(IPath asPackage, String filename)
		{
			this.asPackage = asPackage;
			this.filename = filename;
		}
		
		public IPath asPackage;	// package path, or null if unknown
		public String filename; // e.g. foo.as
	}

	public FlexLineBreakpoint()
	{
		// Default ctor; the marker is attached later via setMarker()
	}

	private FlexLineBreakpoint(final IResource resource, final IPath path, final int lineNumber, final Map<String, Object> attributes) throws DebugException
	{
		IWorkspaceRunnable wr= new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				// Create the marker
				final IMarker marker= resource.createMarker("com.adobe.flexbuilder.debug.flash.lineBreakpoint.marker"); //$NON-NLS-1$
				// setMarker must come before the attribute writes, because setEnabled and
				// updateMessageAttribute act on the attached marker. It also clears the
				// instantiation counters.
				setMarker(marker);
				
				// ... and set the attributes
				setEnabled(true);
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
				marker.setAttribute("org.eclipse.debug.core.id", "com.adobe.flexbuilder.debug"); //$NON-NLS-1$ //$NON-NLS-2$
				if (attributes != null)
				{
					Iterator<Entry<String, Object>> entries= attributes.entrySet().iterator();
					while (entries.hasNext())
					{
						Entry<String, Object> entry= entries.next();
						// Caller attributes are applied after the line number and id, so an entry
						// with the same key replaces those defaults.
						marker.setAttribute(entry.getKey(), entry.getValue());
					}
				}
				if (path != null)
				{
					// Store the explicitly given absolute path on the marker
					PathUtils.setMarkerAbsolutePath(marker, path);
				}
				updateMessageAttribute();

				// Hidden breakpoints are not registered with the breakpoint manager
				if (marker.getAttribute("com.adobe.flexbuilder.debug.flash.hiddenBreakpoint") != null) //$NON-NLS-1$
				{
					// A hidden breakpoint still gets its marker but is left unregistered with the
					// breakpoint manager.
					setRegistered(false);
				}
			}
		};
		// All marker attributes are written inside one workspace runnable under the marker rule,
		// so listeners see a complete marker and not one being filled in step by step.
		run(getMarkerRule(resource), wr);
	}

	public FlexLineBreakpoint(IFile file, int lineNumber, final Map<String, Object> attributes) throws DebugException
	{
		this(file, null, lineNumber, attributes);
	}

	public FlexLineBreakpoint(IPath path, int lineNumber, final Map<String, Object> attributes) throws DebugException
	{
		this(PathUtils.getDummyResourceForAbsolutePath(), path, lineNumber, attributes);
	}

	@Override
	public void setMarker(IMarker marker) throws CoreException
	{
		// Reset the transient counters whenever a marker is attached
		super.setMarker(marker);
		// The counters are cleared each time a marker is attached, so counts from a previous debug
		// session never show up on a restored breakpoint.
		resetTransientMarkerAttributes();
	}

	private void resetTransientMarkerAttributes() throws CoreException
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				// Reset the instantiation counters
				ensureMarker().setAttribute("com.adobe.flexbuilder.debug.flash.instantiationOkCount", null); //$NON-NLS-1$
				ensureMarker().setAttribute("com.adobe.flexbuilder.debug.flash.instantiationInfoCount", null); //$NON-NLS-1$
				ensureMarker().setAttribute("com.adobe.flexbuilder.debug.flash.instantiationWarningCount", null); //$NON-NLS-1$
				ensureMarker().setAttribute("com.adobe.flexbuilder.debug.flash.instantiationErrorCount", null); //$NON-NLS-1$
			}
		};

		IWorkspaceRunnable wr= runnable;
		// A null scheduling rule is passed here, so this runs without locking the resource.
		run(null, wr);
	}

	/**
	 * Returns the text displayed to the user for the hover on this line breakpoint.
	 * 
	 * @return The message
	 */
	@Override
	protected String getMessage()
	{
		// The hover text is built from getText(), which comes from getTextWithoutStatus and the
		// status.
		return MessageFormat.format(Messages.getString("FlexLineBreakpoint.TextDisplayedWhenHoveringOverBreakpointInLeftMarginOfEditor"), getText()); //$NON-NLS-1$
	}

	/**
	 * Returns the path portion of a breakpoint as relation relative to the Flex project
	 * 
	 * @return The relative path structure
	 */
	public RelativePath getRelativePath()
	{
		return FlexLineBreakpoint.getRelativePath(getMarker());
	}

	public IPath getAbsolutePath()
	{
		return PathUtils.getMarkerAbsolutePath(getMarker());
	}

	static public IPath getAbsolutePath(IMarkerDelta markerDelta)
	{
		return PathUtils.getMarkerDeltaAbsolutePath(markerDelta);
	}

	/**
	 * Returns the path portion of a breakpoint as relation relative to the Flex project
	 */
	
	private static RelativePath getRelativePath(IMarker marker)
	{
		String pathString = marker.getAttribute("com.adobe.flexbuilder.debug.flash.lineBreakpoint.path", null); //$NON-NLS-1$
		return FlexLineBreakpoint.getRelativePath(marker.getResource(), pathString);
	}

	/**
	 * Returns the path portion of a breakpoint as relation relative to the Flex project
	 */
	public static RelativePath getRelativePath(IMarkerDelta markerDelta)
	{
		String pathString = markerDelta.getAttribute("com.adobe.flexbuilder.debug.flash.lineBreakpoint.path", null); //$NON-NLS-1$
		return FlexLineBreakpoint.getRelativePath(markerDelta.getResource(), pathString);
	}

	public static RelativePath getRelativePath(IResource resource, String pathString)
	{
		IPath path = null;
		RelativePath rp = new RelativePath();
		
		if (pathString != null)
		{
			// An explicit path is stored on the marker; only the file name is known
			path = Path.fromOSString(pathString);
			rp.asPackage = null;
			rp.filename = path.lastSegment();
		}
		else
		{
			// This is a normal Flex breakpoint
			rp.filename = resource.getName();
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
			if (project != null)
			{
				path = project.makeSourceRelativePath(resource);
				// A null or absolute source-relative path leaves asPackage null, so matching then
				// falls back to the file name alone.
				if (path != null && !path.isAbsolute())
				{
					rp.asPackage = path.removeLastSegments(1);
					assert path.lastSegment().equals(resource.getName());
				}
			}
		}
		
		return rp;
	}
	
	@Override
	protected String getTextWithoutStatus()
	{
		StringBuilder label= new StringBuilder();

		try
		{
			IPath path = getAbsolutePath();
			if (path != null)
			{
				String filename = path.lastSegment();
				if (filename != null)
				{
					label.append(filename);
				}
			}
			label.append(MessageFormat.format(Messages.getString("FlexLineBreakpoint.LineNumberPortionOfDisplayedTextForBreakpoints"), getLineNumber())); //$NON-NLS-1$
			// The hit count appears in the label only when it is positive, so zero means no hit
			// count.
			if (getHitCount() > 0)
				label.append(MessageFormat.format(Messages.getString("FlexLineBreakpoint.HitCountDisplayedTextForBreakpoints"), getHitCount())); //$NON-NLS-1$
			if (isConditionEnabled())
				label.append(Messages.getString("FlexLineBreakpoint.ConditionDisplayedTextForBreakpoints")); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			// On error the partial label built so far is still returned.
			GlobalLog.log("Error getting breakpoint text", e); //$NON-NLS-1$
		}

		return label.toString();
	}

	private SourceFile[] findSourceFiles(Session session, RelativePath relativePath, IPath absolutePath) throws NoResponseException
	{
		// The session is used under its thread-safe sync object so the SWF and source lists are
		// read consistently while the player may be loading more SWFs.
		synchronized (ThreadSafeSession.getSyncObject(session))
		{
			if (!session.isConnected())
			{
				// Not connected: there are no source files to match
				return new SourceFile[0];
			}
			List<SourceFile> relativeMatches = new ArrayList<SourceFile>();
			List<SourceFile> exactMatches = new ArrayList<SourceFile>();
			SwfInfo[] swfs = session.getSwfs();
			if (swfs != null)
			{
				for (SwfInfo swf : swfs)
				{
					if (swf != null)
					{
						// If getSourceList reports it is still in progress, that SWF adds no files
						// this time. A later instantiate call can pick them up.
						SourceFile[] files = (SourceFile[])null;
						try
						{
							files = swf.getSourceList(session);
						}
						catch (InProgressException e)
						{
							GlobalLog.log("Error getting list of source files", e); //$NON-NLS-1$
						}
						if (files != null)
						{
							for (SourceFile file : files)
							{
								IPath packageName = new Path(file.getPackageName());

								// Filename plus package as one unique key
								if (relativePath.asPackage == null || relativePath.asPackage.equals(packageName))
								{
									if (relativePath.filename.equals(file.getName()))
									{
										relativeMatches.add(file);
									}
								}
								
								// Absolute path as unique key
								if (absolutePath != null && PathUtils.arePathsEqual(absolutePath, new Path(file.getFullPath())))
								{
									exactMatches.add(file);
								}
							}
						}
					}
				}
			}
			
			// Prefer the exact over the relative match, since that is more stringent
			if (exactMatches.size() > 0)
			{
				return exactMatches.toArray(new SourceFile[exactMatches.size()]);
			}
			else
			{
				return relativeMatches.toArray(new SourceFile[relativeMatches.size()]);
			}
		}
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
			catch (DebugElementNoLongerExistsException e)
			{
				return;
			}
			
			// Otherwise, assume there is an existing session, and try instantiating
			RelativePath relativePath = getRelativePath();
			SourceFile[] files = (SourceFile[])null;
			if (relativePath != null)
			{
				files = findSourceFiles(session, relativePath, getAbsolutePath());
			}
			// A breakpoint with no matching files, or with no line stored on its marker (-1), is
			// reported as an unknown file and is not treated as having no code at that line.
			if (files != null && files.length > 0 && getLineNumber() != -1)
			{
				int lineNumber = getLineNumber();
				int maxLineDelta = this.getLinesScannedForSource();
				List<Location> locations = new ArrayList<Location>();
				
				// Keep any existing breakpoint locations that we are already tracking
				Location[] breakpointLocations = breakpointMap.getBreakpointLocations(this);
				locations.addAll(Arrays.asList(breakpointLocations));
				
				// Keep track of what files are instantiated. We are only interested
				// in one location for any given file
				Set<Integer> instantiatedFileIds = new HashSet<Integer>();
				for (Location loc : breakpointLocations)
				{
					SourceFile file = loc.getFile();
					if (file != null)
					{
						instantiatedFileIds.add(new Integer(file.getId()));
					}
				}
				
				// Try to set a breakpoint in every file where it may be instantiated 
				for (SourceFile file : files)
				{
					int fileId = file.getId();

					// Only try instantiating if we haven't yet
					// found a location for this file
					if (!instantiatedFileIds.contains(new Integer(fileId)))
					{
						// Usually the breakpoint will be on the originally specified
						// line. But sometimes it'll be on a later line.
						for (int lineDelta = 0; lineDelta <= maxLineDelta; ++lineDelta)
						{
							// Try each line from the stored line through up to
							// getLinesScannedForSource() lines below it, so a stored line of 20
							// with the default of 10 probes 20, 21 and so on up to 30. The first
							// line that yields a Location wins for this file.
							Location location = session.setBreakpoint(fileId, lineNumber + lineDelta);
							if (location != null)
							{
								locations.add(location);
								instantiatedFileIds.add(new Integer(fileId));
								
								// If we had to shift the breakpoint, try to update the marker,
								// so the human can see it
								if (lineDelta != 0)
								{
									IMarker m = getMarker();
									if (m != null)
									{
										// This rewrites the marker's stored line. A later
										// instantiate on another target starts from the shifted
										// line, not the one the user first clicked.
										m.setAttribute(IMarker.LINE_NUMBER, lineNumber + lineDelta);
									}
								}
								
								// And continue to next file
								break;
							}
						}
					}
				}
				if (locations.size() > 0)
				{
					breakpointMap.setBreakpointLocations(this, locations.toArray(new Location[locations.size()]));
				}
				else
				{
					breakpointMap.setBreakpointError(this, FlexBreakpointStatus.ERROR_NO_CODE_AT_SPECIFIED_LINE);
				}
			}
			else
			{
				breakpointMap.setBreakpointError(this, FlexBreakpointStatus.INFO_UNKNOWN_FILE);
			}
		}
	}

	public void uninstantiate(FlexDebugTarget debugTarget, FlexBreakpointMap breakpointMap)
			throws NoResponseException, NotConnectedException, CoreException
	{
		synchronized (debugTarget.getLock())
		{
			Session session = null;
			Location[] locations = breakpointMap.getBreakpointLocations(this);
			if (locations.length > 0)
			{
				for (Location location : locations)
				{
					boolean otherBreakpointsAtMyLocation = false;
					// If this location is also used by another line breakpoint, don't
					// remove it
					IBreakpoint[] bpsAtLocation = breakpointMap.findBreakpointMatches(new BreakEvent(location.getFile().getId(), location.getLine()));
					for (IBreakpoint bp : bpsAtLocation)
					{
						if (bp != this)
						{
							if (bp instanceof IFlexLineBreakpoint)
							{
								// Only count breakpoints that are successfully instantiated
								IFlexBreakpoint fbp = (IFlexBreakpoint)bp;
								if (fbp.getInstantiationStatusCount(FlexBreakpointStatus.OK) > 0)
								{
									otherBreakpointsAtMyLocation = true;
									break;
								}
							}
						}
					}
					if (!otherBreakpointsAtMyLocation)
					{
						try
						{
							session = debugTarget.getSession();
							if (session.clearBreakpoint(location) == null)
							{
								GlobalLog.log(MessageFormat.format("Could not remove breakpoint: {0}", getText()), (Throwable)null); //$NON-NLS-1$
							}
						}
						catch (DebugElementNoLongerExistsException e)
						{
						}
					}
				}
				// The recorded locations are dropped even when clearBreakpoint fails or the target
				// is gone, so the map never keeps locations for this breakpoint after this call.
				breakpointMap.clearBreakpointLocations(this);
			}
			if (breakpointMap.getBreakpointError(this) != null)
			{
				breakpointMap.clearBreakpointError(this);
			}
		}		
	}

	/**
	 * Returns the line number for this breakpoint
	 * 
	 * @return The line number for this breakpoint
	 */
	public int getLineNumber() throws CoreException
	{
		IMarker m = getMarker();
		if (m != null)
		{
			// Returns -1 when there is no marker or no line attribute. instantiate treats -1 as an
			// unknown file.
			return m.getAttribute(IMarker.LINE_NUMBER, -1);
		}
		return -1;
	}

	/**
	 * Returns the start char offset into the line, or -1
	 * 
	 * @return The character start offset into the line, or -1 if not set
	 */
	public int getCharStart() throws CoreException
	{
		IMarker m = getMarker();
		if (m != null)
		{
			return m.getAttribute(IMarker.CHAR_START, -1);
		}
		return -1;
	}

	/**
	 * Returns the end char offset into the line, or -1
	 * 
	 * @return The character end offset into the line, or -1 if not set
	 */
	public int getCharEnd() throws CoreException
	{
		IMarker m = getMarker();
		if (m != null)
		{
			return m.getAttribute(IMarker.CHAR_END, -1);
		}
		return -1;
	}

	/**
	 * How many lines to skip forwards while looking for instantiation.
	 */
	public int getLinesScannedForSource()
	{
		// This sets the forward probe window used by instantiate. Zero would probe only the exact
		// line.
		return 10;
	}

	/**
	 * Returns the condition expression for the line breakpoint
	 * 
	 * @return the condition, or an empty string if none is set
	 */
	public String getCondition() throws CoreException
	{
		return ensureMarker().getAttribute("com.adobe.flexbuilder.debug.flash.condition", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns whether the breakpoint suspends when the condition is true
	 * 
	 * @return <code>true</code> to suspend when the condition is true,
	 *         <code>false</code> to suspend when its value changes
	 */
	public boolean getSuspendWhen() throws CoreException
	{
		return ensureMarker().getAttribute("com.adobe.flexbuilder.debug.flash.suspend_when", true); //$NON-NLS-1$
	}


	/**
	 * Returns whether the condition for the line breakpoint is enabled
	 * 
	 * @return the condition enabled <code>true</code>
	 */
	public boolean isConditionEnabled() throws CoreException
	{
		return ensureMarker().getAttribute("com.adobe.flexbuilder.debug.flash.condition_enabled", false); //$NON-NLS-1$
	}

	
	public void setCondition(String condition) throws CoreException
	{
		// Set the new condition
		setAttributes(new String[] {"com.adobe.flexbuilder.debug.flash.condition"}, //$NON-NLS-1$
		              new Object[] {condition});
		try
		{
			// A condition that fails to parse leaves the cached expression null.
			// testConditionExpression then parses it again and reports the error at hit time.
			fParsedConditionValueExpression = parseConditionExpression(condition); 
		}
		catch (FlexBreakpointConditionEvaluationException e)
		{
			fParsedConditionValueExpression = null;
		}
	}
	
	public void setConditionEnabled(boolean conditionEnabled) throws CoreException
	{
		// Set whether the condition is enabled
		setAttributes(new String[] {"com.adobe.flexbuilder.debug.flash.condition_enabled"}, //$NON-NLS-1$
		              new Object[] {conditionEnabled});
		// Update the displayed message, which includes the condition enabled text
		updateMessageAttribute();
	}
	
	public void setSuspendWhen(boolean suspendWhen) throws CoreException
	{
		// Set when to suspend
		setAttributes(new String[] {"com.adobe.flexbuilder.debug.flash.suspend_when"}, //$NON-NLS-1$
		              new Object[] {suspendWhen});
	}
	
	@Override
	public boolean testCondition(FlexDebugTarget target) throws CoreException
	{
		try
		{
			if (!testConditionExpression(target))
				return false;
			// The hit count is tested only after the condition passes.
			return testHitCount(target);
		}
		catch (FlexBreakpointConditionEvaluationException e)
		{
			// Get all plug-ins that have extended this extension point
			IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.adobe.flexbuilder.debug.flexLineBreakpointListener"); //$NON-NLS-1$
			IConfigurationElement[] configurationElements = extensionPoint.getConfigurationElements();
			
			// For each extension, create a breakpoint listener object and notify it of the condition error
			for (IConfigurationElement el : configurationElements)
			{
				IFlexLineBreakpointListener listener = (IFlexLineBreakpointListener)el.createExecutableExtension("class"); //$NON-NLS-1$
				listener.notifyForConditionError(this,
				                                 Messages.getString("FlexLineBreakpoint.ConditionEvaluationError"), //$NON-NLS-1$
				                                 new Status(IStatus.ERROR, FlexDebugPlugin.getUniqueIdentifier(),
				                                            e.getLocalizedMessage()));
			}
			// If the condition couldn't be evaluated, suspend anyway
			return true;
		}
	}

	protected boolean testConditionExpression(FlexDebugTarget target) throws CoreException, FlexBreakpointConditionEvaluationException
	{
		if (this.isConditionEnabled())
		{
			if (fParsedConditionValueExpression == null)
				fParsedConditionValueExpression = parseConditionExpression(getCondition());
			
			IThread[] threads = target.getThreads();
			try
			{
				if (threads != null && threads.length > 0)
				{
					// Only the first thread's top frame is used as the evaluation context. No
					// threads, or a frame that is not a FlexStackFrame, counts as false.
					IStackFrame stackFrame = threads[0].getTopStackFrame();
					if (stackFrame != null && stackFrame instanceof FlexStackFrame)
					{
						FlexStackContext context = new FlexStackContext((FlexStackFrame) stackFrame);
						Object resultObject = fParsedConditionValueExpression.evaluate(context);
						// A null result counts as not met and is never stored as a last value.
						if (resultObject == null)
							return false;
						
						return checkResultValueForCondition(resultObject, target, context);
					}
				}
				return false;
			}
			catch(NumberFormatException e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
			catch (NoSuchVariableException e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
			catch (PlayerFaultException e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
			catch (PlayerDebugException e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
			catch (NullPointerException e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
			catch (Exception e)
			{
				throw new FlexBreakpointConditionEvaluationException(e);
			}
		}
		return true;
	}

	private boolean checkResultValueForCondition(Object resultObject, FlexDebugTarget target, FlexStackContext context) throws CoreException
	{
		// The raw result is wrapped so it can be compared with the player's value semantics.
		resultObject = new FlexValue(target, context.toValue(resultObject));
		if (getSuspendWhen())
			return ECMA.toBoolean(((FlexValue)resultObject).getFlashValue());
		// Otherwise suspend only when the value differs from the last one seen for this target
		if (!fParsedConditionLastValues.containsKey(target))
			fParsedConditionLastValues.put(target, resultObject);
		else
		{
			if (!ECMA.equals(null, ((FlexValue) resultObject).getFlashValue(), ((FlexValue) fParsedConditionLastValues.get(target)).getFlashValue()))
			{
				fParsedConditionLastValues.put(target, resultObject);
				return true;
			}
		}
		return false;
	}

	public ValueExp parseConditionExpression(String condition) throws FlexBreakpointConditionEvaluationException
	{
		ValueExp valueExpression = null;
		try
		{
			// A new parser is built for each call. An empty condition is passed to the parser as
			// is.
			ASTBuilder objASTBuilder = new ASTBuilder(false);
			valueExpression = objASTBuilder.parse(new StringReader(condition));
		}
		catch (IOException e)
		{
			GlobalLog.log("Error occurred while parsing the condition expression", e); //$NON-NLS-1$
			throw new FlexBreakpointConditionEvaluationException(e);
		}
		catch (ParseException e)
		{
			throw new FlexBreakpointConditionEvaluationException(e);
		}

		return valueExpression;
	}
}
