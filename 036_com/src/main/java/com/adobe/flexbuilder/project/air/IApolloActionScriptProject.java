package com.adobe.flexbuilder.project.air;

/***
 * Interface allowing access to AIR-specific capabilities in a project
 */
public interface IApolloActionScriptProject extends IAIRBasedProject 
{
}
