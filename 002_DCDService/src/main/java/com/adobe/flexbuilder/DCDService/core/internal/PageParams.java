/*
 * Mutable holder for paging settings: the service operation used to get counts and the page size,
 * each returned exactly as last set.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;

public class PageParams
	implements IPageParams
{
    /**
     * Operation inside service used to get counts
     */
    IFlexServiceOperation operation;
    
    /**
     * A boxed Integer, so it stays null until setPageSize is called.
     */
    private Integer fPageSize;
  
    public IFlexServiceOperation getCountOperation()
    {
        return operation;
    }
    
    public void setCountOperation(IFlexServiceOperation op)
    {
        operation = op;          
    }
 
    public Integer getPageSize()
    {
        return this.fPageSize;
    }
    
    public void setPageSize(Integer size)
    {        
        this.fPageSize = size;
    }
}
