/*
 * Builds the project model for an existing Eclipse project by reading its ActionScript, Flex,
 * Apollo and multiplatform natures and handing all four to MultiPlatformProject.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.internal.FlexNature;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformNature;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProject;

import org.eclipse.core.runtime.CoreException;

/**
 *	Creates a project that uses the multiplatform build system
 * 
 */
public class MultiPlatformProjectCreator extends ActionScriptCore.ProjectCreator
{
	@Override
    protected IActionScriptProject doCreate() throws CoreException
	{
		// The Eclipse getNature call returns null for a nature the project lacks and throws
		// CoreException if the project is closed or missing.
		ActionScriptNature actionScriptNature = (ActionScriptNature)eclipseProj.getNature("com.adobe.flexbuilder.project.actionscriptnature"); //$NON-NLS-1$
		FlexNature flexNature = (FlexNature)eclipseProj.getNature("com.adobe.flexbuilder.project.flexnature"); //$NON-NLS-1$
		ApolloNature apolloNature = (ApolloNature)eclipseProj.getNature("com.adobe.flexbuilder.project.apollonature"); //$NON-NLS-1$
		MultiPlatformNature mpNature = (MultiPlatformNature)eclipseProj.getNature("com.adobe.flexide.project.multiplatform.multiplatformnature"); //$NON-NLS-1$
		
		// The four natures go in the order ActionScript, Flex, Apollo, multiplatform, and the last
		// argument is always null here.
		return new MultiPlatformProject(actionScriptNature, flexNature, apolloNature, mpNature, null);
	}
};
