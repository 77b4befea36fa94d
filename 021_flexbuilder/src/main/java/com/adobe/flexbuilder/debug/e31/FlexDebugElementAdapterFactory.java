/*
 * Adapter factory that returns one shared DeferredFlexVariable as the workbench adapter for Flex
 * debug variables. Both methods load three adapter interface classes by name and cache them in
 * static fields on first use, throwing NoClassDefFoundError if a name cannot be loaded. getAdapter
 * returns the object itself when it already implements the requested type; otherwise it returns
 * the shared adapter only for one of the three types and only for an IFlexVariable. getAdapterList
 * reports the same three classes.
 */
package com.adobe.flexbuilder.debug.e31;

import com.adobe.flexbuilder.debug.model.IFlexVariable;
import com.adobe.flexbuilder.debug.ui.variables.DeferredFlexVariable;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

public class FlexDebugElementAdapterFactory implements
        IAdapterFactory
{
    /**
     * One instance serves every Flex variable and all three adapter types.
     */
    private static IDeferredWorkbenchAdapter s_variableAdapter = 
        new DeferredFlexVariable();

    /**
     * These three fields are null until first lookup, then filled by whichever method runs first
     * and reused by both.
     */
    static Class workbenchAdapterClass;

    static Class workbenchAdapter2Class;

    static Class deferredWorkbenchAdapterClass;

    public Object getAdapter(Object adaptableObject,
            Class adapterType)
    {
        // This check runs before the type match, so an object that already implements the
        // requested type is returned itself, even for types outside the three.
        if (adapterType.isInstance(adaptableObject))
        {
            return adaptableObject;
        }

        Class c = workbenchAdapterClass;
        if (c == null)
        {
            try
            {
                workbenchAdapterClass = c = Class
                    .forName("org.eclipse.ui.model.IWorkbenchAdapter");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e
                    .getMessage());
            }
        }
        // The requested type is compared with each class in turn, and a later class is loaded only
        // if the earlier one did not match; for example, a request for IDeferredWorkbenchAdapter
        // loads all three and matches the third.
        if (!adapterType.equals(c))
        {
            c = workbenchAdapter2Class;
            if (c == null)
            {
                try
                {
                    workbenchAdapter2Class = c = Class
                        .forName("org.eclipse.ui.model.IWorkbenchAdapter2");
                }
                catch (ClassNotFoundException e)
                {
                    throw new NoClassDefFoundError(e
                        .getMessage());
                }
            }
            if (!adapterType.equals(c))
            {
                c = deferredWorkbenchAdapterClass;
                if (c == null)
                {
                    try
                    {
                        deferredWorkbenchAdapterClass = c = Class
                            .forName("org.eclipse.ui.progress.IDeferredWorkbenchAdapter");
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new NoClassDefFoundError(e
                            .getMessage());
                    }
                }
                if (!adapterType.equals(c))
                {
                    // No match against the three types means this factory has no adapter for the
                    // request.
                    return null;
                }
            }
        }
        // A matching type on an object that is not a Flex variable still yields null.
        if (adaptableObject instanceof IFlexVariable)
        {
            return s_variableAdapter;
        }
        return null;
    }

    public Class[] getAdapterList()
    {
        // The array order is IWorkbenchAdapter, IWorkbenchAdapter2, IDeferredWorkbenchAdapter, the
        // same order getAdapter tests them in.
        Class[] array = new Class[3];
        Class c = workbenchAdapterClass;
        if (c == null)
        {
            try
            {
                workbenchAdapterClass = c = Class
                    .forName("org.eclipse.ui.model.IWorkbenchAdapter");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e
                    .getMessage());
            }
        }
        array[0] = c;
        c = workbenchAdapter2Class;
        if (c == null)
        {
            try
            {
                workbenchAdapter2Class = c = Class
                    .forName("org.eclipse.ui.model.IWorkbenchAdapter2");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e
                    .getMessage());
            }
        }
        array[1] = c;
        c = deferredWorkbenchAdapterClass;
        if (c == null)
        {
            try
            {
                deferredWorkbenchAdapterClass = c = Class
                    .forName("org.eclipse.ui.progress.IDeferredWorkbenchAdapter");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e
                    .getMessage());
            }
        }
        array[2] = c;
        return array;
    }

}
