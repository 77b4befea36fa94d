/*
 * Source container for one project. It searches the project's main source folder, the directories
 * listed in its source path and source attachment paths, and, when the flag is set, a nested
 * container for each ActionScript or Flex project reached through project references.
 * CompositeSourceContainer calls createSourceContainers to build these children, and
 * findSourceElements searches them in the order they were added. Nested containers are built with
 * the flag off, so references are followed only from the top container.
 * FlexProjectSourceContainerType saves and restores the project and the flag.
 */
package com.adobe.flexbuilder.debug.sourcelookup;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.CompositeSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;

public class FlexProjectSourceContainer extends CompositeSourceContainer {

    /**
     * Unique identifier for the ActionScript project container type.
     */
    public static final String TYPE_ID = FlexDebugPlugin.getUniqueIdentifier() + ".containerType.flexProject"; //$NON-NLS-1$

	/**
	 * Both fields are fixed at construction; the flag decides whether createSourceContainers adds
	 * referenced projects and whether getName appends its suffix.
	 */
	private final IProject fProject;
    private final boolean fIncludeReferencedFlexProjects;

    public FlexProjectSourceContainer(IProject project, boolean includeReferencedFlexProjects) {
		fProject = project;
		fIncludeReferencedFlexProjects = includeReferencedFlexProjects;
    }

	/**
	 * getSourceContainers builds the children on first use, and the inherited helper searches them
	 * in order.
	 */
	public Object[] findSourceElements(String name) throws CoreException {
			ISourceContainer[] sourceContainers = getSourceContainers();
		return findSourceElements(name, sourceContainers);
    }
    
	protected ISourceContainer[] createSourceContainers() throws CoreException {
		List sourceContainers = new ArrayList();
		
		IActionScriptProject asProject = getActionScriptProject();
		// A project that is neither ActionScript nor Flex gets no folder containers, but
		// referenced projects can still be added below.
		if (asProject != null)
		{
			IContainer sourceFolder = asProject.getSourceContainer();
			// Subfolders are not searched, so a name must resolve relative to the source folder
			// itself.
			ISourceContainer container = new FolderSourceContainer(sourceFolder, false);
			// Each child is initialized with this container's director before it is used.
			container.init(getDirector());
			sourceContainers.add(container);

			// add the extra source directories in the path(s)
			addSourcePathDirectories(asProject.getProjectSettings().getSourcePath(), sourceContainers);
			// Attachment directories come after source path directories, so a source path match is
			// found first.
			addSourcePathDirectories(asProject.getProjectSettings().getSourceAttachmentPaths(), sourceContainers);
		}

		if (fIncludeReferencedFlexProjects) {
			IProject[] projects = fProject.getProject().getReferencedProjects();
	
			// Recurse into all referenced projects
			ArrayList referencedProjects = new ArrayList();
			// Keeps referenced Flex projects in the order they were found; the contains check
			// avoids duplicates.
			LinkedList referencedFlexProjects = new LinkedList();
			// The walk starts at this project so its direct references are reached.
			referencedProjects.add(fProject.getProject());
			
			// The list grows while it is walked, which gives a breadth-first walk of the reference
			// graph, and the contains check stops cycles. Example: A references B and C, and B
			// references C; the walk visits A, B and C, and C is added only once.
			for (int iproject = 0; iproject < referencedProjects.size(); iproject++)
			{
				IProject referencedProject = (IProject)referencedProjects.get(iproject);
				// A closed or missing project is skipped, and its references are not followed.
				if (referencedProject.exists() && referencedProject.isOpen())
				{
					IActionScriptProject referencedFlexProject = FlexProjectManager.getActionScriptOrFlexProject(referencedProject);
					// The starting project is excluded, since its folders were already added
					// above.
					if (referencedFlexProject != null && referencedFlexProject.getProject() != fProject)
					{
						if (!referencedFlexProjects.contains(referencedFlexProject))
							referencedFlexProjects.add(referencedFlexProject);
					}
					
					projects = referencedProject.getReferencedProjects();
					for (int i = 0; i < projects.length; ++i)
					{
						if (!referencedProjects.contains(projects[i]))
							referencedProjects.add(projects[i]);
					}
				}
			}
			
			// Create a sourcecontainer for each flex project
			while (referencedFlexProjects.size() > 0)
			{
				// Each referenced project gets a container with the flag off, because this walk
				// already reached its references.
				IActionScriptProject referencedFlexProject = (IActionScriptProject)referencedFlexProjects.removeFirst();
				sourceContainers.add(new FlexProjectSourceContainer(referencedFlexProject.getProject(), false));
			}
		}

		return (ISourceContainer[]) sourceContainers.toArray(new ISourceContainer[sourceContainers.size()]);
	}

	/**
	 * Adds a non-recursive directory container for each entry whose source path is an existing
	 * directory on disk. A null array adds nothing, and entries with no path or no directory are
	 * skipped.
	 */
	private void addSourcePathDirectories(IClassPathEntry[] classPathEntries, List sourceContainers) {
        if (classPathEntries != null)
		{
			for (int i = 0; i < classPathEntries.length; i++)
			{
				IClassPathEntry classPathEntry = classPathEntries[i];
				IPath sourcePath = classPathEntry.getSourcePath();
				if (sourcePath != null && sourcePath.toFile().isDirectory())
				{
						ISourceContainer container = new DirectorySourceContainer(sourcePath, false);
						container.init(getDirector());
					sourceContainers.add(container);
				}
			}
        }
    }

    /**
     * The suffix tells the two flag settings apart when the container is shown.
     */
    public String getName() {
		String name = fProject.getName();
		if (fIncludeReferencedFlexProjects) {
			name += Messages.getString("FlexProjectSourceContainer.projectAndReferencedProjects"); //$NON-NLS-1$
		}
		return name;
	}
	
	public ISourceContainerType getType() {
		return getSourceContainerType(TYPE_ID);
    }
    
	public IProject getProject() {
		return fProject;
	}

	/**
	 * Looked up on every call; it can be null, which createSourceContainers checks for.
	 */
	public IActionScriptProject getActionScriptProject() {
        return FlexProjectManager.getActionScriptOrFlexProject(fProject);
	}

	public boolean includeReferencedProjects() {
		return fIncludeReferencedFlexProjects;
    }

}
