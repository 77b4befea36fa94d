package com.adobe.flexbuilder.DCDService.core;

/**
 *  Specifies the SERVICE data type used. 
 */
public enum FlexServiceDataType
{
    /**
     * SIMPLE and COMPLEX are the only kinds an IDataType reports through getType().
     */
    SIMPLE,
    COMPLEX    
}
