package com.adobe.flexbuilder.codemodel.internal.bridge;

/**
 * The ClassPathBridge interface provides methods for setting classpath
 * information for code model and unsetting it.
 */
public interface ICMClassPathBridge
{
    /**
     * Unbridges a context.
     * 
     * @param loader - the ClassLoader to be removed from the classpath.
     */
    void unbridgeContext(ClassLoader loader);

    /**
     * Bridges a context.
     * 
     * @param loader - the ClassLoader to be added to the classpath.
     */
    void bridgeContext(ClassLoader loader);
}
