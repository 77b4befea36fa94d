/*
 * Saves the current results as XML to a file the user picks, after a chain of confirmations. If
 * the results were loaded from a file, the user must first agree to continue. The save dialog then
 * opens at the last chosen path, or else at the loaded file's path, or else at the user home. A
 * target that already exists needs a second confirmation. Declining any prompt or cancelling the
 * dialog ends the run with nothing written.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 
 * Saves the report of the last test
 * 
 */
class SaveResultAction extends Action 
{
	private FlexUnitResultListView flexUnitResultListView;

	public SaveResultAction(FlexUnitResultListView flexUnitResultListView) 
	{
		this.flexUnitResultListView = flexUnitResultListView;
		
		setText(FlexUnitMessages.getString("MenuBarText.saveResult"));
	}
	
	@Override
	public void run()
	{	
		boolean canContinue = false;
		if (flexUnitResultListView.dataLoadedFromFile)
		{	
			String messageString = FlexUnitMessages.format("ReportSave.Message10", new Object[]{flexUnitResultListView.dataFilePath});
			if (MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell(), FlexUnitMessages.getString("ReportSave.Message13"), messageString)) 
				canContinue = true;
		}
		else
			canContinue = true;

		if (canContinue)
		{
			// The dialog is parented to the shell that holds the view's sash form.
			FileDialog fileDialog = new FileDialog(flexUnitResultListView.sashForm.getParent().getShell(),SWT.SAVE);

			//set filter-path as last file-path on which it got saved
			if (flexUnitResultListView.lastSelectedResultSaveFilePath == null)
			{	
				if (flexUnitResultListView.dataLoadedFromFile)
					fileDialog.setFilterPath(flexUnitResultListView.dataFilePath);
				else
					fileDialog.setFilterPath(System.getProperty("user.home"));
			}
			else{
				// SaveConfigurationAction also sets this path, so both save actions open at the
				// last location either one used.
				fileDialog.setFilterPath(flexUnitResultListView.lastSelectedResultSaveFilePath);
			}
			fileDialog.setText(FlexUnitMessages.getString("FileBrowserMessages.selectFilePathToSaveResult"));

			String selectedPath = fileDialog.open();
			// The dialog returns null when it is cancelled.
			if(selectedPath != null)
			{
				//keeping path of last selected Path for file
				flexUnitResultListView.lastSelectedResultSaveFilePath = selectedPath;

				//Confirm from the user again
				String messageString = FlexUnitConstants.newLine;
				// This is reset to true so that a new file is written without asking.
				canContinue = true;
				if (FlexUnitUtil.isFilePresent(selectedPath))
				{		
					canContinue = false;
					messageString += FlexUnitMessages.format("ReportSave.Message", new Object[]{selectedPath }) 
					+ FlexUnitConstants.newLine + FlexUnitConstants.newLine;
					if(MessageDialog.openConfirm(flexUnitResultListView.sashForm.getParent().getShell(), FlexUnitMessages.getString("ReportSave.Message12"), messageString))
						canContinue = true;
				}
				if (canContinue) // File not present or user want overwrite
				{
					String projectName = "";
					
                    // The project name comes from the loaded results, or else from the running
                    // Eclipse project. It stays empty when neither applies.
                    if (flexUnitResultListView.dataLoadedFromFile)
                    	projectName = flexUnitResultListView.currentResultDataHandler.getProjectName();
                    else if (flexUnitResultListView.currentRunningEclipseProject != null)
                    	projectName = flexUnitResultListView.currentRunningEclipseProject.getName();
                    
					// The handler's own name is passed along with the path and the project name.
					flexUnitResultListView.currentResultDataHandler.writeXMLData(selectedPath, flexUnitResultListView.currentResultDataHandler.getName(), projectName);
				}
			}
		}
	}
}
