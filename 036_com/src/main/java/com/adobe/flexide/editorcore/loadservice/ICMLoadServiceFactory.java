package com.adobe.flexide.editorcore.loadservice;

/**
 * Factory that creates instances of ICMLoadService
 */
public interface ICMLoadServiceFactory
{
    /**
     * Create a new load service instance
     */
    public ICMLoadService createLoadService();
}
