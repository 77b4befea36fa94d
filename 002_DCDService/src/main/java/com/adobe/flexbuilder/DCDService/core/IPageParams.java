/*
 * Holds paging settings: a page size that may be null, and the operation that supplies the record
 * count used when paging.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface IPageParams
{
    Integer getPageSize();
    void setPageSize(Integer pageSize);
    
    IFlexServiceOperation getCountOperation();
    void setCountOperation(IFlexServiceOperation countOperation);
}
