package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Shared editor-to-breakpoint logic for the Flex toggle and run-to-line targets.
 */
public abstract class AbstractFlexBreakpointAdapter
{
    protected static class BreakpointInfo
    {
        public IFile workspaceFile;
        public IPath path;
        public int lineNumber;
    }

    /**
     * Returns null when the part is not a recognized Flex editor, the selection is not text, or
     * the editor input has no file system path.
     */
    protected BreakpointInfo getBreakpointInfo(IWorkbenchPart part, ISelection selection)
    {
        IEditorPart editor = FlexBreakpointUtil.getEditor(part);
        if (editor == null || !(selection instanceof ITextSelection))
        {
            return null;
        }
        BreakpointInfo retval = new BreakpointInfo();
        
        // If it happens to be in the workspace, then
        // put the breakpoint on the workspace file.
        retval.workspaceFile = editor.getEditorInput().getAdapter(IFile.class);
        
        // The path is always required, even when a workspace file exists, because it is the
        // fallback location for the breakpoint.
        retval.path = FlexBreakpointUtil.getPath(editor);
        if (retval.path == null)
        {
            return null;
        }

        ITextSelection textSelection = (ITextSelection)selection;

        // NOTE: The text selection object reports 0-based line offsets, but
        // breakpoints use 1-based line numbers. We
        // convert the offset to a line number here.
        retval.lineNumber = textSelection.getStartLine() + 1;
        
        return retval;
    }
    
    /**
     * Prefers the workspace file so the breakpoint is a resource marker; files outside the
     * workspace get a path-based breakpoint.
     */
    protected FlexLineBreakpoint createLineBreakpoint(BreakpointInfo bpInfo, Map<String, Object> attributes) throws DebugException
    {
        if (bpInfo.workspaceFile != null)
        {
            return new FlexLineBreakpoint(bpInfo.workspaceFile, bpInfo.lineNumber, attributes);
        }
        else
        {
            return new FlexLineBreakpoint(bpInfo.path, bpInfo.lineNumber, attributes);
        }
    }
}
