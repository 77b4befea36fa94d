/*
 * Tree node that also exposes the IFlexService it stands for.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

public interface IFlexServiceNode extends IServiceNode
{
    public IFlexService getService();
}
