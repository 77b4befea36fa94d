package com.adobe.flexbuilder.debug.breakpoints;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.djapi.wrappers.ThreadSafeSession;
import com.adobe.flexbuilder.debug.model.DebugElementNoLongerExistsException;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClasspathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

import flash.tools.debugger.InProgressException;
import flash.tools.debugger.Location;
import flash.tools.debugger.NoResponseException;
import flash.tools.debugger.NotConnectedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.SourceFile;
import flash.tools.debugger.SwfInfo;
import flash.tools.debugger.events.BreakEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * ActionScript line breakpoint. Source path is either relative to plugin-level
 * classpath or absolute.
 */
public class FlexLineBreakpoint extends FlexBreakpoint implements
        IFlexLineBreakpoint {

    /**
     * Pair of path and filename. Path optionally includes an Actionscript
     * package. If present, path contains at least one segment.
     */
    public static class RelativePath {

        /**
         * Empty form used by getRelativePath, which fills the fields afterwards; both stay null
         * until set.
         */
        public RelativePath() {
        }

        public RelativePath(IPath asPackage, String filename) {
            this.asPackage = asPackage;
            this.filename = filename;
        }

        /**
         * Actionscript package or null. If present, contains segments.
         */
        public IPath asPackage;
        public String filename;
    }

    /**
     * Default constructor is required for the breakpoint manager to re-create
     * persisted breakpoints. After instantiating a breakpoint, the
     * <code>setMarker(...)</code> method is called to restore
     * this breakpoint's attributes.
     */
    public FlexLineBreakpoint() {
    }

    /**
     * Common constructor. All marker setup runs inside one workspace runnable under the resource's
     * marker rule, so listeners see the marker only once it is fully set up.
     */
    private FlexLineBreakpoint(final IResource resource, final IPath path,
            final int lineNumber) throws DebugException {
        IWorkspaceRunnable wr = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                IMarker marker = resource
                        .createMarker(FLASH_LINE_BREAKPOINT_MARKER_TYPE);
                // The marker must be attached before setEnabled, which writes to it.
                setMarker(marker);
                setEnabled(true);
                marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
                marker.setAttribute(IBreakpoint.ID, "com.adobe.flexbuilder.debug"); //$NON-NLS-1$
                // Null for file-based breakpoints; only path-based breakpoints store an absolute
                // path on the marker.
                if (path != null) {
                    // Store the absolute path.
                    PathUtils.setMarkerAbsolutePath(marker, path);
                }
                // Initialize the persisted message attribute.
                updateMessageAttribute();
            }
        };
        // Runs the setup under the marker rule for the resource, so the marker writes happen as
        // one workspace operation.
        run(getMarkerRule(resource), wr);
    }

    /**
     * Create a breakpoint on a line in an Actionscript file.
     * 
     * @param file Actionscript file that exists on this machine
     * @param lineNumber line number
     */
    public FlexLineBreakpoint(IFile file, final int lineNumber)
            throws DebugException {
        // Call common constructor.
        this(file, null, lineNumber);
    }
    
    /**
     * Create a breakpoint on a line in a source file.
     * 
     * @param path - path to a file. The breakpoint will attach to any
     *  file with this path. Normally the path is absolute.
     * @param lineNumber 
     */
    public FlexLineBreakpoint(IPath path, final int lineNumber) throws DebugException {
        // Call common constructor.
        this(PathUtils.getDummyResourceForAbsolutePath(), path, lineNumber);
    }
    
    /**
     * Override of IBreakpoint.setMarker.
     * 
     * @param marker
     *            the marker to associate with this breakpoint
     * @throws CoreException
     *             if this method fails
     */
    public void setMarker(final IMarker marker) throws CoreException {		
        super.setMarker(marker);
        // Runs after super.setMarker so the reset applies to the marker just attached, including
        // one restored from persistence.
        resetTransientMarkerAttributes();
    }

    /**
     * Attributes that are nonsensical after persisting or moving a breakpoint.
     * 
     * @throws CoreException
     */
    private void resetTransientMarkerAttributes() throws CoreException {
        IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
            public void run(IProgressMonitor monitor) throws CoreException {
                // Setting an attribute to null removes it, so status counts from a previous
                // session never carry over.
                ensureMarker().setAttribute(INSTANTIATION_OK_COUNT, null);
                ensureMarker().setAttribute(INSTANTIATION_INFO_COUNT, null);
                ensureMarker().setAttribute(INSTANTIATION_WARNING_COUNT, null);
                ensureMarker().setAttribute(INSTANTIATION_ERROR_COUNT, null);
            }
        };
        // A null rule is used here because setMarker can already be running inside another
        // workspace operation, such as the constructor's runnable.
        run(null, runnable);
    }

    /**
     * Return a message for this breakpoint to be displayed via
     * <code>getMessage()</code> or <code>getAdapter(IMessage)</code>.
     * Called when updating the persisted message attribute.
     * 
     * @see #updateMessageAttribute()
     */
    protected String getMessage() {
        return MessageFormat
                .format(
                    Messages
                            .getString("FlexLineBreakpoint.TextDisplayedWhenHoveringOverBreakpointInLeftMarginOfEditor"), new Object[] { getText() }); //$NON-NLS-1$
    }

    public RelativePath getRelativePath() {
        return getRelativePath(getMarker());
    }
    
    public IPath getAbsolutePath() {
        return PathUtils.getMarkerAbsolutePath(getMarker());
    }
    
    public static IPath getAbsolutePath(IMarkerDelta markerDelta) {
        return PathUtils.getMarkerDeltaAbsolutePath(markerDelta);
    }

    // Generate the source-file path according to the marker's persistent
    // properties.
    private static RelativePath getRelativePath(IMarker marker) {
        // An explicit path attribute overrides the resource, which for path-based breakpoints is
        // only a placeholder.
        String pathString = (String) marker.getAttribute("com.adobe.flexbuilder.debug.flash.lineBreakpoint.path", null); //$NON-NLS-1$
        return getRelativePath(marker.getResource(), pathString);
    }

    public static RelativePath getRelativePath(IMarkerDelta markerDelta) {
        String pathString = (String) markerDelta.getAttribute("com.adobe.flexbuilder.debug.flash.lineBreakpoint.path", null); //$NON-NLS-1$
        return getRelativePath(markerDelta.getResource(), pathString);
    }

    public static RelativePath getRelativePath(IResource resource,
            String pathString) {
        IPath path = null;
        RelativePath rp = new RelativePath();

        // If a pathString is present, always prefer that pathString.
        //
        // asPackage may be null. If present, contains segments.
        if (pathString != null) {
            // Only the last segment is kept and the package stays null, so any session file with
            // the same name can match.
            path = Path.fromOSString(pathString);
            // Match on the file name alone.
            rp.asPackage = null;
            rp.filename = path.lastSegment();
        } else {
            rp.filename = resource.getName();

            // Look up the package.
            IActionScriptProject project = FlexProjectManager
                    .getActionScriptOrFlexProject(resource);
            if (project != null) {
                // If the resource is exported through a classpath link, compute the
                // package from the link-relative path.
                IPath projectRelativePath = resource.getProjectRelativePath();
                // A package needs at least a top folder plus the file itself; a file directly in
                // the project root cannot sit under a link.
                if (projectRelativePath.segmentCount() >= 2) {
                    IClasspathLinkUpdater classpathLinkUpdater = FlexProjectCore.
                    	getDefault().getClasspathLinkUpdater();
                    if (classpathLinkUpdater != null) {
                    	IProject iproject = project.getProject();
                    	if (iproject != null) {
                    		IFolder topFolder = 
                    			iproject.getFolder(projectRelativePath.segment(0));
                    		if (topFolder != null
                    		  && classpathLinkUpdater.isClasspathLink(topFolder)) {
                    			// Drops the link folder and the file name; for example,
                    			// lnk/a/b/C.as gives package a/b.
                    			rp.asPackage = projectRelativePath.
                    				removeFirstSegments(1).removeLastSegments(1);
                    		}
                    	}                    	
                    }
                }
                
                // Otherwise, compute the package from the project's
                // source-relative path.
                if (rp.asPackage == null) {
	                // Used only when no classpath link supplied a package; an absolute or null
	                // result leaves the package null, so matching is on the file name alone.
	                path = project.getSourceRelativePath(resource);
	                if (path != null && !path.isAbsolute()) {
	                    rp.asPackage = path.removeLastSegments(1);
	                    assert path.lastSegment().equals(resource.getName()); // filename
	                }
                }
            }
        }
        // The package can be null; the file name is null only if the path string has no segments.
        return rp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint#getText()
     */
    public String getText() {
        // Label the breakpoint in the Breakpoint View or Breakpoint DropDown.

        // Label = file name + line number + first status message, if any.
        StringBuffer label = new StringBuffer();
        try {

            // Null for file-based breakpoints, whose label then starts with the line portion
            // alone.
            IPath path = getAbsolutePath();
            if (path != null) {
                String filename = path.lastSegment();
                if (filename != null) {
                    label.append(filename);
                }
            }
            
            label.append(MessageFormat
                .format(
                    Messages
                            .getString("FlexLineBreakpoint.LineNumberPortionOfDisplayedTextForBreakpoints"), new Object[] { new Integer(getLineNumber()) })); //$NON-NLS-1$

            // Append instantiation status messages.
            String[] statusMessages = getStatusMessages();
            // Only the first status message is shown, to keep the label short.
            if (statusMessages.length > 0) {
                label.append(new StringBuffer(" - ") //$NON-NLS-1$
                        .append(statusMessages[0]).toString());
            }

        } catch (CoreException e) {
            // Logged and swallowed, so callers still get whatever label was built before the
            // failure.
            FlexDebugPlugin.log(e);
        }
        return label.toString();
    }

    /**
     * Return all source files in the session matching this breakpoint.
     * 
     * @param session Flash session 
     * @param relativePath package and file name to match
     * @param absolutePath absolute path to match, or null
     * @return exact matches on the absolute path if any, otherwise matches on
     *         the relative path
     */
    private SourceFile[] findSourceFiles(Session session,
            RelativePath relativePath, IPath absolutePath) throws NoResponseException {
    	
        // Holds the session's sync object so the SWF and source lists are not changed while they
        // are walked.
        synchronized (ThreadSafeSession.getSyncObject(session)) {
            // A disconnected session gives an empty result, which instantiate treats as an unknown
            // file.
            if (!session.isConnected())
                return new SourceFile[0];

            List relativeMatches = new ArrayList();
            List exactMatches = new ArrayList();
            SwfInfo[] swfs = session.getSwfs();
            if (swfs != null) {
                for (int iswf = 0; iswf < swfs.length; iswf++) {
                    SourceFile[] files = null;
                    try {
                        // A SWF whose source list is still loading is logged and skipped, so its
                        // files may match on a later attempt.
                        files = swfs[iswf].getSourceList(session);
                    } catch (InProgressException e) {
                        FlexDebugPlugin.log(e);
                    }
                    if (files != null) {
                        for (int ifile = 0; ifile < files.length; ifile++) {
                            SourceFile file = files[ifile];
                            IPath packageName = new Path(file.getPackageName());

                            // Match the 'filename' and, if present, the
                            // non-zero-length
                            // 'asPackage' segments.
                            if ((relativePath.asPackage == null || relativePath.asPackage
                                    .equals(packageName))
                                    && (relativePath.filename.equals(file.getName()))) {
                                relativeMatches.add(file);
                            }
                         
                            // Match the absolute path if it is available.
                            if (absolutePath != null && PathUtils.arePathsEqual(absolutePath, new Path(file.getFullPath()))) {
                                // A file can match both ways; exact matches win below, so a known
                                // absolute path narrows the result to that file.
                                exactMatches.add(file);
                            }
                        }
                    }
                }
            }
         
            if (exactMatches.size() > 0) {
                return (SourceFile[]) exactMatches.toArray(new SourceFile[exactMatches
                    .size()]);
            }
            // Empty when nothing matched; never null.
            return (SourceFile[]) relativeMatches.toArray(new SourceFile[relativeMatches
                    .size()]);
         
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint#instantiate(com.adobe.flexbuilder.debug.model.FlexDebugTarget,
     *      com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointMap)
     */
    public void instantiate(FlexDebugTarget debugTarget,
            FlexBreakpointMap breakpointMap) throws NoResponseException,
            NotConnectedException, CoreException {

        // Holds the target lock so the session and breakpoint map stay consistent during
        // instantiation.
        synchronized (debugTarget.getLock()) {
            Session session = null;
            try {
                session = debugTarget
                        .getSession();
            } catch (DebugElementNoLongerExistsException e) {
                // A target that no longer exists is a quiet no-op; no status is recorded.
                return;
            }

            // Create a line breakpoint at every instance of the breakpoint's
            // source file in the runtime.
            RelativePath relativePath = getRelativePath();
            SourceFile[] files = null;
            if (relativePath != null) {
                files = findSourceFiles(session, relativePath, getAbsolutePath());
            }
            // A marker with no line number (-1) is treated like an unknown file and gets the info
            // status.
            if (files != null && files.length > 0 && getLineNumber() != -1) {

                // Set breakpoints on successive lines in each of the found
                // files, where
                // necessary.

                int lineNumber = getLineNumber();

                // Look for code on the specified line and on up to this many
                // subsequent lines.
                int maxLineDelta = getLinesScannedForSource();

                List locations = new ArrayList();
                // Include prior locations in the new set of locations in order
                // to maintain any previously-persisted location map.
                Location[] breakpointLocations = breakpointMap
                        .getBreakpointLocations(this);
                // Earlier locations are kept, so the map is rewritten with old and new locations
                // together.
                locations.addAll(Arrays.asList(breakpointLocations));

                Set instantiatedFileIds = new HashSet();

                // Querying logic does not include an exhaustive check for the
                // existence of code on this breakpoint's specified line since
                // Session.setBreakpoint will return null and thereby trigger
                // the status mechanism.

                // The set of instantiated files is determined by the presence
                // of the file in the set of breakpoint locations.
                for (int iloc = 0; iloc < breakpointLocations.length; iloc++) {
                    SourceFile file = breakpointLocations[iloc].getFile();
                    // Files that already have a location are skipped below, so instantiate can run
                    // again without setting duplicate session breakpoints.
                    if (file != null)
                        instantiatedFileIds.add(new Integer(file.getId()));
                }

                // For every source file, try to instantiate the breakpoint (if
                // necessary).
                for (int ifile = 0; ifile < files.length; ifile++) {
                    // For each file, lines from the breakpoint line down to 10 further lines
                    // (getLinesScannedForSource) are tried; for example, line 40 tries 40 through
                    // 50 and stops at the first line with code.
                    int fileId = files[ifile].getId();
                    // If location info already exists for this file, don't
                    // query for the session.
                    if (!instantiatedFileIds.contains(new Integer(fileId))) {
                        // Try to find an acceptable location by trying
                        // successive line breakpoints on offset from this
                        // breakpoint.
                        for (int lineDelta = 0; lineDelta <= maxLineDelta; lineDelta++) {

                            // Try to set a breakpoint.
                            Location location = session.setBreakpoint(fileId,
                                lineNumber + lineDelta);
                            // Null means no code on that line, so the next line is tried.
                            if (location != null) {
                                locations.add(location);
                                // Recorded in the set so a second source entry with the same id is
                                // not instantiated twice.
                                instantiatedFileIds.add(new Integer(fileId));
                                // If the new line number was substituted,
                                // update the attribute so the user sees the
                                // corrected line number.
                                if (lineDelta != 0) {
                                    // The marker moves to the line that was actually used, so the
                                    // editor shows where execution will stop.
                                    IMarker m = getMarker();
                                    if (m != null)
                                        m.setAttribute(IMarker.LINE_NUMBER,
                                            lineNumber + lineDelta);
                                }
                                /*
                                 * Go to the next file.
                                 */
                                break;
                            }
                        }
                    }
                }

                // One or more breakpoints were instantiated successfully.
                if (locations.size() > 0) {
                    // Reached with prior locations even when no new file took a breakpoint.
                    breakpointMap.setBreakpointLocations(this,
                        (Location[]) locations.toArray(new Location[locations
                            .size()]));
                }
                // No breakpoints were instantiated.
                else {
                    // Files matched but no scanned line had code in any of them.
                    breakpointMap
                            .setBreakpointError(
                                this,
                                FlexBreakpointStatus.ERROR_NO_CODE_AT_SPECIFIED_LINE);
                }

            }
            // Cannot instantiate any breakpoints right now, because no suitable
            // file exists.
            else {
                // Either no matching file is loaded yet or there is no line number; this is
                // informational, and instantiate can run again when more SWFs load.
                breakpointMap.setBreakpointError(this,
                    FlexBreakpointStatus.INFO_UNKNOWN_FILE);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint#uninstantiate(com.adobe.flexbuilder.debug.model.FlexDebugTarget,
     *      com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointMap)
     */
    public void uninstantiate(FlexDebugTarget debugTarget,
            FlexBreakpointMap breakpointMap) throws NoResponseException,
            NotConnectedException, CoreException {

        // Same lock as instantiate, so the two never interleave on one target.
        synchronized (debugTarget.getLock()) {
            Session session = null;

            // Locations include the 0 or more locations at which this
            // breakpoint may have been instantiated.
            Location[] locations = breakpointMap.getBreakpointLocations(this);

            // Clear every instance of this breakpoint in the runtime.
            if (locations.length > 0) {
                for (int iloc = 0; iloc < locations.length; iloc++) {
                    Location location = locations[iloc];

                    // Is another active breakpoint set on the same line?
                    boolean otherBreakpointsAtMyLocation = false;
                    // The session holds one breakpoint per location; clearing it while another
                    // enabled breakpoint relies on it would disable that one too.
                    IBreakpoint[] bpsAtLocation = breakpointMap
                            .findBreakpointMatches(new BreakEvent(location
                                    .getFile().getId(), location.getLine()));
                    for (int i = 0; i < bpsAtLocation.length; i++) {
                        IBreakpoint bp = bpsAtLocation[i];
                        if (bp != this && bp instanceof IFlexBreakpoint) {
                            IFlexBreakpoint fbp = (IFlexBreakpoint) bp;
                            // Only breakpoints that instantiated with OK status count as using the
                            // location.
                            if (fbp.getInstantiationStatusCount(FlexBreakpointStatus.OK) > 0) {
                                otherBreakpointsAtMyLocation = true;
                                break;
                            }
                        }
                    }

                    // Remove a breakpoint from the session only if there are no other 
                    // breakpoints at the location.
                    if (!otherBreakpointsAtMyLocation) {
                        try {
                            // The session is fetched only when a clear is needed; if the target is
                            // gone, the clear is skipped silently.
                            session = debugTarget.getSession();
                            // Returns null if the breakpoint was not set in the
                            // Session.
                            Location l2 = session.clearBreakpoint(location);
                            if (l2 == null) {
                                FlexDebugPlugin
                                        .log(MessageFormat
                                            .format(
                                                Messages
                                                        .getString("FlexLineBreakpoint.followedByTextOfBreakpoint"), //$NON-NLS-1$
                                                new Object[] { getText() }));
                            }
                        } catch (DebugElementNoLongerExistsException e) {
						}
                    }
                }
                // The map is cleared even when some session clears failed or were skipped.
                breakpointMap.clearBreakpointLocations(this);
            }
            // Any earlier error or info status is removed, so the next instantiate starts fresh.
            if (breakpointMap.getBreakpointError(this) != null)
                breakpointMap.clearBreakpointError(this);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.ILineBreakpoint#getLineNumber()
     */
    public int getLineNumber() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            // -1 stands for no marker or no line attribute; instantiate checks for it.
            return m.getAttribute(IMarker.LINE_NUMBER, -1);
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.ILineBreakpoint#getCharStart()
     */
    public int getCharStart() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            return m.getAttribute(IMarker.CHAR_START, -1);
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.debug.core.model.ILineBreakpoint#getCharEnd()
     */
    public int getCharEnd() throws CoreException {
        IMarker m = getMarker();
        if (m != null) {
            return m.getAttribute(IMarker.CHAR_END, -1);
        }
        return -1;
    }

    /**
     * Number of lines after the breakpoint line that instantiate tries, making 11 attempts in all
     * per file.
     */
    public int getLinesScannedForSource() {
        return 10;
    }
}
