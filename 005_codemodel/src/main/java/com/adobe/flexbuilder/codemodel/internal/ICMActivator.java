package com.adobe.flexbuilder.codemodel.internal;

import com.adobe.flexbuilder.codemodel.ICMProductBridge;

/**
 * Starts and stops the code model machinery for the product that hosts it.
 */
public interface ICMActivator
{
    /**
     * Starts the code model with the services the product bridge supplies.
     */
    public void activate(ICMProductBridge bridge);

    /**
     * Closes the projects and shuts the code model services down.
     */
    public void deactivate();
}
