/*
 * Acts as a marker quick fix that rebuilds a project's html-template folder. selectionChanged
 * stores the marker taken from the selection and enables the action only for HTML template
 * problems. run then maps that marker's resource to an ActionScript or Flex project and asks it to
 * recreate the folder. run reads the stored marker without a check, so it needs a prior
 * selectionChanged call that found a non-null marker.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Support for updating the application to the latest version of the template
 */
public class RecreateHTMLTemplateFolder implements IObjectActionDelegate {

	private IMarker marker;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action
	 * .IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean isHtmlTemplateProblem = false;

		marker = EditorUtility.getMarkerFromSelection(selection);
		if ((marker != null)
				&& (ProblemType.HTML_TEMPLATE_PROBLEM.isTypeOf(marker))) {
			isHtmlTemplateProblem = true;
		}

		// The action is disabled when no marker was found or when the marker is of another problem
		// type.
		action.setEnabled(isHtmlTemplateProblem);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// The cast assumes the returned project is the internal ActionScriptProject
		// implementation.
		ActionScriptProject actionScriptProject = (ActionScriptProject) FlexProjectManager
				.getActionScriptOrFlexProject(marker.getResource());

		if (actionScriptProject != null) {
			try {
				actionScriptProject.recreateHtmlTemplateFolder(null);
			} catch (CoreException ex) {
				// Failures are only logged, and the action then ends.
				FlexBuilderProjectUI.log(
						"Error while recreating html-template folder", ex);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action
	 * .IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// nothing to do
	}
}
