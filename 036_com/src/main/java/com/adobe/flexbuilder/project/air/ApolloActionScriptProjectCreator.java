/*
 * Builds the project model for an ActionScript AIR project by fetching the ActionScript and AIR
 * natures already attached to the Eclipse project and passing both to a new
 * ApolloActionScriptProject.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProject;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates the project model for an ActionScript-based AIR project.
 */
public class ApolloActionScriptProjectCreator extends ActionScriptCore.ProjectCreator
{
	public ApolloActionScriptProjectCreator()
	{
		super();
	}

	@Override
	protected IActionScriptProject doCreate() throws CoreException
	{
		// getNature returns null for a nature that is not on the project, so either argument below
		// can be null; it throws CoreException if the project is closed or does not exist.
		ActionScriptNature asNature = (ActionScriptNature) eclipseProj.getNature("com.adobe.flexbuilder.project.actionscriptnature");
		ApolloNature apolloNature = (ApolloNature) eclipseProj.getNature(ApolloNature.NATURE_ID);

		return new ApolloActionScriptProject(asNature, apolloNature, null);
	}
}
