package com.adobe.flexbuilder.codemodel.project;

/**
 * Marker inteface to indicate an IProject represents relationships outside of
 * an actual IDE project.
 */
public interface IExternalProject 
{
}
