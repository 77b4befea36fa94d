/*
 * Opens the folder browser over the whole workspace and keeps it in step with a text field: a
 * non-empty project-relative path in the field becomes the initial selection within the current
 * project, and a chosen folder is written back as a project-relative path. The call blocks until
 * the dialog closes.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.Messages;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Creates and displays the Folder Browser
 * for exporting Ajax Content.  Takes a starting
 * path from the given text field.
 */

public class BrowserDialog 
{
	private Shell shell;
	private Text browseText;
	/**
	 * Rebuilt on each openDialog call.
	 */
	private Browser dialog;

    public BrowserDialog(Shell shell, Text browseText) {
		this.shell = shell;
		this.browseText = browseText;
	}
    
    public void openDialog() {
		ILabelProvider labelProvider = new WorkbenchLabelProvider();
		ITreeContentProvider contentProvider = 
			new BContentProvider();
		
		dialog = new Browser(shell, labelProvider, contentProvider);
		
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.setAllowMultiple(false);
		dialog.setBlockOnOpen(true);
		dialog.setTitle(Messages.getString("BrowserDialog.DIALOG_TITLE")); 
		
		/**
		 * Retrieve the previously set location for export
		 */
	
		String exportLocation = browseText.getText();
		IPath givenPath = new Path(exportLocation);
		
		// An empty field leaves the dialog with no initial selection.
		if (!givenPath.isEmpty()) {
			IProject currentProject = (IProject)AjaxBridge.getCurrentProject().getSource();
			IFolder givenFolder = currentProject.getFolder(givenPath);
			if (givenFolder != null) {
				dialog.setInitialSelection(givenFolder);
			}
		}
		
		dialog.open();
		
		/**
		 * Set the new export location if not cancelled
		 */

		Object[] result = dialog.getResult();
		// The result is null on cancel; choosing a project rather than a folder also leaves the
		// field unchanged. Selecting folder export/ajax in project proj writes "export/ajax".
		if (result != null && result.length > 0) {
			Object res = result[0];
			if (res instanceof IFolder) {
				IFolder folder = (IFolder)res;
				browseText.setText(folder.getProjectRelativePath().toString());

			}
		}

    }
}
