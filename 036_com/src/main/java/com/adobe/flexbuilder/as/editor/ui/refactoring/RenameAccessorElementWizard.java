package com.adobe.flexbuilder.as.editor.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;

/**
 * Rename wizard for getters and setters: its input page also offers renaming the paired accessor.
 */
public class RenameAccessorElementWizard extends RenameElementWizard
{
    /**
     * Constructor
     */
    public RenameAccessorElementWizard(Refactoring refactoring)
    {
        super(refactoring);
    }

    /**
     * @return User input page with the matching getter/setter check box
     */
    @Override
    protected ASRenameDialogPage getRenameDialog()
    {
        // Only the input page differs from RenameElementWizard.
        return new AccessorRenameDialogPage(this, getRefactoring().getName());
    }
}
