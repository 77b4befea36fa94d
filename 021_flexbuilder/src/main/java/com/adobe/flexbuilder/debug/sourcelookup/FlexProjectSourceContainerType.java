/*
 * Turns a FlexProjectSourceContainer into an XML memento and rebuilds one from it. getMemento
 * writes a flexProject element holding the project name and an includeReferencedProjects attribute
 * of true or false. createSourceContainer reads the same element back, so both methods must use
 * the same element and attribute names. Example: a container for project App with the flag on
 * becomes a flexProject element with name App and includeReferencedProjects true.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Flex source container type.
 */
public class FlexProjectSourceContainerType extends AbstractSourceContainerTypeDelegate
{

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate#createSourceContainer(java.lang.String)
	 */
	public ISourceContainer createSourceContainer(String memento) throws CoreException
	{
		Node node = parseDocument(memento);
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			Element element = (Element) node;
			if ("flexProject".equals(element.getNodeName())) //$NON-NLS-1$
			{
				String asProjectName = element.getAttribute("name"); //$NON-NLS-1$
				// A blank name aborts with a CoreException instead of building a container for no
				// project.
				if (asProjectName == null || asProjectName.length() == 0)
				{
					abort(Messages.getString("FlexProjectSourceContainerType.0"), null); //$NON-NLS-1$
				}

				String includeReferencedProjects = element.getAttribute("includeReferencedProjects"); //$NON-NLS-1$
				// Any value other than exactly true, including a missing attribute, turns the flag
				// off.
				boolean bIncludeReferencedProjects = "true".equals(includeReferencedProjects);
				// This gives a project handle by name whether or not the project exists.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(asProjectName);
				return new FlexProjectSourceContainer(project, bIncludeReferencedProjects);
			}
			else
			{
				abort(Messages.getString("FlexProjectSourceContainerType.1"), null); //$NON-NLS-1$
			}
		}
		// Reached when the parsed node is not an element; abort throws a CoreException, so the
		// null return is not reached.
		abort(Messages.getString("FlexProjectSourceContainerType.2"), null); //$NON-NLS-1$
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceContainerTypeDelegate#getMemento(org.eclipse.debug.core.sourcelookup.ISourceContainer)
	 */
	public String getMemento(ISourceContainer container) throws CoreException
	{
		// Only FlexProjectSourceContainer instances can be saved; any other container type fails
		// on this cast.
		FlexProjectSourceContainer folder = (FlexProjectSourceContainer) container;
		Document document = newDocument();
		Element element = document.createElement("flexProject"); //$NON-NLS-1$
		element.setAttribute("name", folder.getProject().getName()); //$NON-NLS-1$
		
		String includeReferencedProjects = "false";
		if (folder.includeReferencedProjects())
			includeReferencedProjects = "true"; 
		element.setAttribute("includeReferencedProjects", includeReferencedProjects); //$NON-NLS-1$
		document.appendChild(element);
		return serializeDocument(document);
	}

}
