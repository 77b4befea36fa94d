package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import org.eclipse.compare.internal.CompareAction;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorAction;

/**
 * Performs the actual comparison of 2 ActionScript project
 */
public class FlexPackageExplorerCompareWithAction extends ResourceNavigatorAction
{
	// The 2 projects we are going to compare.
	private IProject fPrimaryProject;
	private IProject fCompareWithProject;
	

	/**
	 * Constructor
	 * @param navigator - The parent FlexPackageExplorer (FPE)
	 * @param project1 - primary project
	 * @param project2 - project to compare the primary project with
	 */
	public FlexPackageExplorerCompareWithAction(IResourceNavigator navigator, IProject project1, IProject project2)
	{
		// The action label is the name of the project to compare against, so each submenu entry
		// shows that project's name.
		super(navigator, project2.getName());
		
		setEnabled(true);
		
		fPrimaryProject = project1;
		fCompareWithProject = project2;
	}	
	
	/**
	 * Always enabled, whatever the selection.
	 */
	protected boolean isEnabled(ISelection selection)
	{
		// Entries are only built for already-filtered eligible projects, so this action does not
		// look at the selection.
		return true;
	}

		
	/**
	 * Performs the actual Compare operation
	 */
	public void run()
	{
		// Hook in the fact that we're called from the FPE, with primary projects activepart.
		ProjectCompareAction compareAction = new ProjectCompareAction();	
		// The empty selection is a placeholder; ProjectCompareAction.run replaces it with the two
		// projects.
		compareAction.run(new StructuredSelection());
	}
	
	/**
	 * A ProjectCompareAction class (much like the CompareAction class), is responsible for performing the compare 
	 * operation on the two projects of this action.
	 */
	private class ProjectCompareAction extends CompareAction
	{	
		/**
		 * Replaces the given selection with the two projects and runs the compare.
		 */
		public void run(ISelection selection)
		{
			// Needs an active window, page and part at run time; the compare action takes its part
			// from the part that is active now.
			setActivePart(
				FlexPackageExplorerCompareWithAction.this,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().
					getActivePage().getActivePart());
				
			// The primary project comes first, then the project it is compared with.
			selection = new StructuredSelection(new Object[]{fPrimaryProject, fCompareWithProject});
			// Called before super.run so the compare action can prepare its state from the
			// two-project selection; the result is not used.
			isEnabled(selection);
			super.run(selection);
		}	
	}
}
