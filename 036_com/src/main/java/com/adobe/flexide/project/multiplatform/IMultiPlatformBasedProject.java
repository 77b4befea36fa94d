package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;

/**
 * IMultiPlatformBasedProject represents all projects that support multi-platform settings.
 */
public interface IMultiPlatformBasedProject extends IApolloActionScriptProject
{

}
