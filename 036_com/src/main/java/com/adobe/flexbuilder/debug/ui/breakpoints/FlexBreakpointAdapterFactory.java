package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.IRunToLineTarget;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * To support right click set breakpoint on a line and run to line,
 * we need return the right IBreakpointTarget. And we need let Flex Debug have
 * IToggleBreakpointsTarget for IFlexVariable to support ToggleWatchpointAction,
 */
public class FlexBreakpointAdapterFactory implements IAdapterFactory
{
    /**
     * Must list every type doAdapter can return, or the platform will not ask this factory for it.
     */
    private static final Class<?>[] fAdapterList = new Class[]
            {
                    IToggleBreakpointsTarget.class,
                    IRunToLineTarget.class,
                    IWorkbenchAdapter.class,
            };

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, Class adapterType)
    {
        return doGetAdapter(adaptableObject, adapterType);
    }

    private Object doGetAdapter(Object adaptableObject, Class<?> adapterType)
    {
        // Editors only get adapters when they show a recognized Flex file; other editors of the
        // same file get none.
        if (adaptableObject instanceof IEditorPart)
        {
            IEditorPart editor = (IEditorPart)adaptableObject;
    
            // Only supports MXML and AS editors.  It is possible for MXML and AS files to be edited
            // by other tools such as raw text editor, etc.., a condition for which we don't provide adapter
            // info.
            if (FlexBreakpointUtil.getEditor(editor) != null)
            {
                if (adapterType == IRunToLineTarget.class)
                {
                    return new FlexRunToLineTarget();
                }
                else if (adapterType == IToggleBreakpointsTarget.class)
                {
                    return new FlexToggleBreakpointsTarget();
                }
            }
        }
        else
        {
            // Variables support toggling watchpoints only; breakpoints supply labels only. Any
            // other pairing returns null.
            if (adaptableObject instanceof IFlexVariable && adapterType == IToggleBreakpointsTarget.class)
            {
                return new FlexToggleBreakpointsTarget();
            }
            if (adaptableObject instanceof IFlexBreakpoint && adapterType == IWorkbenchAdapter.class)
            {
                return new FlexBreakpointToWorkbenchAdapter((IFlexBreakpoint)adaptableObject);
            }
        }

        return null;
    }

    /**
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class<?>[] getAdapterList()
    {
        return fAdapterList;
    }
}
