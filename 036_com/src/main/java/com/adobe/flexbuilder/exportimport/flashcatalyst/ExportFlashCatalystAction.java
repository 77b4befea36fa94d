/*
 * Exports a Flash Catalyst project from whatever the workbench window has selected. run reads the
 * window's selection on the UI thread and passes it, with the workbench and shell, to
 * FCWorkflowUtility.exportFlashCatalystProject. The window comes from init or setActivePart,
 * whichever was called last.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Action used for export of flash catalyst
 *
 */
public class ExportFlashCatalystAction implements
		IWorkbenchWindowActionDelegate, IObjectActionDelegate {

	private IWorkbenchWindow myWindow;
	
	public void dispose() {
		
	}

	public void init(IWorkbenchWindow window) {
		myWindow = window;

	}

	public void run(IAction action) {
		// With no window yet, run does nothing.
		if(myWindow != null)
		{
			Runnable r = new Runnable() {
				
				public void run() {
					ISelection workbenchSelection = myWindow.getSelectionService().getSelection();
									
					FCWorkflowUtility.exportFlashCatalystProject(myWindow.getWorkbench(), myWindow.getShell(), workbenchSelection);
				}
			};
			
			// Off the UI thread, getCurrent is null and the export is run on the workbench display
			// with syncExec.
			Display display = Display.getCurrent();
			if (display == null) {
				PlatformUI.getWorkbench().getDisplay().syncExec(r);
			} else {
				r.run();
			}

		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Enablement ignores the selection and depends only on whether any ActionScript or Flex
		// project exists.
		action.setEnabled(FlexProjectManager.hasActionScriptOrFlexProject());
	}

	public void init(IViewPart view) {
		myWindow = view.getSite().getWorkbenchWindow();
		
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		myWindow = targetPart.getSite().getWorkbenchWindow();
	}

}
