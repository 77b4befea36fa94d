package com.adobe.flexbuilder.tengine;

/**
 * Velocity resource loader for templates given as strings (snippets), kept in Velocity's string
 * template repository.
 */
public class StringResourceLoader extends org.apache.velocity.runtime.resource.loader.StringResourceLoader
{
}
