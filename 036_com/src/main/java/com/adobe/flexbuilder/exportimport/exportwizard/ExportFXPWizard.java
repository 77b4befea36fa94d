package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.exportimport.flashcatalyst.FCWorkflowUtility;
import com.adobe.flexbuilder.project.compiler.NotCompiledFilesRepository;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.ide.IDE;

public class ExportFXPWizard extends ExportWizard
{
	public enum ExportMode
	{
		ALLFILES_NOCATALYST,
		ALLFILES
	};
	
	private ExportMode exportMode = ExportMode.ALLFILES_NOCATALYST;
	
	protected static final String SETTING_CATALYST_VALIDATE = "fxpExportCatalystValidate";
	
	/**
	 * Constructor for this class
	 */
	public ExportFXPWizard(ExportMode exportMode)
	{
		super();
		this.exportMode = exportMode;
		// Without Catalyst files the Catalyst check is switched off from the start.
		if (this.exportMode == ExportMode.ALLFILES_NOCATALYST)
			model.setIsValidatingCatalystCompilation(false);
	}

	
	public ExportMode getExportMode()
	{
		return this.exportMode;
	}
	

	@Override
	protected String getWindowTitleInitialValue() 
	{
		if (this.exportMode==ExportMode.ALLFILES)
			return Messages.getString("export.wizard.fxp.allfiles.title"); //$NON-NLS-1$

		return Messages.getString("export.wizard.fxp.title"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the main page object representing the main export page.
	 * 
	 * @param selection
	 * @return
	 */
	@Override
	protected ExportWizardPage getMainPage(IStructuredSelection selection) 
	{
		mainPage = new ExportFXPWizardPage(selection, this.exportMode);
        
		return mainPage;        
	}
	
	@Override
	public boolean performFinish() 
	{		
		boolean exportResult = false;
		
		File archive = null;
		boolean shouldFinish = true;

		boolean hasCompilationErrors = false;
		boolean hasCatalystCompilationErrors = false;

		// Save the current state of all the editors.
		IResource[] resourceRoots = new IResource[1];
		resourceRoots[0] = model.getProject().getProject();
		shouldFinish = IDE.saveAllEditors(resourceRoots, true);
				
		archive = model.getCorrectedFileName().toFile(); 
		
		// If the archive already exists prompt the user with a confirmation
		// that the file should be overwritten.
		if (shouldFinish && (archive != null) && (archive.exists())) 
		{
			String confirmOverwriteTitle = Messages.getString("export.wizard.export.confirmOverwrite.title"); //$NON-NLS-1$
			String confirmOverwriteMessage = Messages.format(
					"export.wizard.export.confirmOverwrite.message", //$NON-NLS-1$
					model.getCorrectedFileName().lastSegment());

			MessageDialog overwriteDialog = new MessageDialog(getShell(),
					confirmOverwriteTitle, null, confirmOverwriteMessage,
					MessageDialog.QUESTION, new String[] {
							IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 1);
			// The default button is index 1 ("No"); only "Yes" (index 0, equal to OK) continues.
			shouldFinish = (overwriteDialog.open() == MessageDialog.OK);
		}

		// If we should not finish the file export process, then return false
		// now.
		if (!shouldFinish) 
		{
			return false;
		}

		boolean shouldValidateCatalyst = model.isValidatingCatalystCompilation();
		ArrayList<String> files = new ArrayList<String>();
		
		if (model.isValidatingCompilation())
		{
			if (shouldValidateCatalyst)
			{
				// If we're doing a catalyst validation then we have to turn on 
				// the flag that tells us to collect the used files.
				NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(model.getProject(), true);
				NotCompiledFilesRepository.getInstance().clearUsedFilesMap(model.getProject());
			}
			
			hasCompilationErrors =  validateCompilation();
			
			if (shouldValidateCatalyst)
			{
				// Building is finished so we can get the unused files.
				files = NotCompiledFilesRepository.getInstance().getNotcompiledFiles(model.getProject());
				
				// We collected the unused files so we want to disable the flag that said we should be collecting
				// unused files.
				NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(model.getProject(), false);
			}
		}

		// If we should do catalyst validation, and the flag has been set on 
		// the export model, do the catalyst validation and allow the user 
		// to export anyway even if there are errors.
		if (shouldValidateCatalyst)
					hasCatalystCompilationErrors = this.validateCatalystCompilation(files);
		
		// Pick the dialog text for the kinds of errors found.
		String validateTitle = ""; //$NON-NLS-1$
		String validateMessage = ""; //$NON-NLS-1$

		// These checks set the dialog text by case: compile errors only, both kinds, or Catalyst
		// errors only. Later matches override earlier ones.
		if (hasCompilationErrors) {
			validateTitle = Messages.getString("export.compilation.title"); //$NON-NLS-1$
			validateMessage = Messages.getString("export.compilation.fcexport.message"); //$NON-NLS-1$
		}
		
		if (hasCompilationErrors && hasCatalystCompilationErrors) {
			validateTitle = Messages.getString("export.compilation.both.title"); //$NON-NLS-1$
			validateMessage = Messages.getString("export.compilation.both.message"); //$NON-NLS-1$
		}
		if (hasCatalystCompilationErrors && !hasCompilationErrors) {
			validateTitle = Messages.getString("export.compilation.fc.title"); //$NON-NLS-1$
			validateMessage = Messages.getString("export.compilation.fc.message"); //$NON-NLS-1$
		}

		if (hasCompilationErrors || hasCatalystCompilationErrors) {

			MessageDialog validateDialog = new MessageDialog(getShell(),
					validateTitle, null, validateMessage,
					MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
							IDialogConstants.NO_LABEL }, 1);
			// As with overwriting, "No" is the default and only "Yes" leads to an export.
			shouldFinish = (validateDialog.open() == MessageDialog.OK);
		}

		// Export only if the user chose to continue.
		if (shouldFinish) {
			// The compilation error flag is stored on the model so the FXP archive can record it.
			model.setHasCompilationErrors(hasCompilationErrors);
			exportResult = exportProjectContents();
		} 	  	
		
	  return exportResult;
	}
	
	/**
	 * This is a FC specific workflow step once the use actually decides to export.
	 * @return true if errors produced, false otherwise
	 */
	private boolean validateCatalystCompilation(ArrayList<String> unUsedFiles)
	{	
		return FCWorkflowUtility.validateFlashCatalystCompatibility(model.getProject(), unUsedFiles, null);
	}

	@Override
	protected IDialogSettings loadDialogSettings() 
	{
		IDialogSettings settings = super.loadDialogSettings();
		
		String validate = settings.get(SETTING_CATALYST_VALIDATE);
		
		if (validate != null) 
		{
			// A stored Catalyst choice is overridden when compilation validation is off, since the
			// Catalyst check relies on compilation data.
			boolean shouldValidate = new Boolean(validate);
			
			// If the compilation is turned off, it doesn't matter what gets loaded,
			// we should not be doing the catalyst compatibility validation either.
			if (!model.isValidatingCompilation())
				shouldValidate = false;
			
			model.setIsValidatingCatalystCompilation(shouldValidate);    	        
			
		} 
		
		return settings;
	}
	
    /**
     * Sets the location of the dialog based on the values stored in the dialog settings.
     */
    @Override
	protected void initSize() 
    {
	    WizardDialog dialog = (WizardDialog) getContainer();
	    
	    if (dialog != null) 
	    {
    	    int x = 0, y = 0;
    		IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
    	    
    	    if(settings != null) 
    	    {
        	    // A missing key is treated as 0, since getInt would fail on a missing value.
        	    x = settings.get("exportDialogX") == null ? 0 : settings.getInt("exportDialogX");
        	    y = settings.get("exportDialogY") == null ? 0 : settings.getInt("exportDialogY");
    	    }
    	    
    	    // The stored position is only used when both coordinates are nonzero; a dialog at x=0
    	    // or y=0 keeps its default spot.
    	    if(x != 0 && y != 0) 
    	    {
        	    Rectangle bounds = dialog.getShell().getBounds();
        	    bounds.x = x;
        	    bounds.y = y;
        	    dialog.getShell().setBounds(bounds);
    	    }
	    }
    }
    
    /**
     * Saves the catalyst validation choice to the dialog settings.
     */
    @Override
	protected IDialogSettings saveDialogSettings() 
    {
		IDialogSettings settings = super.saveDialogSettings();
		
		settings.put(SETTING_CATALYST_VALIDATE, model.isValidatingCatalystCompilation());
		
  	    return settings;
	}
}
