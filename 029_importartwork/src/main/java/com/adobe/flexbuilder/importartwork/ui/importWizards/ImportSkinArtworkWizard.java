/*
 * Import wizard with a source/destination page followed by a skin selection page, both working
 * through one ISkinArtworkImporter created in the constructor. init builds the pages and addPages
 * registers them in that order. performFinish copies the first page's choices into the importer
 * and runs importSkins on the selected skins inside a workspace operation. It reports a failed
 * single status, opens the target CSS file, and saves the source path to the dialog settings for
 * the next run.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.ImportArtworkPlugin;
import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public class ImportSkinArtworkWizard extends Wizard implements IImportWizard {
	
	/**
	 * Dialog-settings key for the last bitmap folder or Flash file path, written by performFinish.
	 */
	public static final String INITIAL_SOURCE_FILE_OR_FOLDER_KEY = "sourceFileOrFolder"; //$NON-NLS-1$

    protected ImportSkinArtworkSelectSourceDestPage selectSourceDestPage;
	protected ImportSkinArtworkSelectSkinsPage selectSkinsPage;
	protected ISkinArtworkImporter skinImporter;
	
	/**
	 * Uses a settings section named after this class, creating it on first use so that
	 * performFinish always has a section to write to.
	 */
	public ImportSkinArtworkWizard () {
		IDialogSettings workbenchSettings = ImportArtworkPlugin.getDefault().getDialogSettings();
		IDialogSettings section = workbenchSettings.getSection(ImportSkinArtworkWizard.class.getName());
		if (section == null) {
			section = workbenchSettings.addNewSection(ImportSkinArtworkWizard.class.getName());
		}
		setDialogSettings(section);
		this.skinImporter = ImportArtworkPlugin.newSkinArtworkImporter();
	}

    public void createPageControls(Composite pageContainer) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer.getParent(), "com.adobe.flexbuilder.help.ImportSkinArtworkWizard"); //$NON-NLS-1$
    }
    
	/**
	 * Finish stays disabled before the first page's control exists and while that page is visible,
	 * so the user must reach the skin selection page first.
	 */
	public boolean canFinish() {
	    if (selectSourceDestPage.getControl() == null || selectSourceDestPage.getControl().isVisible())
	        return false;
		return super.canFinish();
	}
	public boolean performFinish() {
		updateImporterSettings();
		// A one-element array lets the anonymous operation hand its status back to this method.
		final IStatus [] result = new IStatus [] { Status.OK_STATUS};
	    WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
	        protected void execute(IProgressMonitor monitor) throws CoreException {
				result[0] = skinImporter.importSkins(selectSkinsPage.getSelectedSkins(), monitor);
	        }
	    };

	    try {
			// Runs on the UI thread and can be cancelled. A cancel is ignored, and a wrapped
			// exception is only logged; in both cases the result keeps whatever status was last
			// stored.
			getContainer().run(false, true, op);
	    } catch (InterruptedException e) {
	    } catch (InvocationTargetException e) {
	    	ImportArtworkPlugin.log("ImportSkinArtworkWizard: internal error occurred", e); //$NON-NLS-1$
	    }
	    // Only a non-OK status that is not a multi-status opens the error dialog. The wizard still
	    // returns true and closes, without opening the CSS file or saving settings. A non-OK
	    // multi-status falls through to the normal finish steps.
	    if (!result[0].isOK() && !result[0].isMultiStatus()) {
	        ErrorDialog errorDlg = new ErrorDialog(getShell(), 
	                Messages.getString("ImportSkinArtworkSelectSourceDestPage.title"), //$NON-NLS-1$
	                Messages.getString("ImportSkinArtworkWizard.error.errorWhileImporting"), //$NON-NLS-1$
	                result[0], IStatus.ERROR);
	        errorDlg.open();
			return true;
	    }
	        
		final IFile targetCSSFile = selectSourceDestPage.getCSSFile();
		// Reveals the CSS file and opens it in an editor only if it exists and a workbench window
		// is active. A PartInitException is shown in an error dialog.
		if (targetCSSFile.exists()) {
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow();
			try {
				if (workbenchWindow != null) {
					BasicNewResourceWizard.selectAndReveal(targetCSSFile,
							workbenchWindow);
	
					IWorkbenchPage page = workbenchWindow.getActivePage();
					if (page != null) {
						IDE.openEditor(page, targetCSSFile, true);
					}
				}
			} catch (PartInitException e) {
				ErrorDialog.openError(workbenchWindow.getShell(), Messages
						.getString("ImportSkinArtworkWizard.error.couldNotOpenEditor"), //$NON-NLS-1$
						e.getMessage(), e.getStatus());
			}

		}
		// update last entry for initial selection on next use of this dialog
		IDialogSettings settings = getDialogSettings();
        if (settings != null) {
        	String path;
        	// Saves the bitmap folder path when one is set; otherwise it saves the Flash file
        	// path.
        	if(skinImporter.getSourceBitmapsFolderPath() != null)
        		path = skinImporter.getSourceBitmapsFolderPath().toOSString();
        	else
        		path = skinImporter.getSourceFlashFilePath().toOSString();
            settings.put(INITIAL_SOURCE_FILE_OR_FOLDER_KEY, path);
        }
        
		return true;
	}
	
	public void init (IWorkbench workbench, IStructuredSelection selection) {
	    String title = Messages.getString("ImportSkinArtworkSelectSourceDestPage.title"); //$NON-NLS-1$
        setWindowTitle(title);
        // Needed because performFinish runs the import through the container with a progress
        // monitor.
        setNeedsProgressMonitor(true);        
		selectSourceDestPage = new ImportSkinArtworkSelectSourceDestPage(title, selection);
		selectSkinsPage = new ImportSkinArtworkSelectSkinsPage(title);
	}
	
	public void addPages() {
		super.addPages();
		addPage(selectSourceDestPage);
		addPage(selectSkinsPage);
		 this.setDefaultPageImageDescriptor(FlexImageDatabase.getDescriptor("importartwork_big.png")); //$NON-NLS-1$
	}
	
	/**
	 * Copies every source and destination choice from the first page into the shared importer.
	 * Does nothing if init has not created the page.
	 */
	public void updateImporterSettings() {
		if (selectSourceDestPage != null) {
			skinImporter.setSourceBitmapsFolderPath(selectSourceDestPage.getBitmapFolderPath());
			skinImporter.setSourceFlashFilePath(selectSourceDestPage.getFlashFilePath());
			skinImporter.setTargetSourceFolder(selectSourceDestPage.getTargetSourceContainer());
			skinImporter.setTargetCSSFile(selectSourceDestPage.getCSSFile());
			skinImporter.setApplicationFile(selectSourceDestPage.getApplicationFile());
			skinImporter.setArtworkFolderPath(selectSourceDestPage.getArtworkFolderPath());
			skinImporter.setDeleteExistingRules(selectSourceDestPage.getDeleteExistingRules());
		}
	}

	public ISkinArtworkImporter getSkinImporter() {
		return skinImporter;
	}

}
