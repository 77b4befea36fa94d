package com.adobe.flexbuilder.project.ui;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This interface specifies how the new file wizard interacts with the extended
 * wizard pages. Any extended page added to the new file wizard using the new 
 * file wizard extension point must extend this type.
 */
public interface INewFlexFileWizardExtendedPage extends IWizardPage
{
    /**
     * Called by the new file wizard when it finishes, after the main file
     * has been created.
     *     
     * @return a boolean value signalling the success or failure of the performing
     *          the wizard. Returning false will prevent the wizard from closing.
     */
    boolean performFinish();
}
