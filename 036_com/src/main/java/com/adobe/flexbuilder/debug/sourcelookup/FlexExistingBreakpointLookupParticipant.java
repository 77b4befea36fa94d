/*
 * Finds source for a FlexStackFrame by matching its file path against breakpoints that are already
 * set. When the frame's full path exists on disk, it walks the breakpoints registered under this
 * debug model's identifier. It takes each breakpoint's location from its marker's resource, or
 * else from the line breakpoint's own absolute path, and compares it with the frame's path. For
 * each match it returns the workspace IFile if there is one, or otherwise a LocalFileStorage for
 * the path. The director passed to init decides whether to stop at the first match.
 */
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
 * A source lookup participant that locates an existing breakpoint for source lookup
 */
public class FlexExistingBreakpointLookupParticipant implements ISourceLookupParticipant
{
    /**
     * Shared result for anything that is not a stack frame, a frame with no path, or a path not on
     * disk; a zero-length array reports that this participant found nothing.
     */
    private static final Object[] EMPTY_COLLECTION = new Object[0];
    /**
     * Set by init and cleared by dispose; its isFindDuplicates setting is read whenever a
     * breakpoint matches, so init must come before lookups.
     */
    private ISourceLookupDirector m_director;
    
    public void init(ISourceLookupDirector director)
    {
        m_director = director;
    }

    public Object[] findSourceElements(Object object) throws CoreException
    {   
        if (object instanceof FlexStackFrame)
        {
            FlexStackFrame flexStackFrame = (FlexStackFrame)object;
            IPath fullPath = flexStackFrame.getFullPath();

            if (fullPath != null)
            {         
                File osFile = fullPath.toFile();
                // Only paths that exist on disk are matched, so a frame whose file was deleted
                // gets no result even if a breakpoint still records that path.
                if (osFile.exists())
                {
                    IBreakpointManager breakpointMgr = DebugPlugin.getDefault().getBreakpointManager();
                    
                    IBreakpoint[] breakpoints = breakpointMgr.getBreakpoints("com.adobe.flexbuilder.debug"); //$NON-NLS-1$
                    List<Object> retval = new ArrayList<Object>();
                    for (IBreakpoint bp : breakpoints)
                    {
                        IPath breakpointPath = null;
                        IFile breakpointFile = null;
                        IMarker marker = bp.getMarker();
                        if (marker != null)
                        {
                            IResource resource = marker.getResource();
                            if (resource != null)
                            {
                                // Prefer the marker resource's file system location; when the
                                // resource is an IFile, it is also kept so the workspace file can
                                // be returned.
                                breakpointPath = resource.getLocation();
                                if (resource instanceof IFile)
                                {
                                    breakpointFile = (IFile)resource;
                                }
                            }
                        }

                        // Fallback for breakpoints whose marker gave no location, as long as they
                        // are Flex line breakpoints that record an absolute path.
                        if (breakpointPath == null)
                        {
                            if (bp instanceof IFlexLineBreakpoint)
                            {
                                breakpointPath = ((IFlexLineBreakpoint)bp).getAbsolutePath();
                            }
                        }
                        
                        if (breakpointPath != null && PathUtils.arePathsEqual(fullPath, breakpointPath))
                        {
                            if (breakpointFile != null)
                            {
                                retval.add(breakpointFile);
                            }
                            else
                            {
                                // A match with no workspace file behind it is wrapped as external
                                // storage built from the OS form of the breakpoint's path.
                                retval.add(new LocalFileStorage(new File(breakpointPath.toOSString())));
                            }
                            // With duplicates off, the first matching breakpoint in the manager's
                            // order wins. Otherwise every match is added, and the same IFile can
                            // appear once per breakpoint set on it.
                            if (!m_director.isFindDuplicates())
                                break;
                        }
                    }
                    // Empty when no breakpoint matched, which leaves the lookup to the director's
                    // other participants.
                    return retval.toArray();
                }
            }
        }

        return EMPTY_COLLECTION;
    }

    public String getSourceName(Object object) throws CoreException
    {
        assert(false);
        return null;
    }

    public void dispose()
    {        
        m_director = null;
    }

	@Override
	public void sourceContainersChanged(ISourceLookupDirector director) {
	}

}
