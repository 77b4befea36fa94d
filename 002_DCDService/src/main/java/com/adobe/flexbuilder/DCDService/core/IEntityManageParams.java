package com.adobe.flexbuilder.DCDService.core;

/**
 * Holds the create, get, update and delete operations used to manage an entity.
 */
public interface IEntityManageParams
{
    /**
     * Create function
     * 
     * @return IFlexServiceOperation
     */
    public IFlexServiceOperation createFunction();

    /**
     * Set the create function
     * 
     * @param createFunction
     */
    public void setCreateFunction(IFlexServiceOperation createFunction);

    /**
     * Get Function
     * 
     * @return IFlexServiceOperation
     */
    public IFlexServiceOperation getFunction();

    /**
     * Set the getFunction
     * 
     * @param get
     */
    public void setGetFunction(IFlexServiceOperation get);

    /**
     * @return IFlexServiceOperation
     */
    public IFlexServiceOperation updateFunction();

    /**
     * Set the update Function
     * 
     * @param update
     */
    public void setUpdateFunction(IFlexServiceOperation update);

    /**
     * Return the delete function
     * 
     * @return IFlexServiceOpertaion
     */
    public IFlexServiceOperation deleteFunction();

    /**
     * Set the delete function
     * 
     * @param delete
     */
    public void setDeleteFunction(IFlexServiceOperation delete);
}
