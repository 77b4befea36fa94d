/*
 * Builds the project model for a Flex-based AIR project from the three natures attached to the
 * Eclipse project: ActionScript, Flex and AIR.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexNature;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates the project model for a Flex-based AIR project.
 */
public class ApolloProjectCreator extends ActionScriptCore.ProjectCreator
{
	public ApolloProjectCreator()
	{
		super();
	}

	@Override
	protected IActionScriptProject doCreate() throws CoreException
	{
		ActionScriptNature asNature = (ActionScriptNature) eclipseProj.getNature("com.adobe.flexbuilder.project.actionscriptnature");
		FlexNature flexNature = (FlexNature) eclipseProj.getNature("com.adobe.flexbuilder.project.flexnature");
		ApolloNature apolloNature = (ApolloNature) eclipseProj.getNature(ApolloNature.NATURE_ID);

		// Each nature comes from getNature, which returns null for a nature that is not on the
		// project, so any of the three arguments may be null here.
		return new ApolloProject(asNature, flexNature, apolloNature, null);
	}
}
