package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IDebugElement;

/**
 * Base class for Flex debug elements
 */
public abstract class FlexDebugElement extends DebugElement implements IDebugElement
{

    /**
     * The debug target that this element is contained in.
     */
    protected FlexDebugTarget fTarget;

    // state count for the session, compared against the target's state count.
    protected int fStateCount;

    /**
     * Constructs a new debug element contained in the given debug target.
     * 
     * @param target
     *            containing debug target
     */
    public FlexDebugElement(FlexDebugTarget target)
    {
        super(target);
        // A null target gives a state count of 0; getLock and the state methods below still go
        // through the target.
        fStateCount = (target != null) ? target.getStateCount() : 0;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.debug.core.model.IDebugElement#getModelIdentifier()
     */
    public String getModelIdentifier()
    {
        return "com.adobe.flexbuilder.debug"; //$NON-NLS-1$
    }

    /**
     * Convenience method to create an exception
     */
    protected DebugException newDebugException(String message, Throwable e)
    {
        return new DebugException(new Status(IStatus.ERROR, FlexDebugPlugin.getUniqueIdentifier(), IStatus.ERROR, message, e));
    }

    /**
     * Return the FlexDebugTarget associated with this Flex Debug Element.
     * 
     * @return The FlexDebugTarget associated with this FlexDebugElement;
     */
    public FlexDebugTarget getFlexDebugTarget()
    {
        return (FlexDebugTarget)getDebugTarget();
    }

    /**
     * Returns the debug target's lock object.
     * 
     * @return an object that can be used to synchronize access through the debug target.
     */
    protected Object getLock()
    {
        return getFlexDebugTarget().getLock();
    }

    /**
     * Tests whether the state count of this element is the same as the state
     * count of the target.
     * 
     * @return whether the element is synchronized with its target
     */
    protected boolean isStateSynchronized()
    {
        // The element is valid only while the target's count is unchanged since creation or since
        // the last synchronizeState call; any change in the target's count makes it stale.
        int sessionStateCount = getFlexDebugTarget().getStateCount();

        if (fStateCount == sessionStateCount)
            return true;

        return false;
    }

    /**
     * Synchronizes this element's state count with that of its debug target.
     */
    protected void synchronizeState()
    {
        int sessionStateCount = getFlexDebugTarget().getStateCount();
        fStateCount = sessionStateCount;
    }

}
