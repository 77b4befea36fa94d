/*
 * Workbench action that opens the bridge flow on run and tracks whether it may be enabled as the
 * selection changes. selectionChanged visits each selected element: a project enables the action
 * only when it is an ActionScript or Flex project that is neither an ApolloProject nor a library
 * project. With several projects selected, the last one decides, and a selection that is not
 * structured disables the action.
 */
package com.adobe.flexbuilder.ajaxbridge;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class CreateAjaxBridgeAction implements IObjectActionDelegate {

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// AjaxBridge.init finds the current project itself, so the action and selection passed
		// here are not used.
		AjaxBridge.init();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof StructuredSelection) {
            StructuredSelection structuredSelection = (StructuredSelection)selection;
            Iterator i = structuredSelection.iterator();
            while (i.hasNext()) {
                Object element = i.next();
                IProject project = getProjectFor(element);
                
                // Elements that are not projects are skipped and leave the enabled state set by
                // earlier elements.
                if (project != null) {
 					if (FlexProjectManager.getActionScriptOrFlexProject(project) == null ||
						(FlexProjectManager.getActionScriptOrFlexProject(project) instanceof ApolloProject)
						|| FlexLibraryCore.getProject(project) != null) {
						action.setEnabled(false);
					}
					else {
						action.setEnabled(true);
					}
            	}
            }
		}
		else {
            action.setEnabled(false);
		}
	}
	
	/**
	 * Only a direct IProject counts; files, folders and other elements give null.
	 */
	protected IProject getProjectFor(Object element) {
        if (element instanceof IProject) {
            return (IProject)element;
        }
        return null;
    }
    
	public void dispose() {}
	public void init(IWorkbenchWindow window) {}

}
