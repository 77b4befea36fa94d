/*
 * Defines a single validation pass over a service, given its parent container, a server
 * configuration and a validation context shared across the pass.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;

import org.eclipse.core.resources.IContainer;

public interface IFlexServiceValidator
{
    public void validate(IFlexService service,
                         IContainer parent,
                         ServerConfiguration serverConfig,
                         FlexServiceValidationContext valCtx);

}
