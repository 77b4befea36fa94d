package com.adobe.flexbuilder.DCDService.core;

/**
 * Common view of simple and complex data types, separating the display name from the actual name.
 */
public interface IDataType
{

    /**
     * @return the kind of the data type
     */
    public FlexServiceDataType getType();

    /**
     * Returns the name used for display
     * 
     * @return
     */
    public String getDisplayableName();

    /**
     * Returns the actual name of the DataType
     * 
     * @return
     */
    public String getName();

}
