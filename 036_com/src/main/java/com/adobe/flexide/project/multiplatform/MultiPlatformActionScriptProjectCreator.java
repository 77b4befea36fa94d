/*
 * Project creator for multi-platform ActionScript projects. doCreate fetches the ActionScript,
 * IApollo and multi-platform natures from the underlying Eclipse project by their nature IDs and
 * wraps all three in a new MultiPlatformActionScriptProject.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformNature;

import org.eclipse.core.runtime.CoreException;

public class MultiPlatformActionScriptProjectCreator extends ActionScriptCore.ProjectCreator
{
	
	protected IActionScriptProject doCreate() throws CoreException 
	{
		// IProject.getNature yields null for a nature the project lacks, so a missing nature
		// reaches the constructor as null. Each cast needs the registered nature class to match.
		ActionScriptNature actionScriptNature = (ActionScriptNature)eclipseProj.getNature("com.adobe.flexbuilder.project.actionscriptnature");
        ApolloNature apolloNature = (ApolloNature)eclipseProj.getNature("com.adobe.flexbuilder.project.apollonature");
        MultiPlatformNature mpNature = (MultiPlatformNature)eclipseProj.getNature("com.adobe.flexide.project.multiplatform.multiplatformnature");
		return new MultiPlatformActionScriptProject(actionScriptNature, apolloNature, mpNature, null);
	}

}
