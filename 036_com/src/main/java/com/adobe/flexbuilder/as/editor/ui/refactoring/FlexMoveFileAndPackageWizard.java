package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class FlexMoveFileAndPackageWizard extends RefactoringWizard {
    /**
     * Performs operations which must be done when the Cancel button is pressed.
     * 
     * @return always true
     */
    public boolean performCancel() {
        // Only a move refactoring is marked cancelled, with an empty message. Returning true
        // always lets the wizard close.
        Refactoring refactoring= getRefactoring();
        if (refactoring instanceof FlexMoveFileAndPackageRefactoring) {
            FlexMoveFileAndPackageRefactoring moveRefactoring= (FlexMoveFileAndPackageRefactoring)refactoring;
            moveRefactoring.setStatus(IStatus.CANCEL, "");
        }
        return true;
    }

    public FlexMoveFileAndPackageWizard(Refactoring refactoring) {
        super(refactoring, 4);
    }

    /**
	 * Returns the number of characters per line to be used by a wizard.
	 * 
	 * @return the number of characters per line
	 */
    public int getMessageLineWidthInChars() {
        return 40;
    }

    protected void addUserInputPages() {
        setDefaultPageTitle(getRefactoring().getName());
        // The wizard has a single input page.
        FlexMoveFileAndPackageWizardPage page= new FlexMoveFileAndPackageWizardPage();
        addPage(page);
    }
}
