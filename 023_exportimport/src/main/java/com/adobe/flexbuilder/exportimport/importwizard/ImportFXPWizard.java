package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.ExportImportImages;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * A subclass of {@link ImportWizard} specially for FXP or Flash Catalyst import.
 */
public class ImportFXPWizard extends ImportWizard
{
    /**
     * Picks which titles, descriptions and project-setting changes the wizard uses.
     */
    public enum ImportMode
    {
        FXP_IMPORT, CATALYST_IMPORT
    }

    /**
     * Sets the mode in which this wizard will be used, for importing FXP or Catalyst projects.
     */
    private ImportMode mode = ImportMode.CATALYST_IMPORT;

    /**
     * Constructor.
     * 
     * @param mode the {@link ImportMode} for this wizard
     */
    public ImportFXPWizard(ImportMode mode)
    {
        super();
        this.mode = mode;
    }

    /**
     * Gets the window title for the wizard, depending on whether this is an FXP or a
     * Flash Catalyst wizard.
     * 
     * @return the wizard title
     */
    protected String getWindowTitleInitialValue()
    {
        if (mode == ImportMode.FXP_IMPORT)
        {
            return Messages.getString("import.wizard.fxp.title"); //$NON-NLS-1$
        }
        else
        {
            // CATALYST_IMPORT
            return Messages.getString("import.wizard.fxp.flashcatalyst.title"); //$NON-NLS-1$
        }
    }

    /**
     * Gives the main page title for the current mode. Any mode other than FXP_IMPORT gets the
     * Catalyst title.
     */
    protected String getPageTitle()
    {
        if (mode == ImportMode.FXP_IMPORT)
        {
            return Messages.getString("import.wizard.fxp.page.title"); //$NON-NLS-1$
        }
        else
        {
            // CATALYST_IMPORT
            return Messages.getString("import.wizard.fxp.flashcatalyst.page.title"); //$NON-NLS-1$
        }
    }

    /**
     * Gets the page description for the wizard, depending on whether this is an FXP or a
     * Flash Catalyst wizard.
     * 
     * @return the page description
     */
    protected String getPageDescription()
    {
        if (mode == ImportMode.FXP_IMPORT)
        {
            return Messages.getString("import.wizard.fxp.page.desc"); //$NON-NLS-1$
        }
        else
        {
            // CATALYST_IMPORT
            return Messages.getString("import.wizard.fxp.flashcatalyst.page.desc"); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        this.setWindowTitle(getWindowTitleInitialValue());
        setNeedsProgressMonitor(true);
        fMainPage = new ImportFXPWizardPage(getPageTitle(), getPageDescription(), selection);
        fLinkedVarPage = new ImportWizardLinkedVarPage("Linked Vars"); //$NON-NLS-1$
        fMainPage.setImageDescriptor(FlexImageDatabase.getDescriptor(ExportImportImages.FC_EXPORT_IMAGE));
        fLinkedVarPage.setImageDescriptor(FlexImageDatabase.getDescriptor(ExportImportImages.FC_EXPORT_IMAGE));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean changeProjectSettings(IMutableActionScriptProjectSettings settings)
    {
        boolean result = false;
        // Only Catalyst imports turn compatibility validation on, and only when it is currently
        // off. An FXP import, or a setting that is already on, leaves the settings unchanged and
        // reports false.
        if (mode == ImportMode.CATALYST_IMPORT && !settings.isValidateFlashCatalystCompatibility())
        {
            settings.setValidateFlashCatalystCompatibility(true);
            result = true;
        }
        
        return result;
    }
}
