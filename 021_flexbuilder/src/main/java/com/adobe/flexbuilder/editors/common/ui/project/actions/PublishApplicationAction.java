package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.ui.project.dialogs.PublishDialog;
import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens the Publish Dialog. The action is disabled if there are no ActionScript or Flex projects.
 *
 */
public class PublishApplicationAction
	implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init; run does nothing while it is still null.
	 */
	private IWorkbenchWindow myWindow;

	public PublishApplicationAction( ) {
		// No initialization required
	}

	public void dispose( ) {
		// No disposal required
	}

	public void init(IWorkbenchWindow window) {
		myWindow = window;
	}
	
	/* (non-Javadoc)
	 * Method declared on IActionDelegate.
	 */
	public void run( IAction action ) {
		if (myWindow != null) {
			PublishDialog.invoke(myWindow.getShell());
		}
	}

	/* (non-Javadoc)
	 * Method declared on IActionDelegate.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enable = false;
		
		// Enablement ignores the selection and only checks whether any workspace project is
		// ActionScript or Flex; this runs on every selection change.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; ++i) {
			if (FlexProjectManager.getActionScriptOrFlexProject(projects[i]) != null) {
				enable = true;
				break;
			}
		}
		
		action.setEnabled(enable);
	}
}
