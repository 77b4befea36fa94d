package com.adobe.flexbuilder.DCDService.core;

/**
 * Generic Impl of a FlexServiceOperation. This implementation should be used by default. Add or oeverride the
 * implementation of IFlexServiceOperation at your own risk.
 */
public class FlexServiceOperation extends AbstractFlexServiceOperation
{

    /**
     * Both arguments go straight to the abstract base; no checks are done here.
     */
    public FlexServiceOperation(String name, IFlexService parentService)
    {
        super(name, parentService);
    }

    /**
     * Compares two operations.
     *
     * @return true if the name and the complete signature, ie return type and input entities of the operations are
     *         equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Only another FlexServiceOperation can be equal, so an HTTPServiceOperation with the same
        // signature is never equal to this one.
        if (!(obj instanceof FlexServiceOperation))
        {
            return false;
        }
        return super.equals(obj);
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation#loadCustomData()
     */
    public void loadCustomData()
    {
        // get data from per operation cache in service if needed.
    }

}
