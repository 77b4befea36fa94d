/*
 * Opens a recent file from the start page. It builds the history key from the project name and
 * file path, finds the matching history item in RecentFilesContentProvider, and opens that item's
 * input in its recorded editor on the active page. When the file cannot be opened, an error dialog
 * says whether the project is closed or the file is missing.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorHistoryItem;

public class ResourceUtil
{
	
	
	public static boolean openFile(String filePath, String projectName){
		// the editor history is keyed by the input's tooltip text, i.e. project name followed by file path
		String newPath = new StringBuilder(String.valueOf(projectName)).append(filePath).toString();
		// Encoded spaces are turned back into spaces to match the tooltip key, e.g. "Proj" +
		// "/src/a%20b.mxml" becomes "Proj/src/a b.mxml".
		newPath  = newPath.replaceAll("%20", " ");
		EditorHistoryItem item = RecentFilesContentProvider.getResourceHistory(newPath);
		if(item != null){
			IWorkbenchPage page = getActivePage();
			if (page != null) {
				try {
					if(item.getInput().exists()){
						page.openEditor(item.getInput(), item.getDescriptor().getId());
					}
					else{
						// An input that no longer exists shows an error dialog, but the method
						// still returns true below.
						showErrorMessage(projectName);
					}
					return true;
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		}else{
			showErrorMessage(projectName);
		}
		// Reached when no history item matches, when there is no active page, or when opening the
		// editor throws PartInitException.
		return false;
	}
	
	private static IWorkbenchPage getActivePage(){
		IWorkbenchWindow wbWindow = PlatformUI.getWorkbench()
		.getActiveWorkbenchWindow();
		if (wbWindow != null) {
			return wbWindow.getActivePage();
		}
		return null;
		
	}
	private static void showErrorMessage(String projectName){
		// getProject returns a handle even for an unknown name, so a project that is not open gets
		// the "project closed" message.
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = workspaceRoot.getProject(projectName);
		if (project != null) {
			if(!project.isOpen()){
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("ResourceUtil.StartPageErrorDialogTitle"), Messages.getString("ResourceUtil.ProjectClosed"));
				return;
			}
		}
		MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("ResourceUtil.StartPageErrorDialogTitle"), Messages.getString("ResourceUtil.FileDoesNotExist"));
	}

}
