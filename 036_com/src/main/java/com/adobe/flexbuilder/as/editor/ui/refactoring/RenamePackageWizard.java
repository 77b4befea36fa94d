/*
 * Builds a wizard-style refactoring dialog for renaming a package: addUserInputPages sets a
 * localized default page title and adds one RenamePackageWizardPage, which edits the refactoring's
 * settings.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class RenamePackageWizard extends RefactoringWizard
{
    public RenamePackageWizard(Refactoring refactoring)
    {
        super(refactoring, RefactoringWizard.WIZARD_BASED_USER_INTERFACE);
    }

    @Override
    protected void addUserInputPages()
    {
        setDefaultPageTitle(Messages.getString("RenamePackageWizard.RenamePackage"));
        RenamePackageWizardPage page = new RenamePackageWizardPage();
        addPage(page);
    }
}
