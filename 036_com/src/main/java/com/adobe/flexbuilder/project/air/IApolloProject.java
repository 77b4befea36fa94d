package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.IFlexProject;

/**
 * A Flex project that is also an Apollo (AIR) ActionScript project.
 */
public interface IApolloProject extends IFlexProject, IApolloActionScriptProject
{

}
