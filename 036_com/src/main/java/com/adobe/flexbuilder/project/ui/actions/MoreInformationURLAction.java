/*
 * Enables the action only when the selected marker carries a URL attribute, caching that URL. run
 * opens it with the platform's default program through SWT's Program.launch.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * opens the selected marker's more-information URL when triggered
 * 
 */
public class MoreInformationURLAction implements IObjectActionDelegate {
	
	/**
	 * Cached by selectionChanged and read by run, so it reflects the most recent selection that
	 * had a marker.
	 */
	private String url;
	private IMarker marker;
	
	public MoreInformationURLAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		Program.launch(this.url);
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		boolean enabled = false;
		marker = EditorUtility.getMarkerFromSelection(selection);
		if (marker != null){
			try {
				// A CoreException, such as one thrown for a marker that no longer exists, leaves
				// the action disabled.
				this.url = (String) marker.getAttribute("com.adobe.flexbuilder.project.marker.url");
				if (this.url != null)
					enabled = true;
			} catch (CoreException e) {
				enabled = false;
			}
		}
		action.setEnabled(enabled);
	}
}
