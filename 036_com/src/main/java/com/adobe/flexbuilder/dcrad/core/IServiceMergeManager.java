package com.adobe.flexbuilder.dcrad.core;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

/**
 * This interface class is a declaration of public methods implemented by the
 * service merge manager.
 */
public interface IServiceMergeManager
{
    /**
     * Performs the service merge.
     * 
     * @return IFlexService
     */
    public IFlexService merge();

    /**
     * Performs the service merge. The boolean showDataSheet decides whether
     * the data sheet view is displayed.
     * 
     * @return IFlexService
     */
    public IFlexService merge(boolean showDataSheet);
}
