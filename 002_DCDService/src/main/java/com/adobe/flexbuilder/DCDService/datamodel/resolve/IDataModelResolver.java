package com.adobe.flexbuilder.DCDService.datamodel.resolve;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

/**
 * Resolves the settings of a Flex service from a server configuration.
 */
public interface IDataModelResolver {

    /**
     * Fills in the service from the given configuration, or fails with DataModelResolveException.
     */
    public abstract void resolve(IFlexService flexService, ServerConfiguration serverConfiguration) throws DataModelResolveException;

}
