package com.adobe.flexbuilder.multisdk.compiler.internal;

/**
 * The Class CSSModuleBuilder. This builds one CSS file within a larger project.
 */
public class CSSModuleBuilder extends ASApplicationBuilder
{
    /**
     * A CSS module is compiled without the project source path and without runtime shared
     * libraries.
     */
    @Override
    protected boolean shouldApplySourcePath()
    {
        return false;
    }

    @Override
    protected boolean useRuntimeSharedLibraries()
    {
        return false;
    }
}
