/*
 * Links to an event declared on a class; the constructors only pass through to
 * SpecifierDefinitionLink, and resolveSpecifier does the lookup.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;

public final class EventDefinitionLink extends SpecifierDefinitionLink
{
	EventDefinitionLink(IProject theProject, IEventDefinition theDefinition)
	{
		super(theProject, theDefinition);
	}
	
	public EventDefinitionLink(ObjectInputStream theInputStream)
			throws Exception {
		super(theInputStream);
	}

	@Override
	protected IDefinition resolveSpecifier(IWorkspace theProject, IClassDefinition theClass,
			String theString) {
		assert theClass != null;
		// Looks the event up by name on the given class, using the workspace argument.
		return theClass.getEventDefinition(theProject, theString);
	}			
}
