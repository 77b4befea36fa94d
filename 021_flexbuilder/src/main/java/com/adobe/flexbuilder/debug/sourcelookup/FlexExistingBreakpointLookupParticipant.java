package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.breakpoints.IFlexLineBreakpoint;
import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;

/**
 * This participant handles the case where there is already a breakpoint
 * at the location.  We want to tell the system to open that location for the
 * breakpoint in that case.
 */
public class FlexExistingBreakpointLookupParticipant implements ISourceLookupParticipant {

	private static final Object[] EMPTY_COLLECTION = new Object[0];

	/**
	 * Needed in findSourceElements for isFindDuplicates, so lookups after dispose cannot use this
	 * participant.
	 */
	private ISourceLookupDirector m_director;
	public void init(ISourceLookupDirector director) {
		m_director = director;
	}

	/**
	 * Returns the resources of breakpoints set at the frame's file, preferring the marker's IFile
	 * over a plain disk file; only frames whose path exists on disk are considered.
	 */
	public Object[] findSourceElements(Object object) throws CoreException {
		if (object instanceof FlexStackFrame) {
			FlexStackFrame flexStackFrame = (FlexStackFrame)object;
			IPath fullPath = flexStackFrame.getFullPath();
			if (fullPath != null) {
				File osFile = fullPath.toFile();
				if (osFile.exists()) {
					IBreakpointManager breakpointMgr = DebugPlugin.getDefault().getBreakpointManager();
					// Only breakpoints registered under this model identifier are compared.
					IBreakpoint[] breakpoints = breakpointMgr.getBreakpoints("com.adobe.flexbuilder.debug"); //$NON-NLS-1$
					List retval = new ArrayList();
					for (int i = 0; i < breakpoints.length; i++) {
						IBreakpoint bp = breakpoints[i];
						// Try to get the path from the marker.  That's how normal breakpoints
						// are set up.  If it is not set, it might be a class-defined breakpoint.
						// IFlexLineBreakpoint supports absolute paths as well.
						IPath breakpointPath = null;
						IFile breakpointFile = null;
						IMarker marker = bp.getMarker();
						if (marker != null) {
							IResource resource = marker.getResource();
							if (resource != null) {
								breakpointPath = resource.getLocation();
								if (resource instanceof IFile) {
									breakpointFile = (IFile)resource;
								}
							}
						}
						if (breakpointPath == null && bp instanceof IFlexLineBreakpoint) {
							breakpointPath = ((IFlexLineBreakpoint)bp).getAbsolutePath();
						}
						// Any other breakpoint path is skipped, including one that cannot be
						// resolved to a path.
						if (breakpointPath != null && PathUtils.arePathsEqual(fullPath, breakpointPath)) {
							if (breakpointFile != null) {
								retval.add(breakpointFile);
							} else {
								// A breakpoint with only an absolute path has no workspace file,
								// so the disk file is wrapped for the editor.
								retval.add(new LocalFileStorage(new File(breakpointPath.toOSString())));
							}
							// One match is enough unless duplicates are wanted.
							if (!m_director.isFindDuplicates()) {
								break;
							}
						}
					}
					return retval.toArray();
				}
			}
		}
		return EMPTY_COLLECTION;
	}

	public String getSourceName(Object object) throws CoreException {
		assert(false); // should never be called
		return null;
	}

	public void dispose() {
		m_director = null;
	}

	public void sourceContainersChanged(ISourceLookupDirector director) {
	}

}
