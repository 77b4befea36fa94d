package com.adobe.flexbuilder.debug.ui.breakpoints;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Static helper functions related to breakpoint support. All breakpoint support
 * classes could use this utility class.
 */
public class FlexBreakpointUtil
{
    /**
     * Compared case-insensitively, so "MXML" and "As" also match.
     */
    private static final String[] s_recognizedFileExtensions =
    {
        "mxml", "as"
    };
    
    /**
     * Returns the editor only if its input has a file system path with an mxml or as extension;
     * otherwise null.
     */
    public static IEditorPart getEditor(IWorkbenchPart workbenchPart)
    {
        IEditorPart editor = getEditorPart(workbenchPart);
        if (editor != null)
        {
            IPath path = getPath(editor);
            if (path != null && isRecognizedFileExtension(path.getFileExtension())) 
            {
                return editor;
            }
        }
        return null;
    }

    /**    
     * Utility function to retrieve IEditorPart from the given workbench part
     * We use this as a fast path to check whether workbench part is an editor
     * @param workbenchPart
     * @return an IEditorPart
     */
    public static IEditorPart getEditorPart(IWorkbenchPart workbenchPart)
    {
        if (workbenchPart instanceof IEditorPart)
        {
            return (IEditorPart)workbenchPart;
        }
        return null;
    }

    /**
     * Utility function to get IPath from an IEditorPart
     * @param editor
     * @return an IPath
     */
    public static IPath getPath(IEditorPart editor)
    {
        IPath path = null;
        IEditorInput editorInput = editor.getEditorInput();
        // Inputs that are not path based or no longer exist give null, which callers treat as
        // unsupported.
        if (editorInput instanceof IPathEditorInput && editorInput.exists())
        {
            path = ((IPathEditorInput)editorInput).getPath();
        }

        return path;
    }

    /**
     * Utility function to determine whether or not a file extension is one that
     * we're interested in
     * @param extensionWithoutDot
     * @return whether or not the passed in file extension is what can create breakpoints
     */
    public static boolean isRecognizedFileExtension(String extensionWithoutDot)
    {
        // A path with no extension gives null here and is not recognized.
        if (extensionWithoutDot != null)
        {
            for (int i = 0; i < s_recognizedFileExtensions.length; i++)
            {
                if (extensionWithoutDot.equalsIgnoreCase(s_recognizedFileExtensions[i]))
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
