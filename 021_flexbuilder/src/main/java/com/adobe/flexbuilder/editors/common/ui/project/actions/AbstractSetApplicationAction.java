package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base for actions that act on a selection of files; subclasses supply setApplication, and this
 * class only decides enablement and logs a failing status.
 */
public abstract class AbstractSetApplicationAction implements IObjectActionDelegate {
	protected ISelection selection; 
	
	public AbstractSetApplicationAction()
	{
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Runs synchronously with no progress monitor, so setApplication always receives null here; a
	 * status that is not OK is only logged, never shown.
	 */
	public void run(IAction action) {
		if (selection.isEmpty())
			return;

		IStatus status = setApplication(null);
		if (!status.isOK())
			FlexProjectCore.log(status);
	}

	/**
	 * Applies the action to the current selection.
	 * 
	 * @param monitor progress monitor, may be null
	 * @return the resulting status
	 */
	abstract protected IStatus setApplication(IProgressMonitor monitor);

	protected IFile getFileFor(Object element) {
		if (element instanceof IFile)
			return (IFile)element;
		else
			return null;
	}

	/**
	 * Enablement follows the last file checked, so one file that is not launchable disables the
	 * action even after earlier files enabled it. Elements that are not files leave the state
	 * unchanged.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			for (Iterator iter = structuredSelection.iterator();
			     iter.hasNext(); ) {
				Object element = iter.next();

				IFile file = getFileFor(element);
				if (file != null) {
					IActionScriptProject specificProject = 
						FlexProjectManager.getActionScriptOrFlexProject(file);

					// The action is only enabled if all the selected files are launchable files
					if (specificProject != null &&
					    specificProject.isLaunchableFile(file))
					{
						action.setEnabled(true);
					} else {
						action.setEnabled(false);
						return; // bail out of the processing once we've found a non-enabled case.
					}
				}
			}
		}
	}
}
