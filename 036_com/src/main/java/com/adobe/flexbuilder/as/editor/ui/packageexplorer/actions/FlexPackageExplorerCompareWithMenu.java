package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.views.navigator.IResourceNavigator;

/**
 * A FlexPackageExplorerCompareWithMenu is a contribution item that is shown in the 
 * context menu. When expanded, this 
 * menu lists all valid projects eligible for comparison
 */
@SuppressWarnings("restriction")
public class FlexPackageExplorerCompareWithMenu extends MenuManager
{
	// The selected project
    private IProject fSelectedProject;
	
	// The fNavigator
    private IResourceNavigator fNavigator;	
	
	/**
	 * Constructor
	 * @param navigator - The parent FlexPackageExplorer
	 */
	public FlexPackageExplorerCompareWithMenu(IResourceNavigator navigator)
	{
		// The menu label comes from the message bundle; the submenu entries are built lazily in
		// getItems each time the menu is shown.
		super(Messages.getString("FlexPackageExplorerCompareWithAction")); //$NON-NLS-1$
		fNavigator = navigator;
	}

	/**
	 * Returns the IContributionItem for the Menu items.
	 * @return the IContributionItem
	 */
	public IContributionItem[] getItems()
	{
		// find the currently selected project.
		TreeSelection treeSelection = (TreeSelection)fNavigator.getViewer().getSelection();
		
		// the elements in the selection could be null for AS projects with web root set to parent directory
		if (treeSelection.getFirstElement() != null) 
		{
			// Only the first element is used, so with several selected items the comparison starts
			// from the first one.
			IStructuredSelection selectedItems = new StructuredSelection(((TreeSelection)fNavigator.getViewer().getSelection()).getFirstElement());
			updateSelection(selectedItems);
		}
		else
		{
			// A null project leaves getEligibleProjects with nothing to return, so the submenu
			// shows no entries.
			fSelectedProject = null;
		}
		
		// Create an action for all eligible sub menu items.
		ArrayList<IContributionItem> items = new ArrayList<IContributionItem>();
		
		// Entries are rebuilt from scratch on every call, so the list always reflects the current
		// selection and workspace.
		IProject[] projectList = getEligibleProjects() ;
		for ( int i = 0; i < projectList.length; i++ )
		{
			// Every entry shares the same primary project and differs only in the project it is
			// compared with.
			items.add(new ActionContributionItem(new FlexPackageExplorerCompareWithAction(fNavigator, fSelectedProject, projectList[i]))) ;
		}

		return items.toArray(new IContributionItem[0]);
	}
	
	/**
	 * Returns a list of valid project candidates to compare against
	 * @return a list of eligible projects of Flex project type.
	 */
	public IProject[] getEligibleProjects()
	{
		// Returns an empty array, never null, when nothing is selected or the selection is not an
		// ActionScript or Flex project.
		ArrayList<IProject> eligibleProjects = new ArrayList<IProject>();
		
		// This is a valid selection.
		if (fSelectedProject != null)
		{
			IActionScriptProject currentProject = FlexProjectManager.getActionScriptOrFlexProject(this.fSelectedProject);
			if (currentProject != null)
			{
				// The starting point, is the key currentProject
				String uuidToMatch = currentProject.getProjectSettings().getProjectUUID();
				// Get an IProject array with all available ActionScript and Flex projects.
				IActionScriptProject[] projects = FlexProjectManager.getActionScriptAndFlexProjects();
				for (int i = 0; i < projects.length; i++)
				{
					// Only projects with the same project UUID as the selection qualify, e.g.
					// copies of one project checked out under different names.
					if (projects[i].getProjectSettings().getProjectUUID().equals(uuidToMatch) 
						// Filter out the currently selected project, so we can't compare the project with itself.
						&& ! projects[i].getProject().getName().equals(fSelectedProject.getName()))
					{
						// Projects are told apart by name, so only the selected project itself is
						// left out.
						eligibleProjects.add(projects[i].getProject());
					}
				}
			}
		}
		
		// Return the results to the caller.
		return eligibleProjects.toArray(new IProject[0]);
	}
	
	/**
	 * Updates the selection in this menu.
	 * @param selection The current selection.
	 */
	public void updateSelection(IStructuredSelection selection)
	{
		// Only one item is selected.
		if (selection.size() != 1)
			fSelectedProject = null;
		else
		{
			// Determine the type of the object.
			Object selectedElement = selection.getFirstElement();
			// Plain workspace resources and package explorer wrapper nodes both map to their
			// owning project; any other element clears the selection.
			if (selectedElement instanceof IResource)
				fSelectedProject = ((IResource)selectedElement).getProject();
			else if (selectedElement instanceof IFlexPackageExplorerResource)
				fSelectedProject = ((IFlexPackageExplorerResource)selectedElement).getResource().getProject();
			else
				fSelectedProject = null;
		}
	}
	
	/**
	 * Versions of the isEnabled method that takes no arguments.
	 * @return true if this action should be enabled
	 */
	public boolean isEnabled()
	{
		// Enabled only while a project could be worked out from the last selection.
		if (fSelectedProject != null )
			return true;
		else
			return false;
	}	
}
